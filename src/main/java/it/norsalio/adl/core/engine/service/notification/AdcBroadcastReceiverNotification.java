/*
 * Maps taps on notification actions to storage commands. The three reminder actions all store the
 * same acknowledgement: the remote id with the current time. The two recall actions store an
 * action record holding the remote id, the notification id, the action string and an optional
 * object extra.
 */
package it.norsalio.adl.core.engine.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAcknowledge;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAction;
import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import timber.log.Timber;

public class AdcBroadcastReceiverNotification extends BroadcastReceiver {
    //Reminder
    public static final String NOTIFICATION_REMINDER_ACTION_OK = "it.weltavel.notification.reminder.action.OK";
    public static final String NOTIFICATION_REMINDER_ACTION_POSTPONE = "it.weltavel.notification.reminder.action.POSTPONE";
    public static final String NOTIFICATION_REMINDER_ACTION_CANCEL = "it.weltavel.notification.reminder.action.CANCEL";

    //Recall
    public static final String NOTIFICATION_RECALL_ACTION_ACCEPT = "it.weltavel.notification.recall.action.ACCEPT";
    public static final String NOTIFICATION_RECALL_ACTION_REFUSE = "it.weltavel.notification.recall.action.REFUSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // Missing extras default to 0, so an intent without a remote id is stored against ref
            // 0.
            final int id = intent.getIntExtra("it.weltavel.pi.extra.notificationId", 0);
            final long refId = intent.getLongExtra("it.weltavel.pi.extra.remoteId", 0);
            switch (action) {
                case NOTIFICATION_REMINDER_ACTION_OK:
                case NOTIFICATION_REMINDER_ACTION_CANCEL:
                // All three reminder buttons are handled the same way, so which one was pressed is
                // not recorded.
                case NOTIFICATION_REMINDER_ACTION_POSTPONE:
                    //Acknowledge notify
                    new AdcCmdStoreNotificationAcknowledge(new AdcNotificationAcknowledge(refId, MmcTimeUtils.nowAsDateTime())).post();
                    break;
                case NOTIFICATION_RECALL_ACTION_ACCEPT:
                case NOTIFICATION_RECALL_ACTION_REFUSE:
                    // Null when the intent carries no object extra; it is passed on as is.
                    final String extra = intent.getStringExtra("it.weltavel.pi.extra.object");
                    // The full action string is stored, and it is the only thing that tells accept
                    // from refuse.
                    new AdcCmdStoreNotificationAction(new AdcNotificationAction(refId, id, action, extra)).post();
                    break;
                default:
                    // Unknown non-empty actions are only logged.
                    Timber.w("Unhandled action %s", action);
                    break;
            }
        }
    }
}
