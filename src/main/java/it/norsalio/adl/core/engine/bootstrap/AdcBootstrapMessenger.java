/*
 * Wraps the bootstrap controller's Handler and defines the step ids it sends as Message.what;
 * fromId maps a received int back to its step.
 */
package it.norsalio.adl.core.engine.bootstrap;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

class AdcBootstrapMessenger extends MmcAbstractMessenger {

    AdcBootstrapMessenger(Handler handler) {
        super(handler);
    }

    enum Message {
        DoGetRestBook(1),
        DoBootstrap(2),
        DoGetMeteringModel(3),
        DoGetUserProfile(4),
        DoUpdateCurrentTarget(5),
        DoGetLatestMeasures(6),
        DoGetEvents(7),
        BootstrapEnd(8);

        public final int id;
        /**
         * Filled once in the static block after all constants exist; ids must stay unique because
         * a repeated id would overwrite the earlier entry, and an unknown id returns null.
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
            return map.get(what);
        }
    }
}
