/*
 * Holds body measurements and smoking data for a user, read from JSON through the annotated
 * constructor. The numeric and boolean fields are primitives, so a property missing from the input
 * leaves 0 or false. NON_NULL never drops them on output; only gender and bloodGroup can be null
 * and omitted.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcUserInfoPhysiological {
  public final Gender gender;
  public final float weight;
  public final float bmi;
  public final int height;
  public final BloodGroup bloodGroup;
  public final float waist;
  public final boolean smoker;
  public final int cigarettes;

  //constructors-------------------------------------------------------------------------------------------------------
  @JsonCreator
  public AdcUserInfoPhysiological(@JsonProperty("gender") Gender gender,
      @JsonProperty("weight") float weight,
      @JsonProperty("bodyMassIndex") float bmi,
      @JsonProperty("height") int height,
      @JsonProperty("bloodGroup") BloodGroup bloodGroup,
      @JsonProperty("waistCircumference") float waist,
      @JsonProperty("isSmoking") boolean smoker,
      @JsonProperty("numCigarettes") int cigarettes) {
    // The JSON names differ from the fields: bodyMassIndex, waistCircumference, isSmoking and
    // numCigarettes fill bmi, waist, smoker and cigarettes.
    this.gender = gender;
    this.weight = weight;
    this.bmi = bmi;
    this.height = height;
    this.bloodGroup = bloodGroup;
    this.waist = waist;
    this.smoker = smoker;
    this.cigarettes = cigarettes;
  }

  //overridden methods-------------------------------------------------------------------------------------------------
  @Override
  public String toString() {
    String res = "Physiological{gender: " + gender + ", weight: " + weight + ", height: " + height;
    // A zero bmi or waist counts as unknown and is left out, and cigarettes is shown only for
    // smokers. Weight and height are always printed, even when they are 0.
    if (bmi != 0)
      res += ", bmi: " + bmi;
    if (waist != 0)
      res += ", waist: " + waist;
    if (smoker)
      res += ", smoker{cigarettes: " + cigarettes + "}";
    if (bloodGroup != null)
      res += ", bloodGroup: " + bloodGroup;
    return res + "}";
  }

  //sub-classes--------------------------------------------------------------------------------------------------------
  public enum Gender {
    Male("M"), Female("F"), Undefined("U");
    /**
     * Jackson uses the one-letter id, for example F for Female, while toString still gives the
     * constant name.
     */
    @JsonValue
    public final String id;

    Gender(String id) {
      this.id = id;
    }
  }

  public enum BloodGroup {
    OPlus("0+"), OMinus("0-"),
    APlus("A+"), AMinus("A-"),
    BPlus("B+"), BMinus("B-"),
    ABPlus("AB+"), ABMinus("AB-");
    @JsonValue
    public final String id;

    BloodGroup(String id) {
      this.id = id;
    }

    /**
     * Returns the symbol, so the Physiological text shows AB+ rather than ABPlus.
     */
    @Override
    public String toString() {
      return id;
    }
  }
}
