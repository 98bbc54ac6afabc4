/*
 * Messenger tied to a thread Handler through its base class. Its Message enum gives each remote
 * operation a fixed integer id and maps ids back to constants.
 */
package it.norsalio.adl.core.engine.remote;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

class AdcRemoteMessenger extends MmcAbstractMessenger {

    AdcRemoteMessenger(Handler threadHandler) {
        super(threadHandler);
    }

    /**
     * The ids are not contiguous: 13 and 18 have no constant.
     */
    enum Message {
        DoGetRestbook(1),
        DoSyncStart(2),
        DoMessageStop(3),
        DoSendStart(4),
        DoLogin(5),
        DoLogout(6),
        DoWhoAmI(7),
        DoGetCaredByOp(8),
        DoGetCaringGroupMembers(9),
        DoGetUserProfile(10),
        DoChangePin(11),
        DoChangePassword(12),
        DoGetMeasuresCalendar(14),
        DoGetMeasuresInRange(15),
        DoGetLatestMeasures(16),
        DoSendNotificationAction(17),
        DoDownloadPdf(19),
        DoGetRemoteSessions(20),
        DoCreateRemoteSession(21),
        DoRecoverRemoteSession(22),
        DoGetEvents(23),
        DoHandleEvent(24),
        DoDeleteEvent(25),
        DoGetAnnotations(26),
        DoGetAnnotation(27),
        DoCreateAnnotation(28),
        DoUpdateAnnotation(29),
        DoDeleteAnnotation(30),
        DoGetSurvey(31),
        DoSendSurvey(32),
        DoGetClinicalStabilityIndex(33),
        DoGetClinicalStabilityIndexState(34),
        DoSendClinicalStabilityIndexState(35),
        DoCreateExternalEvent(36);

        public final int id;
        private static final SparseArray<Message> map = new SparseArray<Message>();

        Message(final int id) {
            this.id = id;
        }

        static {
            // The static block runs after all constants exist, filling the map once when the class
            // is initialised.
            for (Message code : Message.values())
                map.put(code.id, code);
        }

        /**
         * Returns null for an id with no constant, such as 13, because SparseArray.get returns
         * null when a key is absent.
         */
        public static Message fromId(final int id) {
            return map.get(id);
        }
    }
}
