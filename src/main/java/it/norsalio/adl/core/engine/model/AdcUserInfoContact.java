/*
 * Holds a user's postal, phone and email contact data plus an optional latitude/longitude pair.
 * Instances are built by Jackson or, as an all-null placeholder, by AdcUser when contact details
 * are missing. Text fields are plain strings with no validation, and toString lists only the
 * non-empty ones.
 */
package it.norsalio.adl.core.engine.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcUserInfoContact {
  public final String address;
  public final String location;
  public final String zipCode;
  public final String province;
  public final String country;
  public final String mobile;
  public final String phone;
  public final String email;
  /**
   * The JSON property location fills geoLocation, while the string field location is read from the
   * JSON property locale; renaming either changes which input fills each field.
   */
  @JsonProperty("location")
  public final Location geoLocation;

  //constructors-------------------------------------------------------------------------------------------------------
  @JsonCreator
  public AdcUserInfoContact(@JsonProperty("address") String address,
      @JsonProperty("locale") String location,
      @JsonProperty("zipCode") String zipCode,
      @JsonProperty("province") String province,
      @JsonProperty("country") String country,
      @JsonProperty("mobile") String mobile,
      @JsonProperty("phone") String phone,
      @JsonProperty("email") String email,
      @JsonProperty("location") Location geoLocation) {
    this.address = address;
    this.location = location;
    this.zipCode = zipCode;
    this.province = province;
    this.country = country;
    this.mobile = mobile;
    this.phone = phone;
    this.email = email;
    this.geoLocation = geoLocation;
  }

  //no data constructor------------------------------------------------------------------------------------------------
  @JsonIgnore
  AdcUserInfoContact() {
    // Package-private and ignored by Jackson; AdcUser uses it so that its contact is never null.
    // Every field, geoLocation included, is null.
    this(null, null, null, null, null, null, null, null, null);
  }

  //overridden methods-------------------------------------------------------------------------------------------------
  @Override
  public String toString() {
    // TextUtils.isEmpty treats null and empty strings alike, so a field of either kind is skipped.
    // Address is the only field printed without a leading comma.
    String res = TextUtils.isEmpty(address) ? "Contact{" : "Contact{address: " + address;
    if (!TextUtils.isEmpty(location))
      res += ", location: " + location;
    if (!TextUtils.isEmpty(zipCode))
      res += ", zipCode: " + zipCode;
    if (!TextUtils.isEmpty(province))
      res += ", province: " + province;
    if (!TextUtils.isEmpty(country))
      res += ", country: " + country;
    if (!TextUtils.isEmpty(mobile))
      res += ", mobile: " + mobile;
    if (!TextUtils.isEmpty(phone))
      res += ", phone: " + phone;
    if (!TextUtils.isEmpty(email))
      res += ", email: " + email;
    // The nested Location text is appended directly, with no separator.
    if (geoLocation != null)
      res += geoLocation;
    return res + "}";
  }

  //nested classes-----------------------------------------------------------------------------------------------------
  public static class Location {
    /**
     * Values as read from the JSON lat and lng properties; no range is checked.
     */
    public final double lat;
    public final double lng;

    //constructor
    @JsonCreator
    public Location(@JsonProperty("lat") double lat, @JsonProperty("lng") double lng) {
      this.lat = lat;
      this.lng = lng;
    }

    //overridden methods
    @Override
    public String toString() {
      return "Geo localization{lat: " + lat + ", lng: " + lng + "}";
    }
  }
}
