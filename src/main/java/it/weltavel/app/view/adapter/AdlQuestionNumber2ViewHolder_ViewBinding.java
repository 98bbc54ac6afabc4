/*
 * Binds the value text view after the parent binding has run. On unbind, it clears that field
 * before the parent clears its own fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlQuestionNumber2ViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding {
  private AdlQuestionNumber2ViewHolder target;

  public AdlQuestionNumber2ViewHolder_ViewBinding(AdlQuestionNumber2ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.numberValue = Utils.findRequiredViewAsType(source, R.id.question_value, "field 'numberValue'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlQuestionNumber2ViewHolder target = this.target;
    // A repeated unbind throws here, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberValue = null;

    super.unbind();
  }
}
