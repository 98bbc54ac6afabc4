/*
 * Exercises the engine's database twice: an in-memory instance for the session and threshold DAOs,
 * and the on-disk singleton, written on a worker thread, closed, destroyed and reopened to read
 * the saved sync state back. tearDown destroys the singleton so no test sees an instance left by
 * another.
 */
package it.norsalio.adl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSession;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoThreshold;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.state.AdcSyncState;
import it.weltavel.app.AppTestRunner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The engine's Room database, through its hand-written implementation, in memory and on disk. */
@RunWith(AppTestRunner.class)
public class AdcDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdcDatabase.destroyInstance();
    }

    @Test
    public void inMemory() {
        AdcDatabase db = AdcDatabase.getAppInMemoryDatabase(app);
        try {
            AdcDaoSession sessions = db.sessionDao();
            DateTime start = new DateTime(2024, 3, 5, 9, 0, DateTimeZone.UTC);
            // The first session has no end and counts as open, the second ends one hour later and
            // counts as ended; insert returns the row ids in argument order.
            long[] ids = sessions.insert(new AdcSession(5, 11, start), new AdcSession(5, 11, start, start.plusHours(1)));
            assertEquals(2, sessions.countSessions());
            assertEquals(ids[0], sessions.getOpenSessions()[0].getLocalId());
            assertEquals(ids[1], sessions.getEndedSessions()[0].getLocalId());

            // a threshold sent again by the server replaces the stored one
            AdcDaoThreshold thresholds = db.thresholdDao();
            // The helper keeps id 44 and every field but notifyMax and lastChange, so the second
            // insert replaces the first and its later change date becomes the last one.
            thresholds.insert(threshold("120", start));
            thresholds.insert(threshold("130", start.plusDays(1)));
            assertEquals(1, thresholds.countThresholds());
            assertEquals("130", thresholds.getActive()[0].notifyMax);
            assertEquals(start.plusDays(1).getMillis(), thresholds.getLastChanged().getMillis());
        } finally {
            db.close();
        }
    }

    @Test
    public void onDisk() throws Exception {
        // Room rejects database access on the main thread unless its builder allows it, so the
        // on-disk calls go through this single worker.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        AdcSyncState state = AdcSyncState.DEFAULT.updateCommandId(17);
        AdcDatabase first = worker.submit(() -> {
            AdcDatabase db = AdcDatabase.getAppDatabase(app);
            db.syncStateDao().insert(state);
            return db;
        }).get();
        first.close();
        // With the singleton destroyed, the next getAppDatabase has to open the file again instead
        // of returning the closed instance.
        AdcDatabase.destroyInstance();
        assertTrue(app.getDatabasePath("adc_database").exists());

        AdcDatabase second = AdcDatabase.getAppDatabase(app);
        assertNotSame(first, second);
        try {
            // commands holds the command id given to the stored state, read back through the new
            // instance.
            assertEquals(17, (long) worker.submit(() -> second.syncStateDao().getSyncState().commands).get());
        } finally {
            second.close();
            worker.shutdown();
        }
    }

    private static AdcThreshold threshold(String notifyMax, DateTime lastChange) {
        return new AdcThreshold(44, 5, AdcMeasure.Type.BloodPressureSystolic, AdcMeasure.Unit.MillimetresOfMercury,
                false, "90", notifyMax, "80", "160", lastChange);
    }
}
