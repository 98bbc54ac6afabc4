/*
 * Builds the message the client posts to the message endpoints: user id, current time, sync state,
 * unsent notification acknowledgements and measures. fromAppState assembles it from AdcAppState.
 * The two id getters return the ids of the measures and acknowledgements a message carries.
 * Because of NON_EMPTY, null or zero-length arrays are left out of the JSON.
 */
package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.engine.state.AdcSyncState;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Arrays;

import org.joda.time.DateTime;

import timber.log.Timber;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AdcRestClientMessage {
    public final long uid;
    public final DateTime now;

    @JsonProperty("synced")
    public final AdcSyncState syncState;

    @JsonProperty("notificationAcks")
    public final AdcNotificationAcknowledge[] notificationAcknowledges;

    public final AdcMeasure[] measures;

    @JsonCreator
    public AdcRestClientMessage(@JsonProperty(value = "uid", required = true) long uid,
                                @JsonProperty(value = "now", required = true) DateTime now,
                                @JsonProperty(value = "synced", required = true) AdcSyncState syncState,
                                @JsonProperty(value = "notificationAcks") AdcNotificationAcknowledge[] notificationAcknowledges,
                                @JsonProperty(value = "measures") AdcMeasure[] measures) {
        this.uid = uid;
        this.now = now;
        this.syncState = syncState;
        this.notificationAcknowledges = notificationAcknowledges;
        this.measures = measures;
    }

    /**
     * Returns null and logs an error when the current target equals AdcTarget.DEFAULT, so callers
     * must check for null before sending. Measures passed in are used only when they are non-null
     * and non-empty; otherwise the unsent measures from AdcAppState are taken. For example, an
     * empty array falls back to the stored ones.
     */
    public static AdcRestClientMessage fromAppState(AdcMeasure[] measures) {
        if (!AdcAppState.getCurrentTarget().equals(AdcTarget.DEFAULT)) {
            AdcRestClientMessage msg = new AdcRestClientMessage(
                    AdcAppState.getCurrentTarget().getRemoteId(),
                    DateTime.now(),
                    AdcAppState.getSyncState(),
                    AdcAppState.getUnsentNotificationAcknowledges(),
                    ((measures != null) && (measures.length > 0) ? measures : AdcAppState.getUnsentMeasures()));
            return msg;
        } else {
            Timber.e("Current target cannot be null.");
            return null;
        }
    }

    /**
     * JsonIgnore keeps this derived getter from being written as an extra sentMeasures property.
     */
    @JsonIgnore
    public long[] getSentMeasures() {
        // Returns null rather than an empty array when there are no measures; otherwise it returns
        // the ids in the same order as the measures array.
        if ((measures == null) || (measures.length == 0)) {
            return null;
        }
        long[] ids = new long[measures.length];
        for (int ndx = 0; ndx < measures.length; ++ndx) {
            ids[ndx] = measures[ndx].getId();
        }
        return ids;
    }

    @JsonIgnore
    public long[] getSentNotificationAcknowledges() {
        if ((notificationAcknowledges == null) || (notificationAcknowledges.length == 0)) {
            return null;
        }
        long[] ids = new long[notificationAcknowledges.length];
        for (int ndx = 0; ndx < notificationAcknowledges.length; ++ndx) {
            ids[ndx] = notificationAcknowledges[ndx].id;
        }
        return ids;
    }

    @Override
    public String toString() {
        // The sync state is appended through its own toString, without a label.
        return "RestClientMessage{" +
                "uid: " + this.uid +
                ", now: " + MmcTimeUtils.renderDateTime(this.now) +
                ", " + this.syncState +
                ", notificationAcknowledges: " + Arrays.toString(this.notificationAcknowledges) +
                ", measures: " + Arrays.toString(this.measures) +
                '}';
    }
}
