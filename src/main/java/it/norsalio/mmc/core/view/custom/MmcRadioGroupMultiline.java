/*
 * Radio-button group built on a ConstraintLayout, so buttons can sit on several rows. Registered
 * buttons report checks to this view, which unchecks every other registered button. It then
 * records the id and forwards it to the listener. setListener must be called before any button is
 * checked, or the check throws.
 */
package it.norsalio.mmc.core.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MmcRadioGroupMultiline extends ConstraintLayout
    implements CompoundButton.OnCheckedChangeListener {

  /**
   * Id of the last button checked. It stays 0 until a check occurs.
   */
  private int selectedId = 0;

  /**
   * Keyed by view id, so buttons with the same id overwrite each other. Buttons without an id
   * share the key View.NO_ID.
   */
  private final SparseArray<RadioButton> radioButtons = new SparseArray<>();

  private OnCheckedChangedListener listener;

  public MmcRadioGroupMultiline(Context context) {
    super(context);
  }

  public MmcRadioGroupMultiline(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MmcRadioGroupMultiline(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setListener(OnCheckedChangedListener listener) {
    this.listener = listener;
  }

  public void addRadioButtons(RadioButton... buttons) {
    if(buttons == null) return;
    for (RadioButton button : buttons) {
      this.radioButtons.put(button.getId(), button);
      // This view replaces any checked-change listener the button already had.
      button.setOnCheckedChangeListener(this);
    }
  }

  /**
   * Each setChecked(false) calls onCheckedChanged again with false, which does nothing, so there
   * is no recursion.
   */
  private void clearChecksExcept(int id) {
    int size = this.radioButtons.size();
    for (int i = 0; i < size; i++) {
      int key = this.radioButtons.keyAt(i);
      if(key != id) {
        RadioButton rb = this.radioButtons.get(key);
        rb.setChecked(false);
      }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked) {
      int id = buttonView.getId();
      clearChecksExcept(id);
      this.selectedId = id;

      // By the time this throws, the other buttons are already unchecked and selectedId has been
      // updated.
      if(this.listener == null) throw new IllegalStateException("The listener is null. " +
              "Call setListener(OnCheckedChangedListener listener) before.");

      this.listener.onCheckedChanged(id);
    }
  }

  public interface OnCheckedChangedListener {
    void onCheckedChanged(int selectedId);
  }
}
