/*
 * Holds one user record read from JSON by Jackson through the annotated constructor, grouping the
 * registry, contact, physiological, representative and custom-value parts defined in this package.
 * Several JSON names differ from the field names (contactDetails, physiologicalData,
 * representatives), and null fields are left out when the record is written. The accessor methods
 * carry JsonIgnore so Jackson does not treat them as extra properties such as name or age. They
 * read through to the nested parts and fall back to null, 0 or Undefined when a part is missing.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.Years;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcUser {
  public final long uid;

  //registry private data
  public final AdcUserInfoRegistry registry;

  //contact data
  @JsonProperty("contactDetails")
  public final AdcUserInfoContact contact;

  //physiological data
  @JsonProperty("physiologicalData")
  public final AdcUserInfoPhysiological physiological;

  //references available for the user
  @JsonProperty("representatives")
  public final AdcUserInfoReference[] references;

  //user primary doctor
  @JsonIgnore
  public final String doctor;

  //custom values
  @JsonProperty("customValues")
  public final AdcUserInfoCustomValue[] customValues;

  //constructors-------------------------------------------------------------------------------------------------------
  @JsonCreator
  public AdcUser(@JsonProperty(required = true, value = "uid") final long uid,
                 @JsonProperty(required = true, value = "registry") final AdcUserInfoRegistry registry,
                 @JsonProperty("contactDetails") final AdcUserInfoContact contact,
                 @JsonProperty("physiologicalData") final AdcUserInfoPhysiological physiological,
                 @JsonProperty("representatives") final AdcUserInfoReference[] references,
                 @JsonProperty("customValues") final AdcUserInfoCustomValue[] customValues) {
    this.uid = uid;
    this.registry = registry;
    // An absent contactDetails becomes an empty contact built by the package-private no-argument
    // constructor, so contact is non-null after construction; registry gets no such default.
    this.contact = contact == null ? new AdcUserInfoContact() : contact;
    this.physiological = physiological;
    this.references = references;
    this.doctor = null;
    this.customValues = customValues;
  }

  //utility methods----------------------------------------------------------------------------------------------------
  @JsonIgnore
  public boolean isFemale() {
    return physiological != null && physiological.gender == AdcUserInfoPhysiological.Gender.Female;
  }

  @JsonIgnore
  public String getDoctorEmail() {
    // Scans customValues in order and returns the value of the first entry whose key matches the
    // doctor email constant. With duplicate keys the first one wins, and a null or empty array or
    // no match gives null.
    if (customValues == null || customValues.length == 0)
      return null;
    for (AdcUserInfoCustomValue cv : customValues) {
      if (cv.key.equals(AdcUserInfoCustomValue.DOCTOR_EMAIL_KEY))
        return cv.value;
    }
    return null;
  }

  @JsonIgnore
  public String getBeginning() {
    // Same first-match lookup as getDoctorEmail, keyed on the user-beginning constant.
    if (customValues == null || customValues.length == 0) return null;
    for (AdcUserInfoCustomValue cv : customValues) {
      if (cv.key.equals(AdcUserInfoCustomValue.USER_BEGINNING_KEY))
        return cv.value;
    }
    return null;
  }

  @JsonIgnore
  public String getName() {
    return registry.name;
  }

  @JsonIgnore
  public String getSurname() {
    return registry.surname;
  }

  @JsonIgnore
  public int getAge() {
    final LocalDate bd = registry.birthDate;
    if (registry.birthDate == null)
      return 0;
    // Counts whole years only, so a user one day short of a 30th birthday gets 29. A missing birth
    // date gives 0, the same result as for a user under one year old.
    return Years.yearsBetween(bd, MmcTimeUtils.nowAsLocalDate()).getYears();
  }

  @JsonIgnore
  public int getHeight() {
    // Gives 0 both when physiological data is absent and when the JSON omitted height, since the
    // primitive field then keeps its default.
    return physiological == null ? 0 : physiological.height;
  }

  @JsonIgnore
  public AdcUserInfoPhysiological.Gender getGender() {
    // Undefined covers only a missing physiological part; if that part exists but had no gender,
    // this returns null.
    if (physiological == null)
      return AdcUserInfoPhysiological.Gender.Undefined;
    return physiological.gender;
  }

  //custom methods-----------------------------------------------------------------------------------------------------

  @Override
  public String toString() {
    // Optional parts are appended only when present, and arrays only when non-empty. Registry is
    // always included and prints as null if absent.
    String res = "User{uid: " + uid + ", " + registry;
    if (contact != null) {
      res += ", " + contact;
    }
    if (physiological != null) {
      res += ", " + physiological;
    }
    if (references != null && references.length > 0) {
      res += ", " + Arrays.toString(references);
    }
    if (customValues != null && customValues.length > 0) {
      res += ", " + Arrays.toString(customValues);
    }
    return res + "}";
  }
}
