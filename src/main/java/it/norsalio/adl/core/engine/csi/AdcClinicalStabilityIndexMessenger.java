/*
 * Wraps the controller's Handler and defines the message ids it dispatches on, with fromId mapping
 * a Message.what back to its constant through a SparseArray filled once from all values.
 */
package it.norsalio.adl.core.engine.csi;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

@SuppressWarnings("WeakerAccess")
class AdcClinicalStabilityIndexMessenger extends MmcAbstractMessenger {

	AdcClinicalStabilityIndexMessenger(Handler handler) {
		super(handler);
	}

	enum Message {
		DoGetClinicalStabilityIndex(1),
		DoUseClinicalStabilityIndex(2),
		DoCheckClinicalStabilityIndex(3),
		DoUseClinicalStabilityIndexState(4),
		DoGetClinicalStabilityIndexState(5),
		OnUseTarget(6), OnNewLatestMeasures(7), DoGetLatestMeasures(8), OnUseSurveyAnswer(9);

		public final int id;

		Message(int id) {
			this.id = id;
		}

		/**
		 * Returns null for an unknown id, which handleMessage turns into an
		 * IllegalArgumentException.
		 */
		public static Message fromId(int id) {
			return map.get(id);
		}

		private static final SparseArray<Message> map = new SparseArray<>();

		static {
			for (Message t : Message.values()) {
				map.put(t.id, t);
			}
		}
	}

}
