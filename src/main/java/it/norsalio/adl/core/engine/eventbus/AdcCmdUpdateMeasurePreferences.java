/*
 * Command payload wrapping a map from String keys to Boolean values, passed to the one-argument
 * superclass constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

import java.util.Map;

public class AdcCmdUpdateMeasurePreferences extends MmcCommandPayload<Map<String, Boolean>>
{
  public AdcCmdUpdateMeasurePreferences(Map<String, Boolean> prefs)
  {
    super(prefs);
  }
}
