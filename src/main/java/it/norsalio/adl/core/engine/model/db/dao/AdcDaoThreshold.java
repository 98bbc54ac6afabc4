/*
 * Declares the storage operations for AdcThreshold records: inserting, updating and deleting them,
 * counting them, looking one up by id, and tracking which ones are marked as sent.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.metering.AdcThreshold;

import org.joda.time.DateTime;

public interface AdcDaoThreshold {

    public long[] insert(AdcThreshold... thresholds);

    public void delete(AdcThreshold threshold);

    public void update(AdcThreshold... thresholds);

    public void delete(long... ids);

    public void clearTable();

    public int countThresholds();

    public DateTime getLastChanged();

    public AdcThreshold getThreshold(long id);

    public AdcThreshold[] getUnsent();

    public void setSent(long... ids);

    public void clearSent();

    public AdcThreshold[] getActive();

}
