/*
 * Response payload carrying a single AdcAnnotation together with the caller's
 * correspondingRequestID. It has no constructor that takes a command object.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseAnnotation extends MmcResponsePayload<AdcAnnotation>
{
  public AdcCmdUseAnnotation(AdcAnnotation annotation, int correspondingRequestID)
  {
    super(annotation, correspondingRequestID);
  }
}
