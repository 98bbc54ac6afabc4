/*
 * Wraps the activity's Handler and defines the ids that controllers queue and that activities map
 * back to a constant with fromId.
 */
package it.weltavel.app.view.activity.controller;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

/**
 * Posts the controllers' results to the activity's handler, one Message id each.
 */
public class AdlActivityMessenger extends MmcAbstractMessenger {

    public AdlActivityMessenger(Handler handler) {
        super(handler);
    }

    /**
     * Each constant is given its own id, from 1 to 28. If a new constant reused an id,
     * SparseArray.put would let the later constant in values() order replace the earlier one, and
     * fromId would never return the earlier one.
     */
    public enum Message {
        OnLastCommandFailed(1),
        OnLastCommandCompleted(2),
        OnBootstrapEnd(3),
        OnLogout(4),
        OnUseTarget(5),
        OnNewNotifications(6),
        OnNewEvents(7),
        DoShowToast(8),
        OnUseAnnotation(9),
        OnNewGoals(10),
        OnNewThresholds(11),
        OnNewReminders(12),
        OnNewSurvey(13),
        OnSentSurvey(14),
        OnUpdateAnswers(15),
        OnGatheringProcessEnd(16),
        OnNewMeasures(17),
        OnMeasuresStored(18),
        OnGoogleApiAvailabilityError(19),
        OnGoogleApiLocationResolutionRequiredError(20),
        OnSignalQuality(21),
        OnNewHistoryMeasures(22),
        DoOpenPdf(23),
        OnNewCaringProxies(24),
        OnNewGroupMembers(25),
        OnNewAnnotations(26),
        OnNewAImproveMessage(27),
        OnUseUserProfile(28);

        public final int id;
        /**
         * Filled once, when the enum class initialises, in the static block below.
         */
        private static final SparseArray<Message> map = new SparseArray<>();
        static {
            for (Message ev : Message.values()) {
                map.put(ev.id, ev);
            }
        }

        Message(int id) {
            this.id = id;
        }

        public static Message fromId(int what) {
            // Returns null for an id with no constant, such as 0 or 29. The activities'
            // handleOtherMessages throw on that null.
            return map.get(what);
        }
    }
}
