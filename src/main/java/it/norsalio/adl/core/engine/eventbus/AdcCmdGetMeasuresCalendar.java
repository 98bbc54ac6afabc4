/*
 * Carries an AdcRestGetMeasuresInRangeRequest, the same type and constructor set as
 * AdcCmdGetMeasuresInRange. The public form uses base defaults; the protected forms set message id
 * and flag or reuse another command.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestGetMeasuresInRangeRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdGetMeasuresCalendar extends MmcCommandPayload<AdcRestGetMeasuresInRangeRequest> {

    /**
     * Lets same-package code or subclasses pick removeOnNotDelivered, which every public
     * constructor in this package leaves to the base class or fixes to false.
     */
    protected AdcCmdGetMeasuresCalendar(AdcRestGetMeasuresInRangeRequest payload, int messageId, boolean removeOnNotDelivered) {
        super(payload, messageId, removeOnNotDelivered);
    }

    protected AdcCmdGetMeasuresCalendar(AdcRestGetMeasuresInRangeRequest payload, MmcICommand command) {
        super(payload, command);
    }

    public AdcCmdGetMeasuresCalendar(AdcRestGetMeasuresInRangeRequest payload) {
        super(payload);
    }
}
