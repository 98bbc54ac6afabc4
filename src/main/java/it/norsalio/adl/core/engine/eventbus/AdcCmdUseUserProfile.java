/*
 * Packages an AdcUser as a typed response payload, handing the user and the command id unchanged
 * to MmcResponsePayload.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseUserProfile extends MmcResponsePayload<AdcUser> {
    public AdcCmdUseUserProfile(AdcUser userProfile, int commandId){
        super(userProfile, commandId);
    }
}
