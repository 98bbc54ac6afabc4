/*
 * Declares storage operations for goals, with varargs bulk writes and deletes, lookups by state
 * and by change time, and a sent flag that is set per id or cleared.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.metering.AdcGoal;

import org.joda.time.DateTime;

public interface AdcDaoGoal {

    long[] insert(AdcGoal... goal);

    void update(AdcGoal... goal);

    void delete(AdcGoal goal);

    void delete(long... id);

    AdcGoal getGoal(long id);

    void clearTable();

    AdcGoal[] getActive();

    DateTime getLastChanged();

    AdcGoal[] getUnsent();

    int countGoals();

    void setSent(long... id);

    void clearSent();
}
