/*
 * Binds the date text view after the parent binding has run. On unbind, it clears that field
 * before the parent clears its own fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlQuestionDateViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding {
  private AdlQuestionDateViewHolder target;

  public AdlQuestionDateViewHolder_ViewBinding(AdlQuestionDateViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.question_date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlQuestionDateViewHolder target = this.target;
    // A repeated unbind throws here, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;

    super.unbind();
  }
}
