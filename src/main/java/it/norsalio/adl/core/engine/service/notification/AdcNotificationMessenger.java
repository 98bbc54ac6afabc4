/*
 * Message ids that the notification controller's Handler dispatches on, mapped back from
 * Message.what through a static lookup table. Ids 4 and 5 are unused, so the values are not
 * contiguous.
 */
package it.norsalio.adl.core.engine.service.notification;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

class AdcNotificationMessenger extends MmcAbstractMessenger {

    AdcNotificationMessenger(Handler handler) {
        super(handler);
    }

    enum Message {
        OnNewNotifications(1),
        DoShowNotificationReminders(2),
        DoShowNotificationEvents(3),
        OnNewNotificationReminderAcknowledges(6),
        DoShowNotificationRecall(7),
        OnNewNotificationRecallActions(8),
        DoStartForegroundService(9),
        DoUpdateApplicationInForeground(10),
        OnNewAImproveMessage(11);

        public final int id;
        /**
         * Filled once in the static block; fromId returns null for any id without an enum
         * constant.
         */
        private static final SparseArray<Message> map = new SparseArray<>();

        Message(int id) {
            this.id = id;
        }

        static {
            for (Message enumMsg : Message.values()) {
                map.put(enumMsg.id, enumMsg);
            }
        }

        public static Message fromId(int id) {
            return map.get(id);
        }
    }
}
