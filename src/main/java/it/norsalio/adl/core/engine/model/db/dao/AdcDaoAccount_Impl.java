/*
 * Implements the account DAO on Room. Writes bind every AdcAccount column, turning session type,
 * action and identity into strings, and the read turns them back with the matching converters.
 * Each write runs in its own transaction that commits only if no exception occurs. The
 * identity-update and clear statements are compiled once, then acquired, bound, executed and
 * released on each call.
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

import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.db.AdcTypeConverters;

@SuppressWarnings("unchecked")
public final class AdcDaoAccount_Impl implements AdcDaoAccount {
     private final RoomDatabase __db;
     /**
      * Uses INSERT OR REPLACE, so inserting an account whose localId already exists replaces that
      * row instead of failing.
      */
     private final EntityInsertionAdapter<AdcAccount> __insertionAdapterOfAdcAccount;
     private final EntityDeletionOrUpdateAdapter<AdcAccount> __deletionAdapterOfAdcAccount;
     private final EntityDeletionOrUpdateAdapter<AdcAccount> __updateAdapterOfAdcAccount;
     private final SharedSQLiteStatement __preparedStmtOfUpdateIdentity;
     private final SharedSQLiteStatement __preparedStmtOfClearTable;
     public AdcDaoAccount_Impl(RoomDatabase __db) {
         this.__db = __db;
         this.__insertionAdapterOfAdcAccount = new EntityInsertionAdapter<AdcAccount>(__db) {
             @Override
             public String createQuery() {
                 // The column order here sets bind indexes 1 to 6 below.
                 return "INSERT OR REPLACE INTO `account` (`localId`,`identifier`,`secret`,`sessionType`,`act`,`identity`) VALUES (?,?,?,?,?,?)";
               }
             @Override
             public void bind(SupportSQLiteStatement stmt, AdcAccount value) {
                 stmt.bindLong(1, value.getLocalId());
                 if (value.identifier == null) {
                   stmt.bindNull(2);
                 } else {
                   stmt.bindString(2, value.identifier);
                 }
                 if (value.secret == null) {
                   stmt.bindNull(3);
                 } else {
                   stmt.bindString(3, value.secret);
                 }
                 final String _tmp;
                 // Enum values are stored as keys, and a null key is bound as SQL NULL.
                 _tmp = AdcAccount.SessionType.toKey(value.sessionType);
                 if (_tmp == null) {
                   stmt.bindNull(4);
                 } else {
                   stmt.bindString(4, _tmp);
                 }
                 final String _tmp_1;
                 _tmp_1 = AdcAccount.Action.toKey(value.getAction());
                 if (_tmp_1 == null) {
                   stmt.bindNull(5);
                 } else {
                   stmt.bindString(5, _tmp_1);
                 }
                 final String _tmp_2;
                 // String concatenation in toStringFromIdentity never yields null, so column 6
                 // always receives text.
                 _tmp_2 = AdcTypeConverters.toStringFromIdentity(value.getIdentity());
                 if (_tmp_2 == null) {
                   stmt.bindNull(6);
                 } else {
                   stmt.bindString(6, _tmp_2);
                 }
               }
           };
         this.__deletionAdapterOfAdcAccount = new EntityDeletionOrUpdateAdapter<AdcAccount>(__db) {
             @Override
             public String createQuery() {
                 // Rows are matched by localId alone; the account's other fields do not matter.
                 return "DELETE FROM `account` WHERE `localId` = ?";
               }
             @Override
             public void bind(SupportSQLiteStatement stmt, AdcAccount value) {
                 stmt.bindLong(1, value.getLocalId());
               }
           };
         this.__updateAdapterOfAdcAccount = new EntityDeletionOrUpdateAdapter<AdcAccount>(__db) {
             @Override
             public String createQuery() {
                 // OR ABORT stops this statement on a constraint violation. Index 7 fills the
                 // WHERE clause with the same localId as index 1, so the key itself never changes.
                 return "UPDATE OR ABORT `account` SET `localId` = ?,`identifier` = ?,`secret` = ?,`sessionType` = ?,`act` = ?,`identity` = ? WHERE `localId` = ?";
               }
             @Override
             public void bind(SupportSQLiteStatement stmt, AdcAccount value) {
                 stmt.bindLong(1, value.getLocalId());
                 if (value.identifier == null) {
                   stmt.bindNull(2);
                 } else {
                   stmt.bindString(2, value.identifier);
                 }
                 if (value.secret == null) {
                   stmt.bindNull(3);
                 } else {
                   stmt.bindString(3, value.secret);
                 }
                 final String _tmp;
                 _tmp = AdcAccount.SessionType.toKey(value.sessionType);
                 if (_tmp == null) {
                   stmt.bindNull(4);
                 } else {
                   stmt.bindString(4, _tmp);
                 }
                 final String _tmp_1;
                 _tmp_1 = AdcAccount.Action.toKey(value.getAction());
                 if (_tmp_1 == null) {
                   stmt.bindNull(5);
                 } else {
                   stmt.bindString(5, _tmp_1);
                 }
                 final String _tmp_2;
                 _tmp_2 = AdcTypeConverters.toStringFromIdentity(value.getIdentity());
                 if (_tmp_2 == null) {
                   stmt.bindNull(6);
                 } else {
                   stmt.bindString(6, _tmp_2);
                 }
                 stmt.bindLong(7, value.getLocalId());
               }
           };
         this.__preparedStmtOfUpdateIdentity = new SharedSQLiteStatement(__db) {
             @Override
             public String createQuery() {
                 // The row id is fixed at 1, so an account stored under any other localId is left
                 // untouched, and no error is raised.
                 final String _query = "UPDATE account SET identity=? where localId=1";
                 return _query;
             }
         };
         this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
             @Override
             public String createQuery() {
                 final String _query = "DELETE FROM account";
                 return _query;
             }
         };
     }

     @Override
     public long insert(AdcAccount account) {
         // Room's check that this blocking call is not made inside a suspending transaction.
         __db.assertNotSuspendingTransaction();
         __db.beginTransaction();
         try {
              // Returns the row id of the inserted row, or of the replacing row when an existing
              // one was replaced.
              long _result = __insertionAdapterOfAdcAccount.insertAndReturnId(account);
                     // Marking success before endTransaction commits the write. If the insert
                     // throws, endTransaction rolls it back.
                     __db.setTransactionSuccessful();
              return _result;
              } finally {
               __db.endTransaction();
               }
           }

     @Override
     public void delete(AdcAccount account) {
         __db.assertNotSuspendingTransaction();
         __db.beginTransaction();
         try {
              // The count of deleted rows that handle returns is discarded.
              __deletionAdapterOfAdcAccount.handle(account);
                     __db.setTransactionSuccessful();
              } finally {
               __db.endTransaction();
               }
           }

     @Override
     public int update(AdcAccount account) {
         __db.assertNotSuspendingTransaction();
         __db.beginTransaction();
         try {
                 // The count is 0 when no row has the account's localId.
                 int _total =  __updateAdapterOfAdcAccount.handle(account);
                           __db.setTransactionSuccessful();
                          return _total;
                 } finally {
               __db.endTransaction();
               }
           }

     @Override
     public void updateIdentity(AdcIdentity data) {
         __db.assertNotSuspendingTransaction();
         // The shared statement must be released in the finally block, or later calls get a
         // freshly compiled one.
         final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIdentity.acquire();
         int _argIndex = 1;
         final String _tmp;
         // The identity is converted and bound before the transaction opens.
         _tmp = AdcTypeConverters.toStringFromIdentity(data);
         if (_tmp == null) {
           _stmt.bindNull(_argIndex);
         } else {
           _stmt.bindString(_argIndex, _tmp);
         }
         __db.beginTransaction();
         try {
           _stmt.executeUpdateDelete();
           __db.setTransactionSuccessful();
         } finally {
           __db.endTransaction();
           // The release comes after endTransaction, so the statement is free for reuse only once
           // the write is finished.
           __preparedStmtOfUpdateIdentity.release(_stmt);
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
     public AdcAccount getAccount() {
         // Without ORDER BY, SQLite picks which row comes back when the table holds several.
         final String _sql = "SELECT * from account LIMIT 1";
         final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
         __db.assertNotSuspendingTransaction();
         // The query runs without copying the cursor or a cancellation signal.
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
         try {
           // Each lookup throws if the column is missing from the result.
           final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
           final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
           final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "secret");
           final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
           final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "act");
           final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
           final AdcAccount _result;
           if(_cursor.moveToFirst()) {
             final String _tmpIdentifier;
             _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
             final String _tmpSecret;
             _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
             final AdcAccount.SessionType _tmpSessionType;
             _tmpSessionType = AdcAccount.SessionType.fromKey(_cursor.getString(_cursorIndexOfSessionType));
             final AdcAccount.Action _tmpAction;
             _tmpAction = AdcAccount.Action.fromKey(_cursor.getString(_cursorIndexOfAction));
             final AdcIdentity _tmpIdentity;
             // A malformed identity string becomes AdcIdentity.DEFAULT, while a NULL column throws
             // on split.
             _tmpIdentity = AdcTypeConverters.fromStringToIdentity(_cursor.getString(_cursorIndexOfIdentity));
             // The constructor takes no local id, so it is set afterwards from the cursor.
             _result = new AdcAccount(_tmpIdentifier,_tmpSecret,_tmpSessionType,_tmpAction,_tmpIdentity);
             _result.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
           } else {
             // An empty table yields null, not an exception.
             _result = null;
           }
           return _result;
         } finally {
           // The cursor is closed and the query object returned to Room's pool even if reading
           // throws.
           _cursor.close();
           _statement.release();
         }
       }
}
