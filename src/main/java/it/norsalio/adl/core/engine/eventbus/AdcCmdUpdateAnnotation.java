/*
 * Command payload wrapping an AdcRestAnnotationRequest through the one-argument superclass
 * constructor, with no request ID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateAnnotation extends MmcCommandPayload<AdcRestAnnotationRequest>
{
  public AdcCmdUpdateAnnotation(AdcRestAnnotationRequest annotation)
  {
    super(annotation);
  }
}
