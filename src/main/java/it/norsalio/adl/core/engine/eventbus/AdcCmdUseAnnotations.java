/*
 * Response payload carrying an AdcAnnotation array with the caller's correspondingRequestID. It
 * offers only the numeric-ID constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseAnnotations extends MmcResponsePayload<AdcAnnotation[]>
{
  public AdcCmdUseAnnotations(AdcAnnotation[] annotations, int correspondingRequestID)
  {
    super(annotations, correspondingRequestID);
  }
}
