/*
 * Room data access for the reminder table. insert writes reminders through an adapter that maps
 * each field to a column, turning dates, times, day flags and lastChange into strings with
 * AdcTypeConverters, and the read methods reverse those conversions when building AdcReminder
 * objects. Writes run inside transactions on the shared RoomDatabase. Reads use pooled
 * RoomSQLiteQuery objects that are released together with their cursor in finally. clearTable
 * reuses one shared DELETE statement, and every method first asserts it is not inside a suspending
 * transaction.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.adl.core.engine.model.db.AdcTypeConverters;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class AdcDaoReminder_Impl implements AdcDaoReminder {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor; its bind fills the thirteen placeholders of the INSERT in the
   * order of its column list.
   */
  private final EntityInsertionAdapter<AdcReminder> __insertionAdapterOfAdcReminder;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AdcDaoReminder_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcReminder = new EntityInsertionAdapter<AdcReminder>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id of a reminder not yet stored; the unique index on
        // rid makes OR REPLACE swap an older copy of the same remote reminder for the new one.
        return "INSERT OR REPLACE INTO `reminder` (`id`,`rid`,`uid`,`title`,`beginDate`,`endDate`,`daysOfWeek`,`times`,`dateInt`,`locked`,`archived`,`lastChange`,`sent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcReminder value) {
        // A local id of 0 turns into NULL through nullif in the SQL, so SQLite assigns the id of a
        // new reminder; a nonzero id is written as given.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.rid);
        stmt.bindLong(3, value.uid);
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        final String _tmp = AdcTypeConverters.toStringFromLocalDate(value.getBeginDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = AdcTypeConverters.toStringFromLocalDate(value.getEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = AdcTypeConverters.toStringFromBooleans(value.getDaysOfWeek());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        // times is checked for null here rather than in the converter, so a reminder without times
        // stores NULL in that column; getActive makes the same check when reading.
        final String _tmp_3 = value.getTimes() == null ? null : AdcTypeConverters.toStringFromLocalTimes(value.getTimes());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        // dateInt is stored as is, and the booleans that follow are stored as 1 or 0; getActive
        // selects on archived=0.
        stmt.bindLong(9, value.getDateInt());
        final int _tmp_4 = value.isLocked() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        final int _tmp_5 = value.isArchived() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        final String _tmp_6 = AdcTypeConverters.toStringFromDateTime(value.getLastChange());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
        final int _tmp_7 = value.isSent() ? 1 : 0;
        stmt.bindLong(13, _tmp_7);
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reminder";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final AdcReminder... reminders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row ids in the order of the given reminders. A failure part way through skips
      // setTransactionSuccessful, so none of the batch is committed.
      long[] _result = __insertionAdapterOfAdcReminder.insertAndReturnIdsArray(reminders);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so later calls can reuse it.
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
  public int countReminders() {
    final String _sql = "Select COUNT(id) from reminder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT returns one row even for an empty table, where that row holds 0, so the fallback
      // branch only covers a cursor with no rows at all.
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
  public DateTime getLastChanged() {
    // Ordering is on the stored lastChange strings; LIMIT 1 keeps the first row after descending
    // order, and an empty table gives no row, hence null.
    final String _sql = "SELECT lastChange from reminder ORDER BY lastChange DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DateTime _result;
      if(_cursor.moveToFirst()) {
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
  public AdcReminder[] getActive() {
    final String _sql = "Select * from reminder WHERE archived=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "daysOfWeek");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
      final int _cursorIndexOfDateInt = CursorUtil.getColumnIndexOrThrow(_cursor, "dateInt");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The array is sized from the row count first, so a result with no active reminders is an
      // empty array.
      final AdcReminder[] _result = new AdcReminder[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AdcReminder _item;
        final long _tmpRid;
        _tmpRid = _cursor.getLong(_cursorIndexOfRid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final LocalDate _tmpBeginDate;
        // Columns are read by the indexes looked up above by name, so the column order of the
        // table does not matter; each string is converted back with the inverse of the converter
        // used in bind.
        _tmpBeginDate = AdcTypeConverters.fromStringToLocalDate(_cursor.getString(_cursorIndexOfBeginDate));
        final LocalDate _tmpEndDate;
        _tmpEndDate = AdcTypeConverters.fromStringToLocalDate(_cursor.getString(_cursorIndexOfEndDate));
        final boolean[] _tmpDaysOfWeek;
        _tmpDaysOfWeek = AdcTypeConverters.fromStringToBooleans(_cursor.getString(_cursorIndexOfDaysOfWeek));
        final LocalTime[] _tmpTimes;
        final String _tmp = _cursor.getString(_cursorIndexOfTimes);
        // A NULL times column gives a null array without calling the converter.
        _tmpTimes = _tmp == null ? null : AdcTypeConverters.fromStringToLocalTimes(_tmp);
        final int _tmpDateInt;
        _tmpDateInt = _cursor.getInt(_cursorIndexOfDateInt);
        final boolean _tmpLocked;
        // Any nonzero stored integer reads as true, matching the 1 or 0 written by bind.
        _tmpLocked = _cursor.getInt(_cursorIndexOfLocked) != 0;
        final boolean _tmpArchived;
        _tmpArchived = _cursor.getInt(_cursorIndexOfArchived) != 0;
        final DateTime _tmpLastChange;
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_cursor.getString(_cursorIndexOfLastChange));
        // Argument order is rid, uid, title, begin and end date, days of week, times, dateInt,
        // locked, archived, lastChange.
        _item = new AdcReminder(_tmpRid,_tmpUid,_tmpTitle,_tmpBeginDate,_tmpEndDate,_tmpDaysOfWeek,_tmpTimes,_tmpDateInt,_tmpLocked,_tmpArchived,_tmpLastChange);
        // id and sent are not constructor arguments, so they are set after construction.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setSent(_cursor.getInt(_cursorIndexOfSent) != 0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
