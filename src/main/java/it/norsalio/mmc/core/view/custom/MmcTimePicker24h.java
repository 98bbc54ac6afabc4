/*
 * TimePicker that always shows 24-hour time. Each constructor finishes by switching to the 24-hour
 * view.
 */
package it.norsalio.mmc.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class MmcTimePicker24h extends TimePicker {

  public MmcTimePicker24h(Context context) {
    super(context);
    init();
  }

  public MmcTimePicker24h(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MmcTimePicker24h(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public MmcTimePicker24h(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  /**
   * Called from every constructor after super, so any XML setting for the 24-hour view is
   * overridden.
   */
  private void init() {
    setIs24HourView(true);
  }
}
