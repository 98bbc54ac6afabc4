/*
 * Binds the NumberPicker after the parent binding has run. On unbind, it clears that field before
 * the parent clears its own fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import butterknife.internal.Utils;

import com.shawnlin.numberpicker.NumberPicker;

import it.weltavel.app.R;

public class AdlQuestionNumberViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding {
  private AdlQuestionNumberViewHolder target;

  public AdlQuestionNumberViewHolder_ViewBinding(AdlQuestionNumberViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.numberValue = Utils.findRequiredViewAsType(source, R.id.question_number_value, "field 'numberValue'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    AdlQuestionNumberViewHolder target = this.target;
    // A repeated unbind throws here, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberValue = null;

    super.unbind();
  }
}
