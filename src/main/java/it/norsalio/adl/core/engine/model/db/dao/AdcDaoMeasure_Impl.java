/*
 * Stores and reads rows of the `measure` table through a Room database, converting each row to and
 * from an AdcMeasure. Writes go through three entity adapters (insert, update, delete) or through
 * prepared statements. Each write runs inside its own transaction on the shared database, so a
 * failure part way through rolls back the whole call. Reads acquire a pooled query and walk a
 * cursor, mapping each row by column name and setting the sent flag and id after construction;
 * they then close the cursor and release the query. Rows with a session id make up the continuous
 * set and rows with a NULL session id the single set, and the sent column splits each set into
 * rows still to send and rows already marked by setSent.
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

import java.util.EnumMap;

import org.joda.time.DateTime;

public final class AdcDaoMeasure_Impl implements AdcDaoMeasure {
  /**
   * Database behind every statement, query and transaction in this class; all writes begin, commit
   * or roll back their transactions on this one object.
   */
  private final RoomDatabase __db;

  /**
   * Batch insert adapter whose statement binds twelve values per measure, in the same order as the
   * column list in its INSERT text.
   */
  private final EntityInsertionAdapter<AdcMeasure> __insertionAdapterOfAdcMeasure;

  /**
   * Deletes a single row matched by id alone; every other field of the measure passed in is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<AdcMeasure> __deletionAdapterOfAdcMeasure;

  /**
   * Rewrites every column of the row whose id equals the measure's id; the id is bound both as a
   * new value and as the key, so it never changes.
   */
  private final EntityDeletionOrUpdateAdapter<AdcMeasure> __updateAdapterOfAdcMeasure;

  /**
   * The prepared statements below are handed out by acquire and given back by release, so each
   * method returns its statement in a finally block, even when the SQL throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOutOfSessionMeasures;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionMeasuresSid;

  private final SharedSQLiteStatement __preparedStmtOfClearSentSessionMeasures;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  /**
   * Builds every adapter and shared statement against the one database passed in; each createQuery
   * only supplies SQL text, which Room compiles when the statement is first acquired.
   */
  public AdcDaoMeasure_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcMeasure = new EntityInsertionAdapter<AdcMeasure>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a new measure with id 0 is stored without an
        // explicit key for the database to assign. Any other id, say 42, is stored as given, and a
        // constraint clash makes OR ABORT throw.
        return "INSERT OR ABORT INTO `measure` (`sent`,`id`,`sid`,`uid`,`when`,`type`,`unit`,`codec`,`did`,`value`,`threshold`,`measureMetadata`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcMeasure value) {
        // The boolean sent flag is written as 1 or 0, which is exactly what the sent=0 and sent=1
        // filters in the queries below test.
        stmt.bindLong(1, value.isSent() ? 1L : 0L);
        stmt.bindLong(2, value.getId());
        // sessionId is a boxed Long. A null is stored as NULL and puts the row in the single set,
        // while any value, including 0, puts it in the continuous set that the `sid NOT NULL`
        // queries read.
        if (value.sessionId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.sessionId);
        }
        // userId is a primitive long, so it is always bound as a number and never as NULL.
        stmt.bindLong(4, value.userId);
        // The time is stored as text produced by the shared converter; every filter and sort on
        // `when` in this class compares these strings, not real timestamps.
        final String _tmp = AdcTypeConverters.toStringFromDateTime(value.when);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Type, unit and codec are each stored as their string key; a null key is bound as NULL,
        // and reads turn the keys back with the matching fromKey.
        final String _tmp_1 = AdcMeasure.Type.toKey(value.type);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = AdcMeasure.Unit.toKey(value.unit);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3 = AdcMeasure.Codec.toKey(value.codec);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        // did is nullable on both sides, so a null stays NULL rather than becoming 0.
        if (value.did == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.did);
        }
        if (value.value == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.value);
        }
        // Threshold and metadata are serialized to text by the shared converters and parsed back
        // by their counterparts when rows are read.
        final String _tmp_4 = AdcTypeConverters.toStringFromThreshold(value.threshold);
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5 = AdcTypeConverters.toStringFromEnumMap(value.measureMetadata);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
      }
    };
    // Used by delete(AdcMeasure); its single placeholder takes the measure's id.
    this.__deletionAdapterOfAdcMeasure = new EntityDeletionOrUpdateAdapter<AdcMeasure>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `measure` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcMeasure value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAdcMeasure = new EntityDeletionOrUpdateAdapter<AdcMeasure>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and stop this statement; update then leaves
        // its transaction without marking it successful, so earlier rows of the same batch roll
        // back too.
        return "UPDATE OR ABORT `measure` SET `sent` = ?,`id` = ?,`sid` = ?,`uid` = ?,`when` = ?,`type` = ?,`unit` = ?,`codec` = ?,`did` = ?,`value` = ?,`threshold` = ?,`measureMetadata` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcMeasure value) {
        stmt.bindLong(1, value.isSent() ? 1L : 0L);
        // Position 2 writes the id back unchanged, because position 13 selects the row by that
        // same value.
        stmt.bindLong(2, value.getId());
        if (value.sessionId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.sessionId);
        }
        stmt.bindLong(4, value.userId);
        final String _tmp = AdcTypeConverters.toStringFromDateTime(value.when);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = AdcMeasure.Type.toKey(value.type);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = AdcMeasure.Unit.toKey(value.unit);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3 = AdcMeasure.Codec.toKey(value.codec);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        if (value.did == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.did);
        }
        if (value.value == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.value);
        }
        final String _tmp_4 = AdcTypeConverters.toStringFromThreshold(value.threshold);
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5 = AdcTypeConverters.toStringFromEnumMap(value.measureMetadata);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        // WHERE key: only the row with this id is touched. A measure whose id matches no row
        // changes nothing and raises no error.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfDeleteOutOfSessionMeasures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // BETWEEN is inclusive and compares the stored text, so a row whose `when` string equals
        // from or to is kept. Only rows of session sid that fall outside that window are deleted,
        // and rows of other sessions are never touched.
        final String _query = "DELETE from measure WHERE sid = ? AND `when` NOT BETWEEN ? AND ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSessionMeasuresSid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new session id and the second the old one. Only rows of the
        // old session inside the inclusive window move, while rows outside it keep the old id.
        final String _query = "UPDATE measure SET sid = ? WHERE sid = ? AND `when` BETWEEN ? AND ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSentSessionMeasures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Drops the rows of one session that are already marked sent; unsent rows of that session
        // stay for a later send.
        final String _query = "DELETE from measure WHERE sid = ? AND sent=1";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No filter: every row of the table is removed, continuous and single, sent or not.
        final String _query = "DELETE FROM measure";
        return _query;
      }
    };
  }

  /**
   * Inserts all measures in one transaction. If any single insert aborts, the exception skips
   * setTransactionSuccessful and none of the batch remains. assertNotSuspendingTransaction fails
   * fast when called from a thread running a suspending Room transaction.
   */
  @Override
  public long[] insert(final AdcMeasure... measures) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The array holds the rowid SQLite reports for each insert, in argument order. The measures
      // passed in keep whatever id they had, so a caller that inserted with id 0 must take the
      // assigned key from this array.
      final long[] _result = __insertionAdapterOfAdcMeasure.insertAndReturnIdsArray(measures);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only when setTransactionSuccessful has run; after an exception it
      // rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row carrying this measure's id inside its own transaction; if no row has that id,
   * nothing happens.
   */
  @Override
  public void delete(final AdcMeasure measure) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAdcMeasure.handle(measure);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies every measure's full field set to its row in one transaction; a constraint failure on
   * any of them rolls back the rest.
   */
  @Override
  public void update(final AdcMeasure... measures) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAdcMeasure.handleMultiple(measures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds the session, then the two converted times, and runs the delete in its own transaction.
   * Parameter order matches the placeholder order of the SQL text.
   */
  @Override
  public void deleteOutOfSessionMeasures(final long sessionId, final DateTime from,
      final DateTime to) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOutOfSessionMeasures.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    // When the converter returns null, NULL is bound. By SQL three-valued logic that side of the
    // window is unknown, so only rows failing the other bound match and get deleted. For example,
    // with from null only rows after to are removed.
    final String _tmp = AdcTypeConverters.toStringFromDateTime(from);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    final String _tmp_1 = AdcTypeConverters.toStringFromDateTime(to);
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_1);
    }
    // The statement is bound before the transaction starts; releasing it in the finally block
    // returns it to the shared slot even when the delete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOutOfSessionMeasures.release(_stmt);
    }
  }

  /**
   * The method takes oldSid before newSid, but the SQL needs newSid first, which is why the
   * binding below is not in parameter order.
   */
  @Override
  public void updateSessionMeasuresSid(final long oldSid, final long newSid, final DateTime from,
      final DateTime to) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionMeasuresSid.acquire();
    int _argIndex = 1;
    // Bound to the SET placeholder, which comes before the WHERE placeholders; swapping this
    // binding with the next one would move rows of the wrong session.
    _stmt.bindLong(_argIndex, newSid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldSid);
    _argIndex = 3;
    // A null converter result binds NULL, and BETWEEN with a NULL bound is never true, so no row
    // is moved in that case.
    final String _tmp = AdcTypeConverters.toStringFromDateTime(from);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 4;
    final String _tmp_1 = AdcTypeConverters.toStringFromDateTime(to);
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_1);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSessionMeasuresSid.release(_stmt);
    }
  }

  /**
   * Removes the already-sent rows of one session in its own transaction, leaving that session's
   * unsent rows and all other sessions as they are.
   */
  @Override
  public void clearSentSessionMeasures(final long sid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSentSessionMeasures.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSentSessionMeasures.release(_stmt);
    }
  }

  /**
   * Empties the table in one transaction and returns the shared statement in the finally block.
   */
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

  /**
   * Counts every row that belongs to some session, whether or not it has been sent; single
   * measures are left out.
   */
  @Override
  public int countContinuous() {
    // `sid NOT NULL` is the postfix SQLite spelling of IS NOT NULL.
    final String _sql = "SELECT COUNT(id) FROM measure WHERE sid NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields exactly one row, so the zero branch only covers a cursor that returns
      // no row at all.
      if(_cursor.moveToFirst()) {
         _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back to its pool only after the cursor is closed, and it must not be
      // used after release.
      _statement.release();
    }
  }

  /**
   * Counts all rows, sent or not, of one session; a session with no rows yields 0.
   */
  @Override
  public int countContinuous(final long sid) {
    final String _sql = "SELECT COUNT(id) FROM measure WHERE sid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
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

  /**
   * Returns up to 150 session rows, sent and unsent. With no ORDER BY, SQLite decides which 150
   * come back when more exist.
   */
  @Override
  public AdcMeasure[] getContinuous() {
    final String _sql = "Select * from measure where sid NOT NULL LIMIT 150";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the physical column order
      // of the table does not matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      // The array is sized from the cursor's row count, so it is never null. It holds at most 150
      // entries here, and it is empty when nothing matches.
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        // getLong would read NULL as 0, so sid is tested with isNull first. This keeps a single
        // measure distinct from one in a session numbered 0.
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        // uid is read straight as a long, so a NULL stored here would come back as 0.
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        // The stored text goes back through the converter that wrote it, so a change to one
        // direction must be matched in the other.
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        // The constructor takes value before did, unlike the column order, and takes neither sent
        // nor id, so those two are set on the object afterwards.
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        // Any nonzero stored value reads as sent, matching the 1 or 0 written by the adapters and
        // by setSent.
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // setId restores the stored key so that later calls to update, delete or setSent on this
        // object reach the same row.
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as the unfiltered read but limited to one session, still capped at 150 rows and
   * with no defined order.
   */
  @Override
  public AdcMeasure[] getContinuous(final long sid) {
    final String _sql = "Select * from measure where sid=? LIMIT 150";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, and moveToNext advances one row per array slot, so
      // _index ends equal to the array length.
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts session rows still waiting to be sent. Draining 400 of them through
   * getUnsentContinuous, which returns at most 150 per call, takes three reads (150, 150, 100)
   * when each batch is marked with setSent before the next.
   */
  @Override
  public int countUnsentContinuous() {
    final String _sql = "SELECT COUNT(id) FROM measure WHERE sent=0 AND sid NOT NULL";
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

  /**
   * Unsent rows of a single session; returns 0 for a session whose rows are all sent or that has
   * none.
   */
  @Override
  public int countUnsentContinuous(final long sid) {
    final String _sql = "SELECT COUNT(id) FROM measure WHERE sent=0 AND sid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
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

  /**
   * Returns unsent rows that belong to any session, at most 150 per call. Rows leave this set only
   * when setSent marks them or a delete removes them, so calling again without doing either can
   * return the same rows.
   */
  @Override
  public AdcMeasure[] getUnsentContinuous() {
    // Both filters must hold: sent=0 excludes rows already marked, and `sid NOT NULL` excludes
    // single measures.
    final String _sql = "Select * from measure where sent=0 AND sid NOT NULL LIMIT 150";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unsent rows of one session, capped at 150; an unknown session id yields an empty array.
   */
  @Override
  public AdcMeasure[] getUnsentContinuous(final long sid) {
    final String _sql = "Select * from measure where sent=0 AND sid=? LIMIT 150";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The caller chooses the cap. LIMIT 0 gives an empty array, and in SQLite a negative limit means
   * no cap at all.
   */
  @Override
  public AdcMeasure[] getUnsentContinuous(final long sid, final int limit) {
    final String _sql = "Select * from measure where sent=0 AND sid=? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    // The int limit is bound as a long; SQLite applies it after the sid and sent filters.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unsent measures with no session, at most ten per call; the session-only queries above never
   * return these rows.
   */
  @Override
  public AdcMeasure[] getUnsentSingle() {
    // `sid IS NULL` is the only way to select the single set, since `sid = NULL` is never true.
    final String _sql = "Select * from measure where sent=0 AND sid IS NULL LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same selection as the fixed-size read, but with a caller-chosen cap: 0 returns nothing and a
   * negative value returns every unsent single measure.
   */
  @Override
  public AdcMeasure[] getUnsentSingle(final int limit) {
    final String _sql = "Select * from measure where sent=0 AND sid IS NULL LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the session row with the greatest `when` text, or null when the session has no rows.
   */
  @Override
  public AdcMeasure getLatestSessionMeasure(final long sid) {
    // The descending sort is on the stored strings, and rows with equal `when` text may come back
    // in either order.
    final String _sql = "SELECT * from measure WHERE sid = ? ORDER BY `when` desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure _result;
      // Only the first row is read, since LIMIT 1 allows no more; an empty cursor leads to the
      // null result below.
      if(_cursor.moveToFirst()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        _result = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _result.setSent(_tmpSent);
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

  /**
   * Returns the session row with the smallest `when` text, or null when the session has no rows;
   * like the latest read, ties are broken by SQLite.
   */
  @Override
  public AdcMeasure getFirstSessionMeasure(final long sid) {
    // Ascending order makes LIMIT 1 pick the earliest time string of the session.
    final String _sql = "SELECT * from measure WHERE sid = ? ORDER BY `when` asc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure _result;
      if(_cursor.moveToFirst()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        _result = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _result.setSent(_tmpSent);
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

  /**
   * Loads the rows whose ids are listed, building an IN clause with one placeholder per id. The
   * number of ids must stay within SQLite's host-parameter limit.
   */
  @Override
  public AdcMeasure[] getMeasures(final long... ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from measure where id IN (");
    final int _inputSize = ids.length;
    // For three ids this appends "?,?,?", so the clause becomes `id IN (?,?,?)`. An empty array
    // gives `IN ()`, which SQLite accepts and which matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per id and none besides, so the pooled query is acquired with exactly
    // that many slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order starting at position 1, matching the placeholders left to
    // right.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      // Each matching row appears once, so duplicate or unknown ids make the array shorter than
      // ids; its order follows SQLite, not the order of ids.
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item_1;
        _item_1 = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item_1.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        _result[_index] = _item_1;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row of the table with no cap, so the whole table is held in memory at once.
   */
  @Override
  public AdcMeasure[] getMeasures() {
    final String _sql = "SELECT * from measure";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "codec");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "threshold");
      final int _cursorIndexOfMeasureMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "measureMetadata");
      final AdcMeasure[] _result = new AdcMeasure[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Long _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final DateTime _tmpWhen;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfWhen);
        _tmpWhen = AdcTypeConverters.fromStringToDateTime(_tmp);
        final AdcMeasure.Type _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = AdcMeasure.Type.fromKey(_tmp_1);
        final AdcMeasure.Unit _tmpUnit;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUnit);
        _tmpUnit = AdcMeasure.Unit.fromKey(_tmp_2);
        final AdcMeasure.Codec _tmpCodec;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCodec);
        _tmpCodec = AdcMeasure.Codec.fromKey(_tmp_3);
        final Long _tmpDid;
        if (_cursor.isNull(_cursorIndexOfDid)) {
          _tmpDid = null;
        } else {
          _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        }
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final AdcMeasure.Threshold _tmpThreshold;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfThreshold);
        _tmpThreshold = AdcTypeConverters.fromStringToThreshold(_tmp_4);
        final EnumMap<AdcMeasure.Meta.Key, String> _tmpMeasureMetadata;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfMeasureMetadata);
        _tmpMeasureMetadata = AdcTypeConverters.fromStringToEnumMap(_tmp_5);
        final AdcMeasure _item;
        _item = new AdcMeasure(_tmpUserId,_tmpSessionId,_tmpWhen,_tmpType,_tmpUnit,_tmpCodec,_tmpValue,_tmpDid,_tmpThreshold,_tmpMeasureMetadata);
        final boolean _tmpSent;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_6 != 0;
        _item.setSent(_tmpSent);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Marks the given ids as sent in one statement and one transaction. Ids with no row are skipped,
   * and rows already sent stay at 1.
   */
  @Override
  public void setSent(final long... ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE measure SET sent=1 WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call rather than shared, because the number of placeholders changes with
    // the number of ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Binding happens before the transaction, so only the execution itself is committed or rolled
    // back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the listed rows by id in one transaction; as with setSent, unknown or repeated ids
   * change nothing extra.
   */
  @Override
  public void delete(final long... ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Built the same way as the IN clause in getMeasures, so three ids give `id IN(?,?,?)` and an
    // empty array deletes nothing.
    _stringBuilder.append("DELETE from measure WHERE id IN(");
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
    // A failing delete skips setTransactionSuccessful, so endTransaction rolls it back and no
    // listed row is removed.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
