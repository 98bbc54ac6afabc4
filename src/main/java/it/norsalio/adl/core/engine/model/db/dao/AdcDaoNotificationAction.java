package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.AdcNotificationAction;

/**
 * Data access for the actions the user chose on a notification, kept until the server has them.
 */
public interface AdcDaoNotificationAction {

    /**
     * An action for a notification id already stored is ignored.
     */
    void insert(AdcNotificationAction... actions);

    /**
     * Only the actions whose sent flag is false; an empty array when there are none.
     */
    AdcNotificationAction[] getUnsent();

    /**
     * Deletes the actions of the given notification ids.
     */
    void delete(int... ids);

    /**
     * Removes every action, sent or not.
     */
    void clearTable();
}
