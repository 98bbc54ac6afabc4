package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.metering.AdcSession;

/**
 * Data access for local gathering sessions; a session is open while its end time is empty.
 */
public interface AdcDaoSession {

    // --- CREATE ---

    long[] insert(AdcSession... sessions);

    // --- READ ---

    AdcSession[] getSessions(long... ids);

    AdcSession getSession(long id);

    int countSessions();

    /**
     * Sessions with an end time set, which are no longer open.
     */
    AdcSession[] getEndedSessions();

    /**
     * Sessions with no end time yet.
     */
    AdcSession[] getOpenSessions();

    // --- UPDATE ---

    void update(AdcSession... sessions);

    // --- DELETE ---

    void delete(AdcSession session);

    /**
     * Deletes by local id, as opposed to the overload taking an entity.
     */
    void delete(long... id);

    /**
     * Removes every session, open or ended.
     */
    void clearTable();
}
