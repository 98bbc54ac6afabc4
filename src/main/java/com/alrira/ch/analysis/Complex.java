/*
 * Holds a complex number as two floats, and every operation returns a new instance without
 * changing either operand, since the fields are set only in the constructor. Division and tangent
 * are built on reciprocal and multiply, so they inherit reciprocal's behaviour at zero.
 * Trigonometric and exponential parts are computed in double and narrowed to float.
 */
package com.alrira.ch.analysis;

public class Complex {
  private float imag;
  private float real;
  
  public Complex(float real, float imag) {
    this.real = real;
    this.imag = imag;
  }
  
  /**
   * Static counterpart of add; both return the same sum.
   */
  public static Complex sum(Complex first, Complex second) {
    return new Complex(first.real + second.real, first.imag + second.imag);
  }
  
  public Complex add(Complex other) {
    return new Complex(this.real + other.real, this.imag + other.imag);
  }
  
  public Complex cos() {
    // Uses cos(a+bi) = cos a·cosh b - i·sin a·sinh b.
    return new Complex((float)(Math.cos(this.real) * Math.cosh(this.imag)), (float)(-Math.sin(this.real) * Math.sinh(this.imag)));
  }
  
  public Complex divide(Complex other) {
    return multiply(other.reciprocal());
  }
  
  public Complex exp() {
    // Uses e^(a+bi) = e^a(cos b + i sin b).
    return new Complex((float)(Math.exp(this.real) * Math.cos(this.imag)), (float)(Math.exp(this.real) * Math.sin(this.imag)));
  }
  
  public Complex conjugate() {
    return new Complex(this.real, -this.imag);
  }
  
  public float getImaginary() {
    return this.imag;
  }
  
  public float getReal() {
    return this.real;
  }
  
  public float magnitude() {
    return (float)Math.sqrt(this.real * this.real + this.imag * this.imag);
  }
  
  public Complex multiply(Complex other) {
    return new Complex(this.real * other.real - this.imag * other.imag, this.real * other.imag + this.imag * other.real);
  }
  
  public float phase() {
    return (float)Math.atan2(this.imag, this.real);
  }
  
  /**
   * 1/(a+bi) = (a - bi)/(a²+b²); for 3+4i this is 0.12 - 0.16i. For zero, both parts become 0/0 in
   * float, which is NaN.
   */
  public Complex reciprocal() {
    float f = this.real * this.real + this.imag * this.imag;
    return new Complex(this.real / f, -this.imag / f);
  }
  
  public Complex scale(float factor) {
    return new Complex(this.real * factor, this.imag * factor);
  }
  
  public Complex sin() {
    return new Complex((float)(Math.sin(this.real) * Math.cosh(this.imag)), (float)(Math.cos(this.real) * Math.sinh(this.imag)));
  }
  
  public Complex subtract(Complex other) {
    return new Complex(this.real - other.real, this.imag - other.imag);
  }
  
  public Complex tan() {
    // tan is sin divided by cos, so it goes through cos().reciprocal() and shares its zero case.
    return sin().divide(cos());
  }
  
  @Override
  public String toString() {
    // The imaginary check comes first, so 0+0i prints as just the real part; a negative imaginary
    // part prints with a minus sign and its absolute value, e.g. "1.0 - 2.0i".
    if (this.imag == 0.0F) {
      return this.real + "";
    }
    if (this.real == 0.0F) {
      return this.imag + "i";
    }
    if (this.imag < 0.0F) {
      return this.real + " - " + -this.imag + "i";
    }
    return this.real + " + " + this.imag + "i";
  }
}
