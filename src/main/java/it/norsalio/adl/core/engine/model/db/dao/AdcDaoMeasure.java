/*
 * Declares the storage operations for AdcMeasure rows: insert, reads by session id, id list or
 * sent state, counts, moving measures between session ids, marking as sent, and several kinds of
 * delete.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import org.joda.time.DateTime;

/**
 * Data Access Object for AdcMeasure entities
 */
public interface AdcDaoMeasure {

    // --- CREATE ---

    long[] insert(AdcMeasure... measures);

    // --- READ ---

    AdcMeasure getFirstSessionMeasure(long sid);

    AdcMeasure getLatestSessionMeasure(long sid);

    AdcMeasure[] getUnsentSingle(int limit);

    AdcMeasure[] getUnsentContinuous(long sid);

    /**
     * The overloads combine an optional session id with an optional limit, as getUnsentSingle does
     * with and without its limit.
     */
    AdcMeasure[] getUnsentContinuous(long sid, int limit);

    AdcMeasure[] getUnsentSingle();

    AdcMeasure[] getUnsentContinuous();

    AdcMeasure[] getContinuous(long sid);

    AdcMeasure[] getMeasures(long... ids);

    AdcMeasure[] getMeasures();

    AdcMeasure[] getContinuous();

    int countContinuous();

    int countContinuous(long sid);

    int countUnsentContinuous(long sid);

    int countUnsentContinuous();

    // --- UPDATE ---

    void updateSessionMeasuresSid(long oSid, long nSid, DateTime from, DateTime until);

    void update(AdcMeasure... measures);

    void setSent(long... id);

    // --- DELETE ---

    void delete(AdcMeasure measure);

    /**
     * Deletes by id values rather than by entity, for callers that hold only ids.
     */
    void delete(long... id);

    void deleteOutOfSessionMeasures(long sid, DateTime start, DateTime end);

    void clearSentSessionMeasures(long sid);

    void clearTable();
}
