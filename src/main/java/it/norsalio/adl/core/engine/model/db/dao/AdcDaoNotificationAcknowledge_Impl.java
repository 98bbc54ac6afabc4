/*
 * Stores acknowledgements of notifications, one row per notification id, and tracks which have
 * been sent. The adapters built in the constructor and the two shared statements are made once and
 * reused, while queries with a variable id list are compiled per call. Every write runs inside a
 * transaction on the database it was given. Reads go through one helper that maps rows back into
 * AdcNotificationAcknowledge objects, restoring when through AdcTypeConverters and sent from its 0
 * or 1 column. Unsent rows can be read, flagged with setSent and later removed with clearSent.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.db.AdcTypeConverters;

import org.joda.time.DateTime;

public final class AdcDaoNotificationAcknowledge_Impl implements AdcDaoNotificationAcknowledge {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdcNotificationAcknowledge> __insertionAdapterOfAdcNotificationAcknowledge;

  private final EntityDeletionOrUpdateAdapter<AdcNotificationAcknowledge> __deletionAdapterOfAdcNotificationAcknowledge;

  private final EntityDeletionOrUpdateAdapter<AdcNotificationAcknowledge> __updateAdapterOfAdcNotificationAcknowledge;

  /**
   * Shared statements are compiled once and lent out by acquire; each must be released after use
   * so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearSent;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AdcDaoNotificationAcknowledge_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcNotificationAcknowledge = new EntityInsertionAdapter<AdcNotificationAcknowledge>(__db) {
      @Override
      public String createQuery() {
        // The notification id is the key: acknowledging the same notification twice keeps the
        // first row, so the unsent list does not grow.
        return "INSERT OR IGNORE INTO `notification_acknowledge` (`id`,`when`,`sent`) VALUES (?,?,?)";
      }

      // Placeholders are bound in column order id, when, sent; a null text from the converter is
      // bound as NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, AdcNotificationAcknowledge value) {
        stmt.bindLong(1, value.id);
        final String _tmp = AdcTypeConverters.toStringFromDateTime(value.when);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // sent is stored as 1 or 0, the form the sent=0 and sent=1 queries below test for.
        final int _tmp_1 = value.isSent() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
      }
    };
    // Deletion matches on id alone; the other fields of the object passed in are not read.
    this.__deletionAdapterOfAdcNotificationAcknowledge = new EntityDeletionOrUpdateAdapter<AdcNotificationAcknowledge>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notification_acknowledge` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcNotificationAcknowledge value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAdcNotificationAcknowledge = new EntityDeletionOrUpdateAdapter<AdcNotificationAcknowledge>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, bound from the same value at positions 1 and 4, so the
        // key never changes. An object whose id has no row updates nothing, and OR ABORT undoes
        // only this statement on a constraint failure.
        return "UPDATE OR ABORT `notification_acknowledge` SET `id` = ?,`when` = ?,`sent` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcNotificationAcknowledge value) {
        stmt.bindLong(1, value.id);
        final String _tmp = AdcTypeConverters.toStringFromDateTime(value.when);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final int _tmp_1 = value.isSent() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        stmt.bindLong(4, value.id);
      }
    };
    // Only rows already flagged as sent are removed; unsent acknowledgements stay.
    this.__preparedStmtOfClearSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from notification_acknowledge WHERE sent=1";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification_acknowledge";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AdcNotificationAcknowledge... acknowledges) {
    __db.assertNotSuspendingTransaction();
    // All given objects go in within one transaction, so a failure inserts none of them; duplicate
    // ids are skipped, not errors.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdcNotificationAcknowledge.insert(acknowledges);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AdcNotificationAcknowledge acknowledge) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAdcNotificationAcknowledge.handle(acknowledge);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AdcNotificationAcknowledge... acknowledges) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple applies the update statement once per object, all inside the one
      // transaction.
      __updateAdapterOfAdcNotificationAcknowledge.handleMultiple(acknowledges);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSent() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in finally, so it goes back for
    // reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSent.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSent.release(_stmt);
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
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
  public AdcNotificationAcknowledge[] getUnsent() {
    // There is no ORDER BY, so the rows come back in whatever order SQLite scans them.
    final String _sql = "Select * from notification_acknowledge where sent=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  @Override
  public AdcNotificationAcknowledge[] getUnsent(final int count) {
    // LIMIT takes count as given: 0 returns an empty array, and SQLite treats a negative limit as
    // no limit.
    final String _sql = "Select * from notification_acknowledge where sent=0 LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    return query(_statement);
  }

  private AdcNotificationAcknowledge[] query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read in place rather than copied into memory first; no
    // cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The array is sized from the row count up front, so each row fills the next slot and none
      // stays null.
      final AdcNotificationAcknowledge[] _result = new AdcNotificationAcknowledge[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AdcNotificationAcknowledge _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final DateTime _tmpWhen;
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_cursor.getString(_cursorIndexOfWhen));
        _item = new AdcNotificationAcknowledge(_tmpId,_tmpWhen);
        // sent is not a constructor argument, so it is set after construction.
        _item.setSent(_cursor.getInt(_cursorIndexOfSent) != 0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor and the query are both released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void setSent(final long... sid) {
    __db.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per id: setSent(4, 9) builds "... IN (?,?)" and binds 4 to
    // the first and 9 to the second.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE notification_acknowledge SET sent=1 WHERE id IN (");
    final int _inputSize = sid.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // This statement depends on the number of ids, so it is compiled fresh on each call rather
    // than shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : sid) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long... sid) {
    __db.assertNotSuspendingTransaction();
    // Same shape as setSent: one placeholder per id, each bound in order; ids with no row are
    // simply not matched.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE from notification_acknowledge WHERE id IN(");
    final int _inputSize = sid.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : sid) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
