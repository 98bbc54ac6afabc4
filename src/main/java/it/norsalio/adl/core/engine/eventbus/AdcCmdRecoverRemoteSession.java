/*
 * Command payload that wraps a session-recovery request. The caller's request ID goes to the
 * superclass, and the third superclass argument is fixed to false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestSessionRecoveryRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdRecoverRemoteSession extends MmcCommandPayload<AdcRestSessionRecoveryRequest>
{
  public AdcCmdRecoverRemoteSession(AdcRestSessionRecoveryRequest request, int requestID)
  {
    super(request, requestID, false);
  }
}
