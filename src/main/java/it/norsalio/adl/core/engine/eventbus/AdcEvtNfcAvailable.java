/*
 * Boolean event holding the NFC availability flag given by the caller, stored via MmcEventBoolean.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventBoolean;

public class AdcEvtNfcAvailable extends MmcEventBoolean
{

    public AdcEvtNfcAvailable(boolean nfcAvailable)
    {
        super(nfcAvailable);
    }
}
