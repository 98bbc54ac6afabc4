/*
 * Holds a user's identity data. Name, surname and tax code are marked required for Jackson, while
 * title, birth place and birth date are optional. AdcUser reads name and surname from it and
 * derives the user's age from birthDate.
 */
package it.norsalio.adl.core.engine.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.LocalDate;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcUserInfoRegistry {
  public final String name;
  public final String surname;
  public final String taxCode;
  public final String title;
  public final String birthPlace;
  /**
   * A Joda LocalDate with no time of day; a null value makes AdcUser report an age of 0.
   */
  public final LocalDate birthDate;

  //constructors-------------------------------------------------------------------------------------------------------
  @JsonCreator
  public AdcUserInfoRegistry(@JsonProperty(required = true, value = "name") String name,
      @JsonProperty(required = true, value = "surname") String surname,
      @JsonProperty(required = true, value = "taxCode") String taxCode,
      @JsonProperty("title") String title,
      @JsonProperty("birthPlace") String birthPlace,
      @JsonProperty("birthDate") LocalDate birthDate) {
    this.name = name;
    this.surname = surname;
    this.taxCode = taxCode;
    this.title = title;
    this.birthPlace = birthPlace;
    this.birthDate = birthDate;
  }

  //overridden methods-------------------------------------------------------------------------------------------------
  @Override
  public String toString() {
    // The required fields are always printed. The optional ones follow only when set, in the order
    // title, birthDate, birthPlace, which differs from the field order, with the date formatted by
    // MmcTimeUtils.renderDate.
    String res = "Registry{name: " + name + ", surname: " + surname + ", taxCode: " + taxCode;
    if (!TextUtils.isEmpty(title))
      res += ", title: " + title;
    if (birthDate != null)
      res += ", birthDate: " + MmcTimeUtils.renderDate(birthDate);
    if (!TextUtils.isEmpty(birthPlace))
      res += ", birthPlace: " + birthPlace;
    return res + "}";
  }
}
