/*
 * Declares the storage operations for AdcNotificationAcknowledge entries: insert without returned
 * ids, reads of unsent entries with or without a count, updates, marking as sent by id, and
 * deleting by entity, by id, only the sent entries, or all of them.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;

/**
 * Data Access Object for AdcNotificationAcknowledge entities
 */
public interface AdcDaoNotificationAcknowledge {

    // --- CREATE ---

    void insert(AdcNotificationAcknowledge... acknowledges);

    // --- READ ---

    AdcNotificationAcknowledge[] getUnsent();

    AdcNotificationAcknowledge[] getUnsent(int count);

    // --- UPDATE ---

    void update(AdcNotificationAcknowledge... acknowledges);

    void setSent(long... sid);

    // --- DELETE ---

    void delete(AdcNotificationAcknowledge acknowledge);

    void delete(long... sid);

    void clearSent();

    void clearTable();
}
