/*
 * Checkbox that can change its checked state without firing its listener. It remembers the
 * listener it was given, detaches it around the state change, and then puts it back.
 */
package it.norsalio.mmc.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class MmcCheckBox extends AppCompatCheckBox {

  private OnCheckedChangeListener listener;

  public MmcCheckBox(Context context) {
    super(context);
  }

  public MmcCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MmcCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    // Kept so it can be reattached after a silent change. The superclass offers no getter for it.
    this.listener = listener;
    super.setOnCheckedChangeListener(listener);
  }

  public void setChecked(boolean checked, boolean notify) {
    if(!notify) {
      // The order is detach, change, reattach. Skipping the reattach would leave the box silent
      // from then on.
      super.setOnCheckedChangeListener(null);
      super.setChecked(checked);
      super.setOnCheckedChangeListener(this.listener);
    } else super.setChecked(checked);
  }

  public void toggle(boolean notify) {
    if(!notify) {
      super.setOnCheckedChangeListener(null);
      super.toggle();
      super.setOnCheckedChangeListener(this.listener);
    } else super.toggle();
  }
}
