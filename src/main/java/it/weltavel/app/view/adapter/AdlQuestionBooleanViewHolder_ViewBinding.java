/*
 * Binds the radio group and nested list of the boolean question holder by id, after the parent
 * binding has bound the shared question fields. On unbind, it clears these two fields and then
 * delegates to the parent.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.custom.MmcRadioGroup;

public class AdlQuestionBooleanViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding {
  private AdlQuestionBooleanViewHolder target;

  public AdlQuestionBooleanViewHolder_ViewBinding(AdlQuestionBooleanViewHolder target, View source) {
    // The parent binding runs first, so the shared fields are already bound before these lookups.
    super(target, source);

    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.question_radio_group, "field 'radioGroup'", MmcRadioGroup.class);
    target.childrenRv = Utils.findRequiredViewAsType(source, R.id.question_children_rv, "field 'childrenRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AdlQuestionBooleanViewHolder target = this.target;
    // Nulling target on the first call makes a repeated unbind throw. The call to super.unbind
    // comes last, after this class's own fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.childrenRv = null;

    super.unbind();
  }
}
