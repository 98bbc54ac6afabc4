/*
 * Describes an application error as a level, a title, an optional description and a log id. It can
 * be built from JSON through the annotated constructor and passed between Android components as a
 * Parcelable. Equality and hashing look only at level and title, with title compared without
 * regard to case, so errors that differ only in description or log id count as the same. The
 * nested enum builds a fixed set of prepared errors whose texts come from string resources through
 * MmcApplication.getContext(), which runs when the enum is first initialized.
 */
package it.norsalio.mmc.core.engine.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.R;
import it.norsalio.mmc.core.app.MmcApplication;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MmcAppError implements Parcelable {

    public final MmcAppErrorLevel level;
    public final String title;
    public final String description;
    /**
     * Serialized under the JSON name logId. The class-level non-null rule never drops it, because
     * a primitive long cannot be null, so a 0 is written out as well.
     */
    @JsonProperty("logId")
    public final long id; // error log id

    /**
     * Jackson treats level and title as required creator properties, while an absent logId reaches
     * the primitive parameter as 0.
     */
    @JsonCreator
    public MmcAppError(@JsonProperty(value = "level", required = true) MmcAppErrorLevel level,
                       @JsonProperty(value = "title", required = true) String title,
                       @JsonProperty("description") String description, @JsonProperty("logId") long id) {
        this.level = level;
        this.title = title;
        this.description = description;
        this.id = id;
    }

    public MmcAppError(MmcAppErrorLevel level, String title, String description) {
        // Locally built errors, such as the enum constants below, get log id 0.
        this(level, title, description, 0L);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MmcAppError appError = (MmcAppError) o;
        // Only level and title decide equality. Titles are compared ignoring case, so "Alert"
        // equals "ALERT". The title on this side must be non-null, since equalsIgnoreCase is
        // called on it.
        return !(level != appError.level ||
                !title.equalsIgnoreCase(appError.title));
    }

    @Override
    public int hashCode() {
        int h = level == null ? 0 : level.hashCode();
        if (title != null) {
            for (int i = 0; i < title.length(); i++) {
                // Each character is folded to upper and then lower case, so titles that
                // equalsIgnoreCase treats as equal hash alike, which keeps hashCode consistent
                // with equals. For a null level and title "Ab": 0*31+97 = 97, then 31*97+98 =
                // 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(title.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints the enum constant name, not its wire id, so Notify prints as Notify rather than
        // NOTIFICATION. A null level throws here.
        return "AppError{" +
                "level: " + level.name() +
                ", title: " + title +
                ", description: " + (description == null ? "null" : description) +
                '}';
    }

    /**
     * Reads fields in the same order writeToParcel writes them: id, level id, title, description.
     * Changing one side without the other misaligns every later field. An unknown level id falls
     * back to Warning through fromId.
     */
    private MmcAppError(Parcel parcel) {
        id = parcel.readLong();
        level = MmcAppErrorLevel.fromId(parcel.readString());
        title = parcel.readString();
        description = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        // Writes the level's id string, because toString returns id, and fromId maps it back when
        // the parcel is read.
        parcel.writeString(level.toString());
        parcel.writeString(title);
        parcel.writeString(description);
    }

    public static final Creator<MmcAppError> CREATOR = new Creator<MmcAppError>() {
        @Override
        public MmcAppError createFromParcel(Parcel parcel) {
            return new MmcAppError(parcel);
        }
        @Override
        public MmcAppError[] newArray(int i) {
            return new MmcAppError[i];
        }
    };

    /**
     * Each constant holds one prepared MmcAppError with log id 0, whose title and description are
     * resolved from resources once, when the enum class initializes.
     */
    public enum Error {
        ChangePasswordRequired(new MmcAppError(
                MmcAppErrorLevel.Notify,
                MmcApplication.getContext().getString(R.string.mmc_app_error_notify),
                MmcApplication.getContext().getString(R.string.mmc_app_error_change_password_required_description))),
        InternalServer(new MmcAppError(
                MmcAppErrorLevel.Alert,
                MmcApplication.getContext().getString(R.string.mmc_app_error_alert),
                MmcApplication.getContext().getString(R.string.mmc_app_error_generic_server_description))),
        CommunicationServer(new MmcAppError(
                MmcAppErrorLevel.Alert,
                MmcApplication.getContext().getString(R.string.mmc_app_error_alert),
                MmcApplication.getContext().getString(R.string.mmc_app_error_communication_server_description))),
        NoNetwork(new MmcAppError(
                MmcAppErrorLevel.Notify,
                MmcApplication.getContext().getString(R.string.mmc_app_error_notify),
                MmcApplication.getContext().getString(R.string.mmc_app_error_no_network_error_description))),
        InvalidCredentials(new MmcAppError(
                MmcAppErrorLevel.Warning,
                MmcApplication.getContext().getString(R.string.mmc_app_error_invalid_credentials_title),
                MmcApplication.getContext().getString(R.string.mmc_app_error_invalid_credentials_description))),
        NoCredentials(new MmcAppError(
                MmcAppErrorLevel.Warning,
                MmcApplication.getContext().getString(R.string.mmc_app_error_no_credentials_title),
                MmcApplication.getContext().getString(R.string.mmc_app_error_no_credentials_description))),
        Forbidden(new MmcAppError(
                MmcAppErrorLevel.Alert,
                MmcApplication.getContext().getString(R.string.mmc_app_error_forbidden_title),
                MmcApplication.getContext().getString(R.string.mmc_app_error_forbidden_description))),
        Unauthorized(new MmcAppError(
                MmcAppErrorLevel.Warning,
                MmcApplication.getContext().getString(R.string.mmc_app_error_warning),
                MmcApplication.getContext().getString(R.string.mmc_app_error_unauthorized))),
        ExceededTimeoutNetwork(new MmcAppError(
                MmcAppErrorLevel.Alert,
                MmcApplication.getContext().getString(R.string.mmc_app_error_alert),
                MmcApplication.getContext().getString(R.string.mmc_app_error_exceeded_timeout_network_description)));

        public final MmcAppError value;

        Error(MmcAppError appError) {
            value = appError;
        }
    }
}
