/*
 * Binds the select item text view and nested list of the select value holder by id. That holder
 * has no shared question fields, so this binding implements Unbinder itself and has no parent
 * unbind to call.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlQuestionSelectValueViewHolder_ViewBinding implements Unbinder {
  private AdlQuestionSelectValueViewHolder target;

  public AdlQuestionSelectValueViewHolder_ViewBinding(AdlQuestionSelectValueViewHolder target, View source) {
    this.target = target;

    target.selectItem = Utils.findRequiredViewAsType(source, R.id.question_select_item, "field 'selectItem'", TextView.class);
    target.childrenRv = Utils.findRequiredViewAsType(source, R.id.question_children_rv, "field 'childrenRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AdlQuestionSelectValueViewHolder target = this.target;
    // Nulling target on the first call makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectItem = null;
    target.childrenRv = null;
  }
}
