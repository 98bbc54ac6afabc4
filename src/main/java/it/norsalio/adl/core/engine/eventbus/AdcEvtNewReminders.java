/*
 * Event whose payload is an array of AdcReminder, handed directly to MmcEventPayload.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewReminders extends MmcEventPayload<AdcReminder[]> {
    public AdcEvtNewReminders(AdcReminder[] reminders){
        super(reminders);
    }
}
