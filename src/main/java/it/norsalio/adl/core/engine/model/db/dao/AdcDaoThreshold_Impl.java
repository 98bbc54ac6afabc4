/*
 * Stores AdcThreshold objects in the SQLite table threshold through Room, mapping each object to
 * twelve columns and back again. The constructor builds the write paths once: three entity
 * adapters for insert, delete and update, and two shared DELETE statements. The read methods
 * compile a query on every call and rebuild each object column by column. The sent column links
 * several methods: getUnsent reads rows with sent=0, setSent sets the flag to 1 for the given ids,
 * and clearSent deletes every row whose flag is 1. Each write runs in its own transaction on the
 * shared RoomDatabase, and each read closes its cursor and releases its query in a finally block.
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
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;

import org.joda.time.DateTime;

public final class AdcDaoThreshold_Impl implements AdcDaoThreshold {
  /**
   * Shared database that every adapter and statement below is bound to. It also opens, marks and
   * ends the transactions that each write method runs in.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole AdcThreshold rows. It is used only by insert(AdcThreshold...).
   */
  private final EntityInsertionAdapter<AdcThreshold> __insertionAdapterOfAdcThreshold;

  /**
   * Deletes rows by id alone. It is used only by delete(AdcThreshold).
   */
  private final EntityDeletionOrUpdateAdapter<AdcThreshold> __deletionAdapterOfAdcThreshold;

  /**
   * Rewrites every column of the row whose id matches the entity. It is used only by update.
   */
  private final EntityDeletionOrUpdateAdapter<AdcThreshold> __updateAdapterOfAdcThreshold;

  /**
   * A single compiled statement reused across calls through acquire and release. Each clearSent
   * call borrows it and then hands it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearSent;

  /**
   * Reusable statement that empties the table. It follows the same acquire/release cycle as the
   * one above.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AdcDaoThreshold_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcThreshold = new EntityInsertionAdapter<AdcThreshold>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity that has no id yet is not
        // written with the literal id 0. OR REPLACE means a row that conflicts on a unique key is
        // replaced rather than causing the insert to fail.
        return "INSERT OR REPLACE INTO `threshold` (`id`,`thid`,`uid`,`type`,`unit`,`archived`,`notifyMin`,`notifyMax`,`alertMin`,`alertMax`,`lastChange`,`sent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcThreshold value) {
        // The twelve bind positions follow the column order in the INSERT text. Reordering either
        // side without the other puts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.thid);
        stmt.bindLong(3, value.uid);
        // The enum is stored as its text key. A null key is written as SQL NULL, because
        // bindString cannot take null.
        final String _tmp = AdcMeasure.Type.toKey(value.type);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = AdcMeasure.Unit.toKey(value.unit);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // Booleans are stored as 1 or 0. The read methods treat any nonzero value as true.
        final int _tmp_2 = value.isArchived() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        // The four limit fields are kept as text exactly as the entity holds them. A null limit
        // becomes a NULL column.
        if (value.notifyMin == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.notifyMin);
        }
        if (value.notifyMax == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.notifyMax);
        }
        if (value.alertMin == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.alertMin);
        }
        if (value.alertMax == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.alertMax);
        }
        // The DateTime is stored as the string that AdcTypeConverters produces. The read paths
        // turn it back with fromStringToDateTime, so those two converters must stay inverses of
        // each other.
        final String _tmp_3 = AdcTypeConverters.toStringFromDateTime(value.getLastChange());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        final int _tmp_4 = value.isSent() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
      }
    };
    this.__deletionAdapterOfAdcThreshold = new EntityDeletionOrUpdateAdapter<AdcThreshold>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row. Every other field of the passed entity is ignored.
        return "DELETE FROM `threshold` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcThreshold value) {
        // The entity's id is the only value bound. An entity whose id matches no row deletes
        // nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAdcThreshold = new EntityDeletionOrUpdateAdapter<AdcThreshold>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement. It does not replace or skip
        // the row.
        return "UPDATE OR ABORT `threshold` SET `id` = ?,`thid` = ?,`uid` = ?,`type` = ?,`unit` = ?,`archived` = ?,`notifyMin` = ?,`notifyMax` = ?,`alertMin` = ?,`alertMax` = ?,`lastChange` = ?,`sent` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcThreshold value) {
        // Positions 1 to 12 mirror the insert binding exactly. Here the id is bound as is, with no
        // nullif, so an id of 0 updates only a row whose id is 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.thid);
        stmt.bindLong(3, value.uid);
        final String _tmp = AdcMeasure.Type.toKey(value.type);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = AdcMeasure.Unit.toKey(value.unit);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final int _tmp_2 = value.isArchived() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.notifyMin == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.notifyMin);
        }
        if (value.notifyMax == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.notifyMax);
        }
        if (value.alertMin == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.alertMin);
        }
        if (value.alertMax == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.alertMax);
        }
        final String _tmp_3 = AdcTypeConverters.toStringFromDateTime(value.getLastChange());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        final int _tmp_4 = value.isSent() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        // The 13th parameter is the WHERE id. It carries the same value as position 1, so an
        // update never changes a row's id.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfClearSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows already flagged as sent. Rows with sent=0 stay in the table.
        final String _query = "DELETE from threshold WHERE sent=1";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM threshold";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final AdcThreshold... things) {
    // Room check that fails fast if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input entity, in the same order as the arguments. Because of OR
      // REPLACE, a replaced row also yields an id.
      long[] _result = __insertionAdapterOfAdcThreshold.insertAndReturnIdsArray(things);
      // Without this mark, endTransaction rolls back every insert from this call.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AdcThreshold thing) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the id-based DELETE once for the given entity.
      __deletionAdapterOfAdcThreshold.handle(thing);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AdcThreshold... things) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per entity inside the single transaction. If any entity fails, the
      // exception skips setTransactionSuccessful and every update in the batch rolls back.
      __updateAdapterOfAdcThreshold.handleMultiple(things);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSent() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins. It is released only after
    // the transaction ends, so it is returned even when the delete throws.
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
      // Same acquire, execute, release order as clearSent, but with no WHERE clause, so every row
      // is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public int countThresholds() {
    // COUNT(id) counts rows whose id is not NULL.
    final String _sql = "Select COUNT(id) from threshold";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query yields a single row. The 0 branch is used only if the cursor comes back
      // empty.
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
  public AdcThreshold getThreshold(final long id) {
    final String _sql = "Select * from threshold where id=?";
    // One argument slot is reserved for the id bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name and throws if that column is missing. This ties the
      // mapping to the column names rather than to their positions.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfThid = CursorUtil.getColumnIndexOrThrow(_cursor, "thid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfNotifyMin = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyMin");
      final int _cursorIndexOfNotifyMax = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyMax");
      final int _cursorIndexOfAlertMin = CursorUtil.getColumnIndexOrThrow(_cursor, "alertMin");
      final int _cursorIndexOfAlertMax = CursorUtil.getColumnIndexOrThrow(_cursor, "alertMax");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final AdcThreshold _result;
      // Only the first matching row is read. When nothing matches, the method returns null rather
      // than throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpThid;
        _tmpThid = _cursor.getLong(_cursorIndexOfThid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final AdcMeasure.Type _tmpType;
        // The stored text key is turned back into the enum. This is the reverse of the toKey call
        // in the insert binding.
        _tmpType = AdcMeasure.Type.fromKey(_cursor.getString(_cursorIndexOfType));
        final AdcMeasure.Unit _tmpUnit;
        _tmpUnit = AdcMeasure.Unit.fromKey(_cursor.getString(_cursorIndexOfUnit));
        final boolean _tmpArchived;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp != 0;
        final String _tmpNotifyMin;
        _tmpNotifyMin = _cursor.getString(_cursorIndexOfNotifyMin);
        final String _tmpNotifyMax;
        _tmpNotifyMax = _cursor.getString(_cursorIndexOfNotifyMax);
        final String _tmpAlertMin;
        _tmpAlertMin = _cursor.getString(_cursorIndexOfAlertMin);
        final String _tmpAlertMax;
        _tmpAlertMax = _cursor.getString(_cursorIndexOfAlertMax);
        final DateTime _tmpLastChange;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastChange);
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        // The constructor takes ten column values. The id and the sent flag are not among them, so
        // they are applied with setters right after.
        _result = new AdcThreshold(_tmpThid,_tmpUid,_tmpType,_tmpUnit,_tmpArchived,_tmpNotifyMin,_tmpNotifyMax,_tmpAlertMin,_tmpAlertMax,_tmpLastChange);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final boolean _tmpSent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_2 != 0;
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
  public AdcThreshold[] getUnsent() {
    // The query has no ORDER BY, so the order of the returned array follows whatever order SQLite
    // yields.
    final String _sql = "Select * from threshold where sent=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfThid = CursorUtil.getColumnIndexOrThrow(_cursor, "thid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfNotifyMin = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyMin");
      final int _cursorIndexOfNotifyMax = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyMax");
      final int _cursorIndexOfAlertMin = CursorUtil.getColumnIndexOrThrow(_cursor, "alertMin");
      final int _cursorIndexOfAlertMax = CursorUtil.getColumnIndexOrThrow(_cursor, "alertMax");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The array is sized to the row count before the loop fills it. An empty result therefore
      // gives a zero-length array, never null.
      final AdcThreshold[] _result = new AdcThreshold[_cursor.getCount()];
      int _index = 0;
      // moveToNext starts before the first row, so the loop visits every row exactly once. For
      // example, two rows fill slots 0 and 1.
      while(_cursor.moveToNext()) {
        final AdcThreshold _item;
        final long _tmpThid;
        _tmpThid = _cursor.getLong(_cursorIndexOfThid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final AdcMeasure.Type _tmpType;
        _tmpType = AdcMeasure.Type.fromKey(_cursor.getString(_cursorIndexOfType));
        final AdcMeasure.Unit _tmpUnit;
        _tmpUnit = AdcMeasure.Unit.fromKey(_cursor.getString(_cursorIndexOfUnit));
        final boolean _tmpArchived;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp != 0;
        final String _tmpNotifyMin;
        _tmpNotifyMin = _cursor.getString(_cursorIndexOfNotifyMin);
        final String _tmpNotifyMax;
        _tmpNotifyMax = _cursor.getString(_cursorIndexOfNotifyMax);
        final String _tmpAlertMin;
        _tmpAlertMin = _cursor.getString(_cursorIndexOfAlertMin);
        final String _tmpAlertMax;
        _tmpAlertMax = _cursor.getString(_cursorIndexOfAlertMax);
        final DateTime _tmpLastChange;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastChange);
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        // Built the same way as in getThreshold: the ten constructor values first, then setId and
        // setSent.
        _item = new AdcThreshold(_tmpThid,_tmpUid,_tmpType,_tmpUnit,_tmpArchived,_tmpNotifyMin,_tmpNotifyMax,_tmpAlertMin,_tmpAlertMax,_tmpLastChange);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpSent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_2 != 0;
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
  public AdcThreshold[] getActive() {
    // Active means archived=0. The sent flag plays no part in this filter.
    final String _sql = "Select * from threshold WHERE archived=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfThid = CursorUtil.getColumnIndexOrThrow(_cursor, "thid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfNotifyMin = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyMin");
      final int _cursorIndexOfNotifyMax = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyMax");
      final int _cursorIndexOfAlertMin = CursorUtil.getColumnIndexOrThrow(_cursor, "alertMin");
      final int _cursorIndexOfAlertMax = CursorUtil.getColumnIndexOrThrow(_cursor, "alertMax");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChange");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // Same sizing and fill pattern as getUnsent. A table with no unarchived rows yields an empty
      // array.
      final AdcThreshold[] _result = new AdcThreshold[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AdcThreshold _item;
        final long _tmpThid;
        _tmpThid = _cursor.getLong(_cursorIndexOfThid);
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        final AdcMeasure.Type _tmpType;
        _tmpType = AdcMeasure.Type.fromKey(_cursor.getString(_cursorIndexOfType));
        final AdcMeasure.Unit _tmpUnit;
        _tmpUnit = AdcMeasure.Unit.fromKey(_cursor.getString(_cursorIndexOfUnit));
        final boolean _tmpArchived;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp != 0;
        final String _tmpNotifyMin;
        _tmpNotifyMin = _cursor.getString(_cursorIndexOfNotifyMin);
        final String _tmpNotifyMax;
        _tmpNotifyMax = _cursor.getString(_cursorIndexOfNotifyMax);
        final String _tmpAlertMin;
        _tmpAlertMin = _cursor.getString(_cursorIndexOfAlertMin);
        final String _tmpAlertMax;
        _tmpAlertMax = _cursor.getString(_cursorIndexOfAlertMax);
        final DateTime _tmpLastChange;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastChange);
        _tmpLastChange = AdcTypeConverters.fromStringToDateTime(_tmp_1);
        _item = new AdcThreshold(_tmpThid,_tmpUid,_tmpType,_tmpUnit,_tmpArchived,_tmpNotifyMin,_tmpNotifyMax,_tmpAlertMin,_tmpAlertMax,_tmpLastChange);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpSent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_2 != 0;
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
    // SQLite sorts the stored lastChange values, which are the converter's strings, in descending
    // order and keeps the top one.
    final String _sql = "SELECT lastChange from threshold ORDER BY lastChange DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DateTime _result;
      // Only column 0 is read, because the query selects a single column.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = AdcTypeConverters.fromStringToDateTime(_tmp);
      } else {
        // An empty table gives null rather than a default time.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void setSent(final long... ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder is added per id. For example, ids {4, 9} produce "IN (?,?)", with 4 bound at
    // index 1 and 9 at index 2.
    _stringBuilder.append("UPDATE threshold SET sent=1 WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before the transaction begins. Only its execution runs
    // inside the transaction.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Ids that match no row are simply not updated, and no error is raised for them.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long... ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds the same IN list as setSent, one placeholder per id, but removes the matching rows
    // instead of flagging them.
    _stringBuilder.append("DELETE from threshold WHERE id IN(");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // All listed ids are deleted by one statement inside one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
