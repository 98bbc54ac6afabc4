/*
 * Declares Room access to the sync_state table: an insert that replaces on conflict and returns
 * the row id, delete and update by entity, a single-row read, and a clear of the whole table.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import it.norsalio.adl.core.engine.state.AdcSyncState;

@Dao
public interface AdcDaoSyncState {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(AdcSyncState syncState);

    @Delete
    void delete(AdcSyncState syncState);

    @Update
    int update(AdcSyncState syncState);

    @Query("SELECT * from sync_state LIMIT 1")
    AdcSyncState getSyncState();

    @Query("DELETE FROM sync_state")
    void clearTable();
}
