/*
 * Reads and writes rows of the session table for the AdcDaoSession interface, all through one
 * RoomDatabase. The constructor builds four statement holders (insert, delete, update, clear).
 * Each write method runs its statement inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction, so an exception rolls the whole call
 * back. Read methods acquire a RoomSQLiteQuery, run it through DBUtil.query and turn each row into
 * an AdcSession, using AdcTypeConverters for the two DateTime columns. They release the cursor and
 * the query in finally. A session's local id is never passed to its constructor; it is always set
 * afterwards from the lid column.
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

import it.norsalio.adl.core.engine.model.db.AdcTypeConverters;
import it.norsalio.adl.core.engine.model.metering.AdcSession;

import org.joda.time.DateTime;

public final class AdcDaoSession_Impl implements AdcDaoSession {
  /**
   * Database that every adapter and query is bound to; it also owns the transactions that the
   * write methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement used by insert, so the compiled statement can be reused
   * across calls.
   */
  private final EntityInsertionAdapter<AdcSession> __insertionAdapterOfAdcSession;

  /**
   * Holds the DELETE by lid statement used by delete(AdcSession).
   */
  private final EntityDeletionOrUpdateAdapter<AdcSession> __deletionAdapterOfAdcSession;

  /**
   * Holds the UPDATE by lid statement used by update.
   */
  private final EntityDeletionOrUpdateAdapter<AdcSession> __updateAdapterOfAdcSession;

  /**
   * Holds DELETE FROM session as a shared statement that clearTable acquires and releases on each
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AdcDaoSession_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Values bind in the order of the VALUES list: lid, rid, uid, did, whenStart, whenEnd.
    this.__insertionAdapterOfAdcSession = new EntityInsertionAdapter<AdcSession>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a local id of 0 into NULL, so a session that has no local id yet is
        // inserted without an explicit lid; OR REPLACE replaces a row that already has the same
        // key instead of failing.
        return "INSERT OR REPLACE INTO `session` (`lid`,`rid`,`uid`,`did`,`whenStart`,`whenEnd`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcSession value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.deviceId);
        // DateTime values are stored as the text that AdcTypeConverters returns; a null result is
        // bound as SQL NULL, because bindString does not accept null.
        final String _tmp = AdcTypeConverters.toStringFromDateTime(value.getWhenStart());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = AdcTypeConverters.toStringFromDateTime(value.getWhenEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
      }
    };
    // Deletes match on lid alone, so only getLocalId of the passed session matters.
    this.__deletionAdapterOfAdcSession = new EntityDeletionOrUpdateAdapter<AdcSession>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `session` WHERE `lid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcSession value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfAdcSession = new EntityDeletionOrUpdateAdapter<AdcSession>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint failure; the WHERE lid is the session's
        // own local id, bound again as the seventh argument.
        return "UPDATE OR ABORT `session` SET `lid` = ?,`rid` = ?,`uid` = ?,`did` = ?,`whenStart` = ?,`whenEnd` = ? WHERE `lid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcSession value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        stmt.bindLong(3, value.userId);
        stmt.bindLong(4, value.deviceId);
        final String _tmp = AdcTypeConverters.toStringFromDateTime(value.getWhenStart());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = AdcTypeConverters.toStringFromDateTime(value.getWhenEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        // The WHERE argument uses the same local id as the SET lid, so an update rewrites a row in
        // place and never moves it to another lid.
        stmt.bindLong(7, value.getLocalId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM session";
        return _query;
      }
    };
  }

  /**
   * Inserts all items in one transaction and returns one row id per item, in the same order as
   * items; one failing item rolls back the whole batch.
   */
  @Override
  public long[] insert(final AdcSession... items) {
    // Room's guard against calling this blocking method from inside a suspending coroutine
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfAdcSession.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AdcSession item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE by lid; a session whose lid is not in the table deletes nothing and
      // raises no error.
      __deletionAdapterOfAdcSession.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AdcSession... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each item is updated by its lid in one shared transaction; if any update aborts, the
      // exception skips setTransactionSuccessful and the earlier updates are rolled back too.
      __updateAdapterOfAdcSession.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is available to the next call even if the delete throws.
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
  public AdcSession[] getSessions(final long... ids) {
    // SQL is built on each call because the IN list needs one placeholder per id: for ids {4, 9,
    // 12} it becomes SELECT * from session where lid IN(?,?,?), with 4, 9 and 12 bound at indexes
    // 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from session where lid IN(");
    final int _inputSize = (int) (ids).length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // false takes the cursor as returned rather than a copied one, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      // The array is sized from the cursor's row count and filled in cursor order; with no ORDER
      // BY, that order need not follow ids, and an id passed twice still yields one session.
      final AdcSession[] _result = new AdcSession[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpDeviceId;
        _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        final DateTime _tmpWhenStart;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToDateTime(_tmp);
        final DateTime _tmpWhenEnd;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        final AdcSession _item_1;
        // The constructor takes no local id, so lid is read and set after construction.
        _item_1 = new AdcSession(_tmpRemoteId,_tmpUserId,_tmpDeviceId,_tmpWhenStart,_tmpWhenEnd);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item_1.setLocalId(_tmpLocalId);
        _result[_index] = _item_1;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AdcSession getSession(final long id) {
    final String _sql = "SELECT * from session where lid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      final AdcSession _result;
      // Only the first row is read; if no row has this lid, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpDeviceId;
        _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        final DateTime _tmpWhenStart;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToDateTime(_tmp);
        final DateTime _tmpWhenEnd;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        _result = new AdcSession(_tmpRemoteId,_tmpUserId,_tmpDeviceId,_tmpWhenStart,_tmpWhenEnd);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSessions() {
    // COUNT(lid) counts rows whose lid is not NULL; the 0 fallback covers a cursor with no row.
    final String _sql = "Select COUNT(lid) from session";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AdcSession[] getEndedSessions() {
    // LIKE '' has no wildcard, so it matches only empty text; ended sessions are those whose
    // whenEnd is non-empty. A NULL whenEnd makes the condition NULL, so that row appears neither
    // here nor in getOpenSessions.
    final String _sql = "Select * from session WHERE whenEnd NOT LIKE ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      final AdcSession[] _result = new AdcSession[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpDeviceId;
        _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        final DateTime _tmpWhenStart;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToDateTime(_tmp);
        final DateTime _tmpWhenEnd;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        final AdcSession _item;
        _item = new AdcSession(_tmpRemoteId,_tmpUserId,_tmpDeviceId,_tmpWhenStart,_tmpWhenEnd);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AdcSession[] getOpenSessions() {
    // Open sessions are those whose whenEnd is stored as empty text, which is the complement of
    // getEndedSessions except for NULL values.
    final String _sql = "Select * from session WHERE whenEnd LIKE ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      // The rows are mapped exactly as in getEndedSessions; only the WHERE filter differs.
      final AdcSession[] _result = new AdcSession[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpDeviceId;
        _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        final DateTime _tmpWhenStart;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToDateTime(_tmp);
        final DateTime _tmpWhenEnd;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        final AdcSession _item;
        _item = new AdcSession(_tmpRemoteId,_tmpUserId,_tmpDeviceId,_tmpWhenStart,_tmpWhenEnd);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final long... id) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Removes rows by raw local ids rather than by entity, with one placeholder per id, for
    // example IN(?,?) for two ids.
    _stringBuilder.append("DELETE from session WHERE lid IN(");
    final int _inputSize = id.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled from this call's SQL instead of a shared holder, and it is bound
    // before beginTransaction; only its execution runs inside the transaction.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : id) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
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
