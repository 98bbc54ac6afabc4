/*
 * Binds an AdlTelemetrySingleActivity's views and clicks. The constructor finds the control
 * checkbox, the hints text and the five mood smiles in the source view. Each tap goes through a
 * DebouncingOnClickListener that calls the matching activity method, and the tapped views are kept
 * so unbind can detach them. unbind clears the activity's fields and every listener, and may run
 * only once.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.norsalio.mmc.core.view.custom.MmcCheckBox;
import it.weltavel.app.R;

/**
 * Binds the base single-measure views (control flag, hints, mood smiles) and routes the taps on the
 * smiles and on the device, reset and save buttons; the screens' bindings extend it.
 */
public class AdlTelemetrySingleActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; a second unbind sees this and throws.
   */
  private AdlTelemetrySingleActivity target;

  /**
   * Kept so unbind can remove the smiles' listeners.
   */
  private View[] moodViews;

  private View deviceView;

  private View resetView;

  private View saveView;

  public AdlTelemetrySingleActivity_ViewBinding(AdlTelemetrySingleActivity target) {
    // With no view given, the window's decor view is the source, so ids are looked up across the
    // whole screen.
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleActivity_ViewBinding(final AdlTelemetrySingleActivity target, View source) {
    this.target = target;

    View view;
    // These lookups are required: a missing id or a wrong view type throws, and the message names
    // the field.
    target.ctrl = Utils.findRequiredViewAsType(source, R.id.telemetry_single_ctrl_checkbox, "field 'ctrl'", MmcCheckBox.class);
    target.hints = Utils.findRequiredViewAsType(source, R.id.telemetry_single_hints, "field 'hints'", TextView.class);
    // The index in this array becomes the smile's index in target.smiles, which onMoodClicked maps
    // to a MOODS entry.
    int[] moodIds = {R.id.telemetry_single_mood_1, R.id.telemetry_single_mood_2, R.id.telemetry_single_mood_3,
        R.id.telemetry_single_mood_4, R.id.telemetry_single_mood_5};
    moodViews = new View[moodIds.length];
    ImageView[] smiles = new ImageView[moodIds.length];
    for (int i = 0; i < moodIds.length; i++) {
      view = Utils.findRequiredView(source, moodIds[i], "field 'smiles' and method 'onMoodClicked'");
      smiles[i] = Utils.castView(view, moodIds[i], "field 'smiles'", ImageView.class);
      moodViews[i] = view;
      // The tapped view is passed on so onMoodClicked can tell which smile it was.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMoodClicked(p0);
        }
      });
    }
    // target.smiles keeps the order of moodIds.
    target.smiles = Utils.listFilteringNull(smiles);
    view = Utils.findRequiredView(source, R.id.telemetry_single_device, "method 'onDeviceClicked'");
    deviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.telemetry_single_reset, "method 'onResetClicked'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.telemetry_single_save, "method 'onSaveClicked'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdlTelemetrySingleActivity target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctrl = null;
    target.hints = null;
    target.smiles = null;

    // Each smile loses its listener, so a tap after unbind reaches no activity.
    for (View view : moodViews) {
      view.setOnClickListener(null);
    }
    moodViews = null;
    deviceView.setOnClickListener(null);
    deviceView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
