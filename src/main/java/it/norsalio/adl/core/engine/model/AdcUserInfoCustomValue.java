/*
 * Represents one extra key/value setting attached to a user, with a map of labels and a declared
 * kind. AdcUser scans arrays of these by key to pull out values such as the doctor email.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import it.norsalio.mmc.core.util.MmcStringUtils;

import java.util.Map;

public class AdcUserInfoCustomValue {
  //constants----------------------------------------------------------------------------------------------------------
  @JsonIgnore
  static final String DOCTOR_EMAIL_KEY = "it.weltavel.doctor.email";
  @JsonIgnore
  static final String USER_BEGINNING_KEY = "it.weltavel.user.beginning";

  public final String key;
  public final Map<String, String> label;
  /**
   * Stored as text whatever the type is; nothing here converts it or checks it against the
   * declared Type.
   */
  public final String value;
  public final Type type;

  //constructors-------------------------------------------------------------------------------------------------------
  @JsonCreator
  public AdcUserInfoCustomValue(@JsonProperty("key") String key,
                                @JsonProperty("label") Map<String, String> label,
                                @JsonProperty("value") String value,
                                @JsonProperty("type") Type type) {
    this.key = key;
    this.label = label;
    this.value = value;
    this.type = type;
  }

  //overridden methods-------------------------------------------------------------------------------------------------
  @Override
  public String toString() {
    return "CustomValue{key: " + key
        + ", label: " + MmcStringUtils.mapToString(label)
        + ", value: " + value + " type: " + type + "}";
  }

  //nested classes-----------------------------------------------------------------------------------------------------
  public enum Type {
    Text("TEXT"), Number("NUMBER"), Boolean("BOOLEAN"), Date("DATE");

    /**
     * Jackson writes each constant as this upper-case string, for example Number as NUMBER, rather
     * than as the constant name.
     */
    @JsonValue
    public final String value;

    Type(String s) {
      value = s;
    }
  }
}
