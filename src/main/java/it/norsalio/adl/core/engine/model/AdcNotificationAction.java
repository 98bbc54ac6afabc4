/*
 * Holds one action taken on a notification: the remote id, the notification id, an action string
 * and a free-form extra. All four are fixed at construction, and only the sent flag changes,
 * through setSent, once the action has been delivered.
 */
package it.norsalio.adl.core.engine.model;

public class AdcNotificationAction {

    public static final AdcNotificationAction[] EMPTY_ARRAY = new AdcNotificationAction[0];

    /**
     * This is the only mutable field, and it starts false.
     */
    private boolean sent = false;
    public final long remoteId;
    public final int notificationId;
    public final String action;
    public final String extra;

    public AdcNotificationAction(long remoteId, int notificationId, String action, String extra) {
        this.remoteId = remoteId;
        this.notificationId = notificationId;
        this.action = action;
        this.extra = extra;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "NotificationAction{" +
                "remoteId: " + remoteId +
                ", notificationId: " + notificationId +
                ", action: " + action +
                ", extra: " + extra +
                '}';
    }
}
