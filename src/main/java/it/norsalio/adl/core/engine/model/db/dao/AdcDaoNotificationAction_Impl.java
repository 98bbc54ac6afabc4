/*
 * Room data access for the notification_action table. Each method runs its SQL on the shared
 * RoomDatabase and maps rows to AdcNotificationAction by column name: writes run inside a
 * transaction, and the read goes through a pooled query. The constructor builds two reusable
 * helpers: an insertion adapter whose bind fills the INSERT placeholders, and a shared DELETE
 * statement for clearTable. delete builds its SQL on each call from the number of ids, and every
 * method first asserts it is not inside a suspending transaction.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.norsalio.adl.core.engine.model.AdcNotificationAction;

public final class AdcDaoNotificationAction_Impl implements AdcDaoNotificationAction {
  /**
   * Database that every query and transaction of this DAO runs against; insert, clearTable and
   * delete begin and end their transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdcNotificationAction> __insertionAdapterOfAdcNotificationAction;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AdcDaoNotificationAction_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdcNotificationAction = new EntityInsertionAdapter<AdcNotificationAction>(__db) {
      @Override
      public String createQuery() {
        // notificationId is the key: a second action for the same notification is ignored, so the
        // unsent list does not grow and the caller does not forward it twice.
        return "INSERT OR IGNORE INTO `notification_action` (`notificationId`,`remoteId`,`action`,`extra`,`sent`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdcNotificationAction value) {
        // Placeholder indexes follow the INSERT column list: 1 notificationId, 2 remoteId, 3
        // action, 4 extra, 5 sent. Null strings are bound as SQL NULL instead of being passed to
        // bindString.
        stmt.bindLong(1, value.notificationId);
        stmt.bindLong(2, value.remoteId);
        if (value.action == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.action);
        }
        if (value.extra == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.extra);
        }
        // sent is stored as 1 for true and 0 for false, which is the value getUnsent filters on
        // with sent=0.
        final int _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification_action";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AdcNotificationAction... actions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given actions share one transaction. If a bind or write throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back, so none of the rows is
      // committed.
      __insertionAdapterOfAdcNotificationAction.insert(actions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so later calls can reuse it even after a failure.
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
  public AdcNotificationAction[] getUnsent() {
    final String _sql = "Select * from notification_action where sent=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The array is sized from the cursor's row count before reading, so the loop fills it
      // exactly; a table with no unsent rows yields an empty array, not null.
      final AdcNotificationAction[] _result = new AdcNotificationAction[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AdcNotificationAction _item;
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        // The constructor takes remoteId before notificationId, the reverse of the table's column
        // order.
        _item = new AdcNotificationAction(_tmpRemoteId,_tmpNotificationId,_tmpAction,_tmpExtra);
        // sent is not a constructor argument, so it is set after construction.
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

  @Override
  public void delete(final int... ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE from notification_action WHERE notificationId IN(");
    final int _inputSize = ids.length;
    // One placeholder per id: for ids {4, 9} the SQL becomes DELETE from notification_action WHERE
    // notificationId IN(?,?), and the loop below binds 4 to index 1 and 9 to index 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound on every call because its text depends on the id count;
    // only the execution runs inside the transaction.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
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
