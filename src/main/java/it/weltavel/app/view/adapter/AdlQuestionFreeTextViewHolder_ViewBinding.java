/*
 * Binds the free text area after the parent binding has run. On unbind, it clears that field
 * before the parent clears its own fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlQuestionFreeTextViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding {
  private AdlQuestionFreeTextViewHolder target;

  public AdlQuestionFreeTextViewHolder_ViewBinding(AdlQuestionFreeTextViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.freeText = Utils.findRequiredViewAsType(source, R.id.question_text_area, "field 'freeText'", EditText.class);
  }

  @Override
  public void unbind() {
    AdlQuestionFreeTextViewHolder target = this.target;
    // A repeated unbind throws here, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.freeText = null;

    super.unbind();
  }
}
