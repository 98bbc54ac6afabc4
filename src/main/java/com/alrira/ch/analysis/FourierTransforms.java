package com.alrira.ch.analysis;

import com.alrira.ch.LogUtil;

public class FourierTransforms {

    /*
     * A simple utility routine for printing complex array
     *
     */
    public static void printArray(Complex[] a, String msg) {
        LogUtil.log("", msg);
        LogUtil.log("", "-------------------");
        for (int i = 0; i < a.length; i++) {
            LogUtil.log("", a[i].toString());
        }
        LogUtil.log("", "");
    }

    /**
     * Recursive radix-2 transform; the input length must be a power of two and at least one, since
     * an empty array fails at x[0].
     */
    public static Complex[] fft(Complex[] x) {
        int N = x.length;

        // base case
        if (N == 1) return new Complex[]{x[0]};

        // radix 2 Cooley-Tukey FFT

        if (N % 2 != 0) {
            throw new RuntimeException("N is not a power of 2");
        }

        /** fft of even terms */
        Complex[] evenArray = new Complex[N / 2];
        for (int k = 0; k < N / 2; k++) {
            evenArray[k] = x[2 * k];
        }
        Complex[] q = fft(evenArray);

        /** fft of odd terms */
        for (int k = 0; k < N / 2; k++) {
            // The buffer that held the even terms is reused for the odd terms; this only works
            // because fft copies its input into fresh arrays and never keeps a reference to it.
            evenArray[k] = x[2 * k + 1];
        }
        Complex[] r = fft(evenArray);

        /** combine */
        Complex[] y = new Complex[N];
        for (int k = 0; k < N / 2; k++) {
            // This is the twiddle angle -2πk/N; for N = 8 and k = 1 it is -π/4.
            double kth = -2 * k * Math.PI / N;
            Complex wk = new Complex((float) Math.cos(kth), (float) Math.sin(kth));
            y[k] = q[k].add(wk.multiply(r[k]));
            // Butterfly step: the same product feeds both output halves, giving the upper N/2
            // outputs from the same sub-results.
            y[k + N / 2] = q[k].subtract(wk.multiply(r[k]));
        }
        return y;
    }

    /**
     * compute the circular convolution of x[] and y[], assuming their length is a power of 2
     */
    public static Complex[] convolve(Complex[] x, Complex[] y) {
        if (x.length != y.length) {
            throw new RuntimeException("Dimensions don't agree");
        }
        int N = x.length;

        // compute FFT of each sequence
        Complex[] a = fft(x);
        Complex[] b = fft(y);

        // point-wise multiply
        Complex[] c = new Complex[N];
        for (int i = 0; i < N; i++) {
            c[i] = a[i].multiply(b[i]);
        }

        // compute inverse FFT
        return inverseFft(c);
    }


    /**
     * The inverse is computed as conj(fft(conj(x))) / N, so its length rules are the same as those
     * of fft.
     */
    public static Complex[] inverseFft(Complex[] x) {
        int N = x.length;
        Complex[] y = new Complex[N];

        // take conjugate
        for (int i = 0; i < N; i++) {
            y[i] = x[i].conjugate();
        }

        // compute forward FFT
        y = fft(y);

        // take conjugate again
        for (int i = 0; i < N; i++) {
            y[i] = y[i].conjugate();
        }

        // divide by N
        for (int i = 0; i < N; i++) {
            y[i] = y[i].scale((float) (1.0 / N));
        }

        return y;

    }

    /**
     * compute the linear convolution of x[] and y[]
     */
    public static Complex[] convolvePadded(Complex[] x, Complex[] y) {
        Complex ZERO = new Complex(0.0f, 0.0f);

        // Each input is padded to twice its length with zeros so that the circular convolution
        // equals the linear one; x and y must still have equal power-of-two lengths.
        Complex[] a = new Complex[2 * x.length];
        for (int i = 0; i < x.length; i++) a[i] = x[i];
        for (int i = x.length; i < 2 * x.length; i++) a[i] = ZERO;

        Complex[] b = new Complex[2 * y.length];
        for (int i = 0; i < y.length; i++) b[i] = y[i];
        for (int i = y.length; i < 2 * y.length; i++) b[i] = ZERO;

        return convolve(a, b);
    }


}
