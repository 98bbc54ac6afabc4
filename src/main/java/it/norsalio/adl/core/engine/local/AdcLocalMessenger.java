/*
 * Defines the message kinds the local engine's messenger handles, each with a fixed int id from 1
 * to 25, plus a lookup from id back to the constant. Sending and handling live in
 * MmcAbstractMessenger, which is built here on the given Handler.
 */
package it.norsalio.adl.core.engine.local;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

class AdcLocalMessenger extends MmcAbstractMessenger {

    AdcLocalMessenger(Handler handler) {
        super(handler);
    }

    @SuppressWarnings("unused")
    enum Message {
        DoClearAppStateAndDatabase(1),
        DoUpdateSyncState(2),
        DoUpdateAccount(3),
        DoUpdateAccountIdentity(4),
        DoUpdateAccountAction(5),
        DoUpdateUserProfile(6),
        DoUpdateTarget(7),
        DoStoreSingleMeasures(8),
        DoCreateLocalSession(9),
        DoCloseLocalSession(10),
        DoStoreContinuousMeasures(11),
        DoUpdateLatestMeasures(12),
        DoStoreNotificationAcknowledge(13),
        DoStoreNotificationAction(14),
        DoClearNotificationAction(15),
        DoRecovery(16),
        DoUpdateLocalSession(17),
        DoUseRemoteSessions(18),
        DoClearRecoveredMeasures(19),
        DoInvalidateToken(20),
        DoUpdateContacts(21),
        DoUpdateMeasurePreferences(22),
        DoUpdateEvents(23),
        DoUpdateClinicalStabilityIndexState(24),
        DoUpdateSurveyAnswer(25);

        /**
         * Declared before the static block because static initializers run in textual order; the
         * block fills the map once, at class load.
         */
        private static final SparseArray<Message> map = new SparseArray<>();

        static {
            for (Message message : values()) {
                // Ids must stay unique, because a repeated id would overwrite the earlier constant
                // in this map.
                map.put(message.id, message);
            }
        }

        public final int id;

        Message(int id) {
            this.id = id;
        }

        public static Message fromId(int id) {
            // Returns null for an id with no constant, for example 0 or 26, so callers must handle
            // a missing message.
            return map.get(id);
        }
    }

}
