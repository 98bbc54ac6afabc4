/*
 * Builds the Room database by hand. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops and opens the ten tables. createInvalidationTracker lists the same ten table names so
 * observers are told of changes, and each DAO getter lazily makes one implementation bound to this
 * database. The identity hash is written into room_master_table when tables are created and is
 * also handed to RoomOpenHelper, which compares the stored value against it when an existing file
 * is opened. A table added or renamed has to be changed in createAllTables, dropAllTables,
 * createInvalidationTracker and clearAllTables together, since each keeps its own list.
 */
package it.norsalio.adl.core.engine.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import it.norsalio.adl.core.engine.model.db.dao.AdcDaoAccount;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoAccount_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoGoal;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoGoal_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoMeasure;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoMeasure_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAcknowledge_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAction;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAction_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoReminder;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoReminder_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSession;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSession_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSyncState;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSyncState_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoTarget;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoTarget_Impl;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoThreshold;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoThreshold_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written in the shape room-compiler 2.3.0 generates. The tables follow the columns the DAO
 * implementations read and write; values the entities keep as objects (dates, times, keys,
 * identity, threshold, metadata) are stored as TEXT through AdcTypeConverters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdcDatabase_Impl extends AdcDatabase {
  // Each DAO field starts null and is set once by its getter; volatile lets the unlocked null
  // check in the getter see an instance fully built by another thread.
  private volatile AdcDaoMeasure _adcDaoMeasure;

  private volatile AdcDaoSession _adcDaoSession;

  private volatile AdcDaoTarget _adcDaoTarget;

  private volatile AdcDaoGoal _adcDaoGoal;

  private volatile AdcDaoNotificationAcknowledge _adcDaoNotificationAcknowledge;

  private volatile AdcDaoNotificationAction _adcDaoNotificationAction;

  private volatile AdcDaoAccount _adcDaoAccount;

  private volatile AdcDaoSyncState _adcDaoSyncState;

  private volatile AdcDaoThreshold _adcDaoThreshold;

  private volatile AdcDaoReminder _adcDaoReminder;

  // Stored in row 42 of room_master_table and passed twice to RoomOpenHelper, as current and
  // legacy hash; a database file carrying another value is refused on open.
  private static final String IDENTITY_HASH = "4f0c2a9e71d35b8a6e1f07c3d2b95a18";

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version it describes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order follows the DAO bindings rather than key order: sent comes first. id is an
        // AUTOINCREMENT key, so SQLite never hands out an id again after the row holding it is
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measure` (`sent` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sid` INTEGER, `uid` INTEGER NOT NULL, `when` TEXT, `type` TEXT, `unit` TEXT, `codec` TEXT, `did` INTEGER, `value` TEXT, `threshold` TEXT, `measureMetadata` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `session` (`lid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `did` INTEGER NOT NULL, `whenStart` TEXT, `whenEnd` TEXT)");
        // The key here is rid, not lid, so two targets with the same rid cannot coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `target` (`lid` INTEGER NOT NULL, `label` TEXT, `rid` INTEGER NOT NULL, `oid` INTEGER NOT NULL, `groups` TEXT, `role` TEXT, PRIMARY KEY(`rid`))");
        // goal has its own autoincrement id, and goid is made unique by the index that follows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `goal` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `goid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `type` TEXT, `unit` TEXT, `archived` INTEGER NOT NULL, `whenStart` TEXT, `whenEnd` TEXT, `valueStart` TEXT, `valueEnd` TEXT, `percentage` REAL NOT NULL, `lastChange` TEXT, `sent` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_goal_goid` ON `goal` (`goid`)");
        // The id is a plain primary key with no AUTOINCREMENT; rows take the id of the
        // notification they acknowledge.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_acknowledge` (`id` INTEGER NOT NULL, `when` TEXT, `sent` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_action` (`notificationId` INTEGER NOT NULL, `remoteId` INTEGER NOT NULL, `action` TEXT, `extra` TEXT, `sent` INTEGER NOT NULL, PRIMARY KEY(`notificationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`localId` INTEGER NOT NULL, `identifier` TEXT, `secret` TEXT, `sessionType` TEXT, `act` TEXT, `identity` TEXT, PRIMARY KEY(`localId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync_state` (`id` INTEGER NOT NULL, `commands` INTEGER NOT NULL, `notifications` INTEGER NOT NULL, `thresholds` TEXT, `reminders` TEXT, `goals` TEXT, PRIMARY KEY(`id`))");
        // Like goal, threshold pairs a local autoincrement id with a unique thid index, below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `threshold` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `thid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `type` TEXT, `unit` TEXT, `archived` INTEGER NOT NULL, `notifyMin` TEXT, `notifyMax` TEXT, `alertMin` TEXT, `alertMax` TEXT, `lastChange` TEXT, `sent` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_threshold_thid` ON `threshold` (`thid`)");
        // reminder follows the same pattern, with a unique index on rid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `title` TEXT, `beginDate` TEXT, `endDate` TEXT, `daysOfWeek` TEXT, `times` TEXT, `dateInt` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `lastChange` TEXT, `sent` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reminder_rid` ON `reminder` (`rid`)");
        // Room's own bookkeeping table: a single row with id 42 holds the identity hash, and
        // INSERT OR REPLACE keeps it at one row however often this runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called on destructive migration: every table goes, and the registered callbacks are told
        // only after all drops have run.
        _db.execSQL("DROP TABLE IF EXISTS `measure`");
        _db.execSQL("DROP TABLE IF EXISTS `session`");
        _db.execSQL("DROP TABLE IF EXISTS `target`");
        _db.execSQL("DROP TABLE IF EXISTS `goal`");
        _db.execSQL("DROP TABLE IF EXISTS `notification_acknowledge`");
        _db.execSQL("DROP TABLE IF EXISTS `notification_action`");
        _db.execSQL("DROP TABLE IF EXISTS `account`");
        _db.execSQL("DROP TABLE IF EXISTS `sync_state`");
        _db.execSQL("DROP TABLE IF EXISTS `threshold`");
        _db.execSQL("DROP TABLE IF EXISTS `reminder`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, so the tables already exist when callbacks see
        // the database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is kept in mDatabase first, then the invalidation tracker is
        // attached to it, and user callbacks come last, seeing a fully set-up database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's step that drops FTS sync triggers before a migration runs;
        // createInvalidationTracker lists no FTS shadow tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Reports the schema as valid without reading any table, so the statements in
        // createAllTables are not compared with an existing file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration; the factory there decides which SQLite helper
    // implementation opens it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper is created here but not opened; tables are made only when a database is first
    // requested from it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no FTS shadow tables and no views, so each listed table is
    // tracked by its own name only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "measure","session","target","goal","notification_acknowledge","notification_action","account","sync_state","threshold","reminder");
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread; all ten deletes run in one transaction, so a failure
    // part way leaves every table as it was.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The deletes keep the tables themselves, unlike dropAllTables, so no schema work is needed
      // afterwards.
      _db.execSQL("DELETE FROM `measure`");
      _db.execSQL("DELETE FROM `session`");
      _db.execSQL("DELETE FROM `target`");
      _db.execSQL("DELETE FROM `goal`");
      _db.execSQL("DELETE FROM `notification_acknowledge`");
      _db.execSQL("DELETE FROM `notification_action`");
      _db.execSQL("DELETE FROM `account`");
      _db.execSQL("DELETE FROM `sync_state`");
      _db.execSQL("DELETE FROM `threshold`");
      _db.execSQL("DELETE FROM `reminder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes into the main file,
      // and VACUUM then shrinks it. VACUUM is skipped when the caller still holds an outer
      // transaction, since SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // The DAO implementations call AdcTypeConverters' static methods directly; none needs a
    // converter instance.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AdcDaoMeasure.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoSession.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoTarget.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoGoal.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoNotificationAcknowledge.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoNotificationAction.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoAccount.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoSyncState.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoThreshold.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdcDaoReminder.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // Double-checked locking: the fast path returns the existing instance without locking, and the
  // check repeated inside synchronized stops two threads from each building one. Every getter
  // below repeats this for its own DAO.
  @Override
  public AdcDaoMeasure measureDao() {
    if (_adcDaoMeasure != null) {
      return _adcDaoMeasure;
    } else {
      synchronized(this) {
        if(_adcDaoMeasure == null) {
          _adcDaoMeasure = new AdcDaoMeasure_Impl(this);
        }
        return _adcDaoMeasure;
      }
    }
  }

  @Override
  public AdcDaoSession sessionDao() {
    if (_adcDaoSession != null) {
      return _adcDaoSession;
    } else {
      synchronized(this) {
        if(_adcDaoSession == null) {
          _adcDaoSession = new AdcDaoSession_Impl(this);
        }
        return _adcDaoSession;
      }
    }
  }

  @Override
  public AdcDaoTarget targetDao() {
    if (_adcDaoTarget != null) {
      return _adcDaoTarget;
    } else {
      synchronized(this) {
        if(_adcDaoTarget == null) {
          _adcDaoTarget = new AdcDaoTarget_Impl(this);
        }
        return _adcDaoTarget;
      }
    }
  }

  @Override
  public AdcDaoGoal goalDao() {
    if (_adcDaoGoal != null) {
      return _adcDaoGoal;
    } else {
      synchronized(this) {
        if(_adcDaoGoal == null) {
          _adcDaoGoal = new AdcDaoGoal_Impl(this);
        }
        return _adcDaoGoal;
      }
    }
  }

  @Override
  public AdcDaoNotificationAcknowledge notificationAcknowledgeDao() {
    if (_adcDaoNotificationAcknowledge != null) {
      return _adcDaoNotificationAcknowledge;
    } else {
      synchronized(this) {
        if(_adcDaoNotificationAcknowledge == null) {
          _adcDaoNotificationAcknowledge = new AdcDaoNotificationAcknowledge_Impl(this);
        }
        return _adcDaoNotificationAcknowledge;
      }
    }
  }

  @Override
  public AdcDaoNotificationAction notificationActionDao() {
    if (_adcDaoNotificationAction != null) {
      return _adcDaoNotificationAction;
    } else {
      synchronized(this) {
        if(_adcDaoNotificationAction == null) {
          _adcDaoNotificationAction = new AdcDaoNotificationAction_Impl(this);
        }
        return _adcDaoNotificationAction;
      }
    }
  }

  @Override
  public AdcDaoAccount userAccountDao() {
    if (_adcDaoAccount != null) {
      return _adcDaoAccount;
    } else {
      synchronized(this) {
        if(_adcDaoAccount == null) {
          _adcDaoAccount = new AdcDaoAccount_Impl(this);
        }
        return _adcDaoAccount;
      }
    }
  }

  @Override
  public AdcDaoSyncState syncStateDao() {
    if (_adcDaoSyncState != null) {
      return _adcDaoSyncState;
    } else {
      synchronized(this) {
        if(_adcDaoSyncState == null) {
          _adcDaoSyncState = new AdcDaoSyncState_Impl(this);
        }
        return _adcDaoSyncState;
      }
    }
  }

  @Override
  public AdcDaoThreshold thresholdDao() {
    if (_adcDaoThreshold != null) {
      return _adcDaoThreshold;
    } else {
      synchronized(this) {
        if(_adcDaoThreshold == null) {
          _adcDaoThreshold = new AdcDaoThreshold_Impl(this);
        }
        return _adcDaoThreshold;
      }
    }
  }

  // Last of the ten getters; a new DAO needs a field, a getter in this shape and an entry in
  // getRequiredTypeConverters.
  @Override
  public AdcDaoReminder reminderDao() {
    if (_adcDaoReminder != null) {
      return _adcDaoReminder;
    } else {
      synchronized(this) {
        if(_adcDaoReminder == null) {
          _adcDaoReminder = new AdcDaoReminder_Impl(this);
        }
        return _adcDaoReminder;
      }
    }
  }
}
