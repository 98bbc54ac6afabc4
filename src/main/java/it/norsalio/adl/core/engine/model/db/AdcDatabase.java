/*
 * Keeps one process-wide Room database and hands out a data-access object for each stored kind of
 * record. The disk and in-memory factories share a single INSTANCE field, so whichever is called
 * first fixes the kind of store that later calls of either factory return. destroyInstance clears
 * that field, so the next factory call builds a new database.
 */
package it.norsalio.adl.core.engine.model.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import it.norsalio.adl.core.engine.model.db.dao.AdcDaoAccount;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoGoal;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoMeasure;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAction;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoReminder;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSession;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSyncState;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoTarget;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoThreshold;

/**
 * Database for measures, notifications and sync logs
 */
public abstract class AdcDatabase extends RoomDatabase {

    /**
     * Shared by both factories; null means no database has been built yet.
     */
    private static AdcDatabase INSTANCE = null;

    public static AdcDatabase getAppDatabase(final Context context) {
        if (INSTANCE == null) {
            // The application context keeps the database from holding a shorter-lived context.
            // fallbackToDestructiveMigration makes Room drop and recreate tables on a schema
            // version change with no migration, so stored rows are lost.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AdcDatabase.class,
                    "adc_database").fallbackToDestructiveMigration().build();
        }
        return INSTANCE;
    }

    public static AdcDatabase getAppInMemoryDatabase(final Context context) {
        if (INSTANCE == null) {
            // The data lives only as long as this instance, and allowMainThreadQueries lets
            // queries run on the UI thread.
            INSTANCE = Room.inMemoryDatabaseBuilder(context.getApplicationContext(), AdcDatabase.class).allowMainThreadQueries().build();
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        // Only drops the reference and does not close the database.
        INSTANCE = null;
    }

    public abstract AdcDaoMeasure measureDao();

    public abstract AdcDaoSession sessionDao();

    public abstract AdcDaoTarget targetDao();

    public abstract AdcDaoGoal goalDao();

    public abstract AdcDaoNotificationAcknowledge notificationAcknowledgeDao();

    public abstract AdcDaoNotificationAction notificationActionDao();

    public abstract AdcDaoAccount userAccountDao();

    public abstract AdcDaoSyncState syncStateDao();

    public abstract AdcDaoThreshold thresholdDao();

    public abstract AdcDaoReminder reminderDao();
}
