/*
 * Implements AdcDaoGoal on top of a Room database, moving AdcGoal objects to and from the goal
 * table. Writes go through adapters and shared statements built once in the constructor. Each
 * write runs in its own transaction: setTransactionSuccessful commits it, and endTransaction rolls
 * it back if a step threw first. Reads run a query through DBUtil, find each column by name, and
 * rebuild every goal by turning enum keys, 0/1 flags and date strings back into objects, then
 * setting id and sent after construction. The sent flag links the calls: getUnsent selects rows
 * with sent=0, setSent marks chosen ids with 1, and clearSent deletes the rows marked 1.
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
import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdcDaoGoal_Impl implements AdcDaoGoal {
  // Database that every adapter and statement below is bound to; each public method opens and
  // closes its own transaction or cursor on it.
  private final RoomDatabase __db;

  // Built once and reused by insert; it binds all thirteen goal columns in the order named in its
  // INSERT text.
  private final EntityInsertionAdapter<AdcGoal> __insertionAdapterOfAdcGoal;

  // Used by delete(AdcGoal); it matches only on id, so the other fields of the passed goal play no
  // part.
  private final EntityDeletionOrUpdateAdapter<AdcGoal> __deletionAdapterOfAdcGoal;

  // Used by update; it rewrites every column of the row whose id equals the goal's id.
  private final EntityDeletionOrUpdateAdapter<AdcGoal> __updateAdapterOfAdcGoal;

  // Shared statements with fixed SQL. Callers acquire one and release it in a finally block, so
  // later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClearSent;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // Creates each adapter and shared statement once; their SQL never varies, so they serve every
  // call on this object.
  public AdcDaoGoal_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcGoal = new EntityInsertionAdapter<AdcGoal>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a conflicting row be replaced instead of failing the insert. nullif
        // turns an id of 0 into NULL, so a goal whose id is still 0 is not stored with id 0.
        return "INSERT OR REPLACE INTO `goal` (`id`,`goid`,`uid`,`type`,`unit`,`archived`,`whenStart`,`whenEnd`,`valueStart`,`valueEnd`,`percentage`,`lastChange`,`sent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcGoal value) {
        // Placeholder numbers follow the column list above, from 1 for id to 13 for sent.
        // Reordering the columns means renumbering every bind here and in the update adapter.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.goid);
        stmt.bindLong(3, value.uid);
        final String _tmp;
        // Enum fields are stored as their string keys. When toKey gives null the column is bound
        // as SQL NULL, and the readers turn the key back with fromKey.
        _tmp = AdcMeasure.Type.toKey(value.type);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = AdcMeasure.Unit.toKey(value.unit);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0; the readers treat any non-zero value as true.
        _tmp_2 = value.isArchived() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final String _tmp_3;
        // Start and end dates are stored as strings from AdcTypeConverters, and as NULL when the
        // converter returns null; lastChange is handled the same way further down.
        _tmp_3 = AdcTypeConverters.toStringFromLocalDate(value.getWhenStart());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = AdcTypeConverters.toStringFromLocalDate(value.getWhenEnd());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        // valueStart and valueEnd are stored as the getters' strings with no conversion, and as
        // NULL when absent.
        if (value.getValueStart() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getValueStart());
        }
        if (value.getValueEnd() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getValueEnd());
        }
        stmt.bindDouble(11, value.getPercentage());
        final String _tmp_5;
        _tmp_5 = AdcTypeConverters.toStringFromDateTime(value.getLastChange());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.isSent() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
      }
    };
    this.__deletionAdapterOfAdcGoal = new EntityDeletionOrUpdateAdapter<AdcGoal>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row is removed; a goal whose id matches no row deletes
        // nothing.
        return "DELETE FROM `goal` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcGoal value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAdcGoal = new EntityDeletionOrUpdateAdapter<AdcGoal>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement with an error. The id column
        // is set to the same value it is matched on, so an update never changes a goal's id.
        return "UPDATE OR ABORT `goal` SET `id` = ?,`goid` = ?,`uid` = ?,`type` = ?,`unit` = ?,`archived` = ?,`whenStart` = ?,`whenEnd` = ?,`valueStart` = ?,`valueEnd` = ?,`percentage` = ?,`lastChange` = ?,`sent` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcGoal value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.goid);
        stmt.bindLong(3, value.uid);
        final String _tmp;
        _tmp = AdcMeasure.Type.toKey(value.type);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = AdcMeasure.Unit.toKey(value.unit);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isArchived() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final String _tmp_3;
        _tmp_3 = AdcTypeConverters.toStringFromLocalDate(value.getWhenStart());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = AdcTypeConverters.toStringFromLocalDate(value.getWhenEnd());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        if (value.getValueStart() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getValueStart());
        }
        if (value.getValueEnd() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getValueEnd());
        }
        stmt.bindDouble(11, value.getPercentage());
        final String _tmp_5;
        _tmp_5 = AdcTypeConverters.toStringFromDateTime(value.getLastChange());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.isSent() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        // The fourteenth placeholder is the WHERE id, and it takes the same getId value as
        // placeholder 1.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfClearSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every goal already flagged as sent, leaving the unsent ones for a later
        // getUnsent.
        final String _query = "DELETE from goal WHERE sent=1";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole goal table.
        final String _query = "DELETE FROM goal";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(AdcGoal... goals) {
    // Room guard run before any database work, here and in every other method.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per goal, in argument order, and an empty argument list gives an empty
      // array. If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
      // back every goal of this call.
      long[] _result = __insertionAdapterOfAdcGoal.insertAndReturnIdsArray(goals);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AdcGoal goal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is dropped, so deleting a goal that is not
      // in the table passes silently.
      __deletionAdapterOfAdcGoal.handle(goal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AdcGoal... goals) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each goal is updated by its own id inside one transaction, so an aborting conflict on any
      // of them rolls back the whole call.
      __updateAdapterOfAdcGoal.handleMultiple(goals);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSent() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is handed back even when the delete throws.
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
  public int countGoals() {
    // COUNT without GROUP BY always yields one row, so the 0 fallback below is only a guard. Rows
    // with a NULL id are not counted.
    final String _sql = "Select COUNT(id) from goal";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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
  public AdcGoal getGoal(long _id) {
    // At most one goal is returned. Only the first row is read, and null means no goal has that
    // id.
    final String _sql = "Select * from goal where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, _id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than position and a missing column throws, so the order
      // of the select list does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGoid = CursorUtil.getColumnIndexOrThrow(_cursor, "goid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      final int _cursorIndexOfValueStart = CursorUtil.getColumnIndexOrThrow(_cursor, "valueStart");
      final int _cursorIndexOfValueEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "valueEnd");
      final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final AdcGoal _result;
      if(_cursor.moveToFirst()) {
        final long _tmpGoid;
        _tmpGoid = _cursor.getLong(_cursorIndexOfGoid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final AdcMeasure.Type _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_1);
        final boolean _tmpArchived;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp_2 != 0;
        final LocalDate _tmpWhenStart;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToLocalDate(_tmp_3);
        final LocalDate _tmpWhenEnd;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToLocalDate(_tmp_4);
        final String _tmpValueStart;
        _tmpValueStart = _cursor.getString(_cursorIndexOfValueStart);
        final String _tmpValueEnd;
        _tmpValueEnd = _cursor.getString(_cursorIndexOfValueEnd);
        final double _tmpPercentage;
        _tmpPercentage = _cursor.getDouble(_cursorIndexOfPercentage);
        final DateTime _tmpLastChange;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfLastChange);
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_tmp_5);
        // The constructor takes eleven fields. id and sent are not among its arguments, so they
        // are set through setters right after.
        _result = new AdcGoal(_tmpGoid,_tmpUid,_tmpType,_tmpUnit,_tmpArchived,_tmpWhenStart,_tmpWhenEnd,_tmpValueStart,_tmpValueEnd,_tmpPercentage,_tmpLastChange);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _result.setSent(_tmpSent);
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
  public AdcGoal[] getUnsent() {
    // The starting point of the send cycle: goals not yet flagged, which a caller can later mark
    // by id with setSent and then remove with clearSent.
    final String _sql = "Select * from goal WHERE sent=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGoid = CursorUtil.getColumnIndexOrThrow(_cursor, "goid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      final int _cursorIndexOfValueStart = CursorUtil.getColumnIndexOrThrow(_cursor, "valueStart");
      final int _cursorIndexOfValueEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "valueEnd");
      final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The array is sized from getCount up front and filled in cursor order. With no matching
      // rows the result is an empty array, not null.
      final AdcGoal[] _result = new AdcGoal[_cursor.getCount()];
      int _index = 0;
      // Same row mapping as getGoal and getActive, so a change to the column set must be made in
      // all three readers and in both bind methods.
      while(_cursor.moveToNext()) {
        final AdcGoal _item;
        final long _tmpGoid;
        _tmpGoid = _cursor.getLong(_cursorIndexOfGoid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final AdcMeasure.Type _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_1);
        final boolean _tmpArchived;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp_2 != 0;
        final LocalDate _tmpWhenStart;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToLocalDate(_tmp_3);
        final LocalDate _tmpWhenEnd;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToLocalDate(_tmp_4);
        final String _tmpValueStart;
        _tmpValueStart = _cursor.getString(_cursorIndexOfValueStart);
        final String _tmpValueEnd;
        _tmpValueEnd = _cursor.getString(_cursorIndexOfValueEnd);
        final double _tmpPercentage;
        _tmpPercentage = _cursor.getDouble(_cursorIndexOfPercentage);
        final DateTime _tmpLastChange;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfLastChange);
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_tmp_5);
        _item = new AdcGoal(_tmpGoid,_tmpUid,_tmpType,_tmpUnit,_tmpArchived,_tmpWhenStart,_tmpWhenEnd,_tmpValueStart,_tmpValueEnd,_tmpPercentage,_tmpLastChange);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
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
  public AdcGoal[] getActive() {
    // Active means archived=0. Archived goals stay in the table but are skipped here, with the
    // same mapping and empty-array result as getUnsent.
    final String _sql = "Select * from goal WHERE archived=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGoid = CursorUtil.getColumnIndexOrThrow(_cursor, "goid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfWhenStart = CursorUtil.getColumnIndexOrThrow(_cursor, "whenStart");
      final int _cursorIndexOfWhenEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "whenEnd");
      final int _cursorIndexOfValueStart = CursorUtil.getColumnIndexOrThrow(_cursor, "valueStart");
      final int _cursorIndexOfValueEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "valueEnd");
      final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final AdcGoal[] _result = new AdcGoal[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AdcGoal _item;
        final long _tmpGoid;
        _tmpGoid = _cursor.getLong(_cursorIndexOfGoid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final AdcMeasure.Type _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_1);
        final boolean _tmpArchived;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp_2 != 0;
        final LocalDate _tmpWhenStart;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfWhenStart);
        _tmpWhenStart = AdcTypeConverters.fromStringToLocalDate(_tmp_3);
        final LocalDate _tmpWhenEnd;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWhenEnd);
        _tmpWhenEnd = AdcTypeConverters.fromStringToLocalDate(_tmp_4);
        final String _tmpValueStart;
        _tmpValueStart = _cursor.getString(_cursorIndexOfValueStart);
        final String _tmpValueEnd;
        _tmpValueEnd = _cursor.getString(_cursorIndexOfValueEnd);
        final double _tmpPercentage;
        _tmpPercentage = _cursor.getDouble(_cursorIndexOfPercentage);
        final DateTime _tmpLastChange;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfLastChange);
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_tmp_5);
        _item = new AdcGoal(_tmpGoid,_tmpUid,_tmpType,_tmpUnit,_tmpArchived,_tmpWhenStart,_tmpWhenEnd,_tmpValueStart,_tmpValueEnd,_tmpPercentage,_tmpLastChange);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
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
  public DateTime getLastChanged() {
    // The newest change is picked by sorting the stored lastChange strings in descending order and
    // keeping the first row.
    final String _sql = "SELECT lastChange from goal ORDER BY lastChange DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DateTime _result;
      // An empty table gives null rather than a default time.
      if (_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = AdcTypeConverters.fromStringToDateTime(_tmp);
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
  public void setSent(long... id) {
    __db.assertNotSuspendingTransaction();
    // Builds the IN list at call time with one placeholder per id. For ids 4, 7 and 9 the text
    // ends in IN (?,?,?), and 4, 7 and 9 are bound to positions 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE goal SET sent=1 WHERE id IN (");
    final int _inputSize = id.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call rather than shared, because the SQL text changes with the number of
    // ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : id) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // All listed rows are flagged in a single statement, and ids that have no row simply match
    // nothing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long... id) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Uses the same placeholder scheme as setSent, but removes the listed rows whatever their sent
    // flag.
    _stringBuilder.append("DELETE from goal WHERE id IN(");
    final int _inputSize = id.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : id) {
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
