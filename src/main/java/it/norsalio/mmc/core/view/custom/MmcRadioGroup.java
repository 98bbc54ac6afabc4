/*
 * RadioGroup that can check or clear a button without firing its listener. It keeps its own copy
 * of the listener and detaches it around the change.
 */
package it.norsalio.mmc.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MmcRadioGroup extends RadioGroup {

  private RadioGroup.OnCheckedChangeListener listener;

  public MmcRadioGroup(Context context) {
    super(context);
  }

  public MmcRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void clearCheck() {
    super.clearCheck();
  }

  @Override
  public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
    // This copy is what the silent methods restore, so it must be set through this method.
    this.listener = listener;
    super.setOnCheckedChangeListener(listener);
  }

  public void clearCheck(boolean notify) {
    if(!notify) {
      // With the listener detached, clearCheck still updates the group's state. Only the callback
      // is skipped.
      super.setOnCheckedChangeListener(null);
      super.clearCheck();
      super.setOnCheckedChangeListener(this.listener);
    } else super.clearCheck();
  }

  public void check(int id, boolean notify) {
    if(!notify) {
      super.setOnCheckedChangeListener(null);
      super.check(id);
      super.setOnCheckedChangeListener(this.listener);
    } else super.check(id);
  }
}
