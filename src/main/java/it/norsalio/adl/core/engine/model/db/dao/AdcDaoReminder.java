package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.AdcReminder;

import org.joda.time.DateTime;

/**
 * Data access for the reminders received from the server.
 */
public interface AdcDaoReminder {

    /**
     * A reminder with the remote id of a stored one replaces it.
     */
    long[] insert(AdcReminder... reminders);

    /**
     * Removes every reminder, archived or not.
     */
    void clearTable();

    /**
     * Counts all stored reminders, archived ones included.
     */
    int countReminders();

    /**
     * The newest lastChange among the stored reminders; null for an empty table.
     */
    DateTime getLastChanged();

    /**
     * The reminders not archived.
     */
    AdcReminder[] getActive();
}
