/*
 * Command payload wrapping an AdcRestSyncState through the one-argument superclass constructor,
 * with no request ID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestSyncState;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateSyncState extends MmcCommandPayload<AdcRestSyncState>
{
  public AdcCmdUpdateSyncState(AdcRestSyncState state)
  {
    super(state);
  }
}
