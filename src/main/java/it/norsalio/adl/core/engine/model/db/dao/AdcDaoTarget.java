/*
 * Declares Room access to the target table, where a current flag marks the active row:
 * getCurrentTarget reads one flagged row, and clearCurrentTarget resets the flag on every row.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import it.norsalio.adl.core.engine.model.AdcTarget;

@Dao
public interface AdcDaoTarget {
    /**
     * With no onConflict set, Room's default ABORT strategy applies, so a conflicting insert
     * throws.
     */
    @Insert
    long[] insert(@NonNull AdcTarget... targets);

    @Delete
    void delete(@NonNull AdcTarget target);

    @Update
    void update(@NonNull AdcTarget... targets);

    @Query("SELECT * from target where current=1 LIMIT 1")
    AdcTarget getCurrentTarget();

    @Query("UPDATE target SET current=0")
    void clearCurrentTarget();

    @Query("DELETE FROM target")
    void clearTable();
}
