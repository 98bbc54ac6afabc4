/*
 * The constructor looks up the required question_text view in the row, casts it to TextView and
 * stores it in the holder's label; unbind later nulls both that field and the binding's own
 * reference to the holder.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

/**
 * Binds the question text shared by every question row; the seven question bindings extend it.
 */
public class AdlQuestionViewHolder_ViewBinding implements Unbinder {
  private AdlQuestionViewHolder target;

  @UiThread
  public AdlQuestionViewHolder_ViewBinding(AdlQuestionViewHolder target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'label'", TextView.class);
  }

  /**
   * Subclasses that override this must call it, as CallSuper requires, and a second call throws
   * because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    AdlQuestionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}
