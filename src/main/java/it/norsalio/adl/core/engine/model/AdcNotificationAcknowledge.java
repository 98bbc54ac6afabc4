/*
 * Models the acknowledgement of a notification by pairing the notification's nid with the moment
 * it was acknowledged. fromNotification builds one from a live notification and stamps the current
 * time, while the Jackson creator rebuilds one from JSON that must carry both "nid" and "when".
 * The sent flag is local bookkeeping that callers set once the acknowledgement has been delivered.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;

public class AdcNotificationAcknowledge {

    /**
     * Shared zero-length array for callers that need an empty result without allocating one each
     * time.
     */
    public static final AdcNotificationAcknowledge[] EMPTY_ARRAY = new AdcNotificationAcknowledge[0];

    /**
     * Kept out of JSON in both directions, so every deserialized instance starts unsent.
     */
    @JsonIgnore
    private boolean sent = false;

    @JsonProperty(value = "nid", required = true)
    public long id;
    public DateTime when;

    @JsonCreator
    public AdcNotificationAcknowledge(@JsonProperty(value = "nid", required = true) long id,
                                      @JsonProperty(value = "when", required = true) DateTime when) {
        this.id = id;
        this.when = when;
    }

    /**
     * The time recorded is when this method runs, not any time carried by the notification.
     */
    public static AdcNotificationAcknowledge fromNotification(AdcNotification notification) {
        return new AdcNotificationAcknowledge(
                notification.nid,
                MmcTimeUtils.nowAsDateTime()
        );
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "NotificationAcknowledge{" +
                "id: " + id +
                ", when: " + MmcTimeUtils.renderDateTime(when) +
                '}';
    }
}
