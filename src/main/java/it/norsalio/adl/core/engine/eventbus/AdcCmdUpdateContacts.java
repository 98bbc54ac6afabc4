/*
 * Command payload whose contacts value is an AdcRestWhoAmIResponse, passed whole to the
 * one-argument superclass constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestWhoAmIResponse;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateContacts extends MmcCommandPayload<AdcRestWhoAmIResponse>
{
  public AdcCmdUpdateContacts(final AdcRestWhoAmIResponse contacts)
  {
    super(contacts);
  }
}
