/*
 * Response payload carrying an AdcNews value along with the caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNews;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseNews extends MmcResponsePayload<AdcNews>
{
  public AdcCmdUseNews(AdcNews news, int correspondingRequestID)
  {
    super(news, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can tie the news to a command object rather than
   * a numeric ID.
   */
  protected AdcCmdUseNews(AdcNews news, MmcICommand correspondingCommand)
  {
    super(news, correspondingCommand);
  }
}
