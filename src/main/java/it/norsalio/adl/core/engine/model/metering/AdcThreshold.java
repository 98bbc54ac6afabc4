/*
 * Holds one threshold for a user and a measure type and unit: notify and alert bounds kept as
 * unparsed strings, an archived flag and a lastChange time. Jackson builds it through the
 * @JsonCreator constructor, where the max bounds are the only optional properties. NON_NULL omits
 * null fields on output, so absent max bounds are not written. id and sent are local state left
 * out of JSON.
 */
package it.norsalio.adl.core.engine.model.metering;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;

@SuppressWarnings({"unused", "SimplifiableIfStatement", "WeakerAccess"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcThreshold {

    // A shared zero-length array, used for example as the argument of toArray.
    public static final AdcThreshold[] EMPTY_ARRAY = {};

    // Excluded from JSON and stays 0 until setId is called.
    @JsonIgnore
    private long id;
	// Starts false on every instance, including those built from JSON, since it is ignored there.
	@JsonIgnore
	private boolean sent = false;

	public final long thid;
    public final long uid;
    public final AdcMeasure.Type type;
    public final AdcMeasure.Unit unit;
    private boolean archived;

    public final String notifyMin;
    public final String notifyMax;
    public final String alertMin;
    public final String alertMax;
    // Part of equals and hashCode, so calling setLastChange while the threshold sits in a hashed
    // collection loses it there.
    private DateTime lastChange;

    @JsonCreator
    public AdcThreshold(@JsonProperty(value = "thid", required = true) long thid,
                        @JsonProperty(value = "uid", required = true) long uid,
                        @JsonProperty(value = "type", required = true) AdcMeasure.Type type,
                        @JsonProperty(value = "unit", required = true) AdcMeasure.Unit unit,
                        @JsonProperty(value = "archived", required = true) boolean archived,
                        @JsonProperty(value = "notifyMin", required = true) String notifyMin,
                        @JsonProperty(value = "notifyMax") String notifyMax,
                        @JsonProperty(value = "alertMin", required = true) String alertMin,
                        @JsonProperty(value = "alertMax") String alertMax,
                        @JsonProperty(value = "lastChange", required = true) DateTime lastChange) {

        this.thid = thid;
        this.uid = uid;
        this.type = type;
        this.unit = unit;
        this.archived = archived;
        this.notifyMin = notifyMin;
        this.notifyMax = notifyMax;
        this.alertMin = alertMin;
        this.alertMax = alertMax;
        this.lastChange = lastChange;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public DateTime getLastChange() {
		return lastChange;
	}

	public void setLastChange(DateTime lastChange) {
		this.lastChange = lastChange;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	// Requires both max bounds to be non-empty, and TextUtils.isEmpty treats null and "" alike.
	// Example: notifyMax "10" with alertMax null gives false.
	public boolean hasUpperBounds() {
        return !TextUtils.isEmpty(notifyMax) && !TextUtils.isEmpty(alertMax);
    }

    @Override
    public String toString() {
        return "Threshold{" +
                "thid: " + thid +
                ", uid: " + uid +
                ", type: " + type +
                ", unit: " + unit +
				", archived: " + archived +
				", notifyMin: " + notifyMin +
                ", notifyMax: " + (notifyMax == null ? "null" : notifyMax) +
                ", alertMin: " + alertMin +
                ", alertMax: " + (alertMax == null ? "null" : alertMax) +
                ", lastChange: " + MmcTimeUtils.renderDateTime(lastChange) +
                '}';
    }

	// Two thresholds are equal when they share thid and lastChange, so an edit with a new
	// lastChange makes them unequal; lastChange must be non-null on this side. hashCode uses the
	// same fields.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AdcThreshold threshold = (AdcThreshold) o;
		return thid == threshold.thid && lastChange.equals(threshold.lastChange);
	}

	@Override
	public int hashCode() {
		// Folds thid into an int by XOR-ing its high and low halves, then mixes in the hash of
		// lastChange, using 0 when lastChange is null.
		int result = (int) (thid ^ (thid >>> 32));
		result = 31 * result + (lastChange != null ? lastChange.hashCode() : 0);
		return result;
	}

}
