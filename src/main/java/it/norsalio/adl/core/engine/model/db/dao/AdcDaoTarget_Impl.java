/*
 * Stores and reads AdcTarget objects in the `target` table through Room. Each write binds the
 * entity's six fields to a prepared statement, turning the groups array into a string with
 * AdcTypeConverters and the role into a key with AdcIdentity.Role; the read path turns both back.
 * Every public method first calls assertNotSuspendingTransaction. Writes run inside their own
 * transaction, which is ended in a finally block, so an exception rolls it back. The row whose lid
 * is 1 is the one that clearCurrentTarget deletes and getCurrentTarget returns.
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

import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.db.AdcTypeConverters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdcDaoTarget_Impl implements AdcDaoTarget {
    private final RoomDatabase __db;

    // Uses INSERT OR REPLACE, so an insert that conflicts with an existing row replaces that row
    // instead of failing.
    private final EntityInsertionAdapter<AdcTarget> __insertionAdapterOfAdcTarget;

    // Deletion and update both match rows by the rid column, not by lid.
    private final EntityDeletionOrUpdateAdapter<AdcTarget> __deletionAdapterOfAdcTarget;

    private final EntityDeletionOrUpdateAdapter<AdcTarget> __updateAdapterOfAdcTarget;

    private final SharedSQLiteStatement __preparedStmtOfClearCurrentTarget;

    private final SharedSQLiteStatement __preparedStmtOfClearTable;

    public AdcDaoTarget_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAdcTarget = new EntityInsertionAdapter<AdcTarget>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `target` (`lid`,`label`,`rid`,`oid`,`groups`,`role`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdcTarget value) {
                // Parameter indexes follow the column order in the INSERT text, so the two must
                // change together. Label, groups and role bind SQL NULL when their value is null.
                stmt.bindLong(1, value.getLocalId());
                if (value.getLabel() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLabel());
                }
                stmt.bindLong(3, value.getRemoteId());
                stmt.bindLong(4, value.getOrgId());
                final String _tmp = AdcTypeConverters.toStringFromLongs(value.getGroups());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                // The stored role string comes from Role.toKey and is read back with Role.fromKey,
                // so the two must round-trip for a role to survive storage.
                final String _tmp_1 = AdcIdentity.Role.toKey(value.getRole());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
            }
        };
        this.__deletionAdapterOfAdcTarget = new EntityDeletionOrUpdateAdapter<AdcTarget>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `target` WHERE `rid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdcTarget value) {
                stmt.bindLong(1, value.getRemoteId());
            }
        };
        this.__updateAdapterOfAdcTarget = new EntityDeletionOrUpdateAdapter<AdcTarget>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint conflict abort the statement; the exception
                // then leaves update before setTransactionSuccessful, so the whole batch rolls
                // back.
                return "UPDATE OR ABORT `target` SET `lid` = ?,`label` = ?,`rid` = ?,`oid` = ?,`groups` = ?,`role` = ? WHERE `rid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdcTarget value) {
                stmt.bindLong(1, value.getLocalId());
                if (value.getLabel() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLabel());
                }
                stmt.bindLong(3, value.getRemoteId());
                stmt.bindLong(4, value.getOrgId());
                final String _tmp = AdcTypeConverters.toStringFromLongs(value.getGroups());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                final String _tmp_1 = AdcIdentity.Role.toKey(value.getRole());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                // Parameter 7 is the WHERE value and comes from the same getRemoteId call as
                // parameter 3, so an update rewrites the row with that rid and cannot change the
                // rid itself.
                stmt.bindLong(7, value.getRemoteId());
            }
        };
        this.__preparedStmtOfClearCurrentTarget = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same lid=1 condition as getCurrentTarget, so after this runs getCurrentTarget
                // returns null.
                final String _query = "DELETE FROM target where lid=1";
                return _query;
            }
        };
        this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM target";
                return _query;
            }
        };
    }

    // All targets are inserted in one transaction; if any insert throws, none are kept. The
    // returned ids line up with the arguments by position, so two targets give two ids.
    @Override
    public long[] insert(AdcTarget... targets) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long[] _result = __insertionAdapterOfAdcTarget.insertAndReturnIdsArray(targets);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Removes rows whose rid equals the target's remote id. A target with no matching rid changes
    // nothing and raises no error.
    @Override
    public void delete(AdcTarget target) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAdcTarget.handle(target);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // All targets are updated in one transaction, each matched by its rid; a target with no
    // matching row is skipped without error.
    @Override
    public void update(AdcTarget... targets) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAdcTarget.handleMultiple(targets);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearCurrentTarget() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction starts and released in finally
        // after endTransaction, so it goes back for reuse even when execution fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearCurrentTarget.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearCurrentTarget.release(_stmt);
        }
    }

    @Override
    public void clearTable() {
        __db.assertNotSuspendingTransaction();
        // Same acquire, execute and release order as clearCurrentTarget, but with no WHERE clause,
        // so every row is deleted.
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
    public AdcTarget getCurrentTarget() {
        // The query has no ORDER BY. If several rows had lid 1, only the first the cursor returns
        // would be used.
        final String _sql = "Select * from target where lid=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name and throw if a column is missing, so renaming a
            // column without updating these names fails at read time.
            final int _cursorIndexOfLid = CursorUtil.getColumnIndexOrThrow(_cursor, "lid");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
            final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
            final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            final AdcTarget _result;
            if (_cursor.moveToFirst()) {
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final long _tmpRemoteId;
                _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
                final long _tmpOrgId;
                _tmpOrgId = _cursor.getLong(_cursorIndexOfOrgId);
                final AdcIdentity.Role _tmpRole;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfRole);
                _tmpRole = AdcIdentity.Role.fromKey(_tmp);
                // The constructor takes only label, rid, oid and role; lid and groups are filled
                // in afterwards through setters.
                _result = new AdcTarget(_tmpLabel,_tmpRemoteId,_tmpOrgId,_tmpRole);
                _result.setLocalId(_cursor.getLong(_cursorIndexOfLid));
                final long[] _tmpGroups;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfGroups);
                // The groups string is turned back into a long array by the converter that is the
                // counterpart of toStringFromLongs, which the insert path uses.
                _tmpGroups = AdcTypeConverters.fromStringToLongs(_tmp_1);
                _result.setGroups(_tmpGroups);
            } else {
                // Null means that no row has lid 1, for example after clearCurrentTarget or
                // clearTable.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even if reading a
            // column throws.
            _cursor.close();
            _statement.release();
        }
    }
}
