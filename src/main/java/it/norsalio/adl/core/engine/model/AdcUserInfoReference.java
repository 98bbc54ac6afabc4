/*
 * Describes one representative linked to a user, with identity and contact fields, read from the
 * JSON array that AdcUser names representatives. The numeric id arrives under the JSON name id and
 * is stored as uid. Designation is the only constructor property not marked required, and null
 * fields are omitted when the object is written.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcUserInfoReference {
  public final long uid;
  public final String designation;

  //registry private data
  public final String name;
  public final String surname;
  public final String taxCode;

  //contact data
  public final String email;
  public final String phone;
  public final String mobile;

  //constructors-------------------------------------------------------------------------------------------------------
  @JsonCreator
  public AdcUserInfoReference(@JsonProperty(required = true, value = "id") final long uid,
                              @JsonProperty("designation") String designation,
                              @JsonProperty(required = true, value = "name") final String name,
                              @JsonProperty(required = true, value = "surname") final String surname,
                              @JsonProperty(required = true, value = "taxCode") final String taxCode,
                              @JsonProperty(required = true, value = "email") final String email,
                              @JsonProperty(required = true, value = "phone") final String phone,
                              @JsonProperty(required = true, value = "mobile") final String mobile) {
    // The constructor checks none of its arguments itself. Apart from uid, every field takes the
    // JSON property of the same name.
    this.uid = uid;
    this.designation = designation;
    this.name = name;
    this.surname = surname;
    this.taxCode = taxCode;
    this.email = email;
    this.phone = phone;
    this.mobile = mobile;
  }

  //overridden methods-------------------------------------------------------------------------------------------------
  @Override
  public String toString() {
    // Every field is printed, null ones as null, with designation placed last rather than in
    // declaration order.
    return "Reference{id: " + uid + ", name: " + name + ", surname: " + surname + ", taxCode: " + taxCode
        + ", email: " + email + ", phone: " + phone + ", mobile: " + mobile + ", designation: "
        + (designation == null ? "null" : designation) + "}";
  }
}
