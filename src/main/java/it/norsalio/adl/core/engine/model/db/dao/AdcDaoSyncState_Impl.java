/*
 * Reads and writes the sync_state table for the AdcDaoSyncState interface, all through one
 * RoomDatabase. The constructor prepares insert, delete, update and clear statements. Each write
 * runs in its own transaction, which commits only when setTransactionSuccessful is reached.
 * getSyncState maps at most one row back into an AdcSyncState. The three text columns may hold
 * NULL, while commands and notifications are always bound as longs.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.norsalio.adl.core.engine.state.AdcSyncState;

public final class AdcDaoSyncState_Impl implements AdcDaoSyncState {
  /**
   * Database that the adapters are bound to and whose transactions wrap every write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdcSyncState> __insertionAdapterOfAdcSyncState;

  private final EntityDeletionOrUpdateAdapter<AdcSyncState> __deletionAdapterOfAdcSyncState;

  private final EntityDeletionOrUpdateAdapter<AdcSyncState> __updateAdapterOfAdcSyncState;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AdcDaoSyncState_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcSyncState = new EntityInsertionAdapter<AdcSyncState>(__db) {
      @Override
      public String createQuery() {
        // Unlike the session insert, id is bound as given with no nullif, so an id of 0 is written
        // as key 0, and OR REPLACE overwrites any row that already holds that id.
        return "INSERT OR REPLACE INTO `sync_state` (`id`,`commands`,`notifications`,`thresholds`,`reminders`,`goals`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcSyncState value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.commands);
        stmt.bindLong(3, value.notifications);
        // bindString does not accept null, so each nullable text field is checked and bound as SQL
        // NULL when it is absent.
        if (value.thresholds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thresholds);
        }
        if (value.reminders == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.reminders);
        }
        if (value.goals == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.goals);
        }
      }
    };
    this.__deletionAdapterOfAdcSyncState = new EntityDeletionOrUpdateAdapter<AdcSyncState>(__db) {
      @Override
      public String createQuery() {
        // The delete matches on id only; the other fields of the passed state are ignored.
        return "DELETE FROM `sync_state` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcSyncState value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAdcSyncState = new EntityDeletionOrUpdateAdapter<AdcSyncState>(__db) {
      @Override
      public String createQuery() {
        // id is set to its own value and bound again as the seventh, WHERE argument, so the row
        // keeps its key; OR ABORT stops the statement on a constraint failure.
        return "UPDATE OR ABORT `sync_state` SET `id` = ?,`commands` = ?,`notifications` = ?,`thresholds` = ?,`reminders` = ?,`goals` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcSyncState value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.commands);
        stmt.bindLong(3, value.notifications);
        if (value.thresholds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thresholds);
        }
        if (value.reminders == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.reminders);
        }
        if (value.goals == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.goals);
        }
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sync_state";
        return _query;
      }
    };
  }

  @Override
  public long insert(final AdcSyncState syncState) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row, or of the row that replaced an existing one.
      long _result = __insertionAdapterOfAdcSyncState.insertAndReturnId(syncState);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AdcSyncState syncState) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAdcSyncState.handle(syncState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final AdcSyncState syncState) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, which is 0 when no row has this id; that count is
      // the method's result.
      _total += __updateAdapterOfAdcSyncState.handle(syncState);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it, so the shared statement is
    // free for the next call even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public AdcSyncState getSyncState() {
    // LIMIT 1 with no ORDER BY returns whichever row the database yields first, so callers read
    // the table as holding one state.
    final String _sql = "SELECT * from sync_state LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCommands = CursorUtil.getColumnIndexOrThrow(_cursor, "commands");
      final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
      final int _cursorIndexOfThresholds = CursorUtil.getColumnIndexOrThrow(_cursor, "thresholds");
      final int _cursorIndexOfReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "reminders");
      final int _cursorIndexOfGoals = CursorUtil.getColumnIndexOrThrow(_cursor, "goals");
      final AdcSyncState _result;
      // An empty table gives null rather than a default state.
      if(_cursor.moveToFirst()) {
        final long _tmpCommands;
        _tmpCommands = _cursor.getLong(_cursorIndexOfCommands);
        final long _tmpNotifications;
        _tmpNotifications = _cursor.getLong(_cursorIndexOfNotifications);
        final String _tmpThresholds;
        _tmpThresholds = _cursor.getString(_cursorIndexOfThresholds);
        final String _tmpReminders;
        _tmpReminders = _cursor.getString(_cursorIndexOfReminders);
        final String _tmpGoals;
        _tmpGoals = _cursor.getString(_cursorIndexOfGoals);
        // The constructor takes no id, so it is read from the id column and set afterwards.
        _result = new AdcSyncState(_tmpCommands,_tmpNotifications,_tmpThresholds,_tmpReminders,_tmpGoals);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
