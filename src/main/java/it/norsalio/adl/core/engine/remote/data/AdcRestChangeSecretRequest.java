/*
 * Carries an old and a new secret for the password and PIN change calls. Jackson writes both
 * public fields under their own names, and reading requires both keys.
 */
package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AdcRestChangeSecretRequest {
    public final String oldPassword;
    public final String newPassword;

    @JsonCreator
    public AdcRestChangeSecretRequest(@JsonProperty(value = "oldPassword", required = true) String oldPassword,
                                      @JsonProperty(value = "newPassword", required = true) String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Both secrets are masked.
     */
    @Override
    public String toString() {
        // A null secret still prints as null, so the log shows only whether each value was set.
        return "ChangePassword{" +
                "old: " + (this.oldPassword == null ? "null" : "***") +
                ", new: " + (this.newPassword == null ? "null" : "***") +
                '}';
    }
}
