/*
 * Sets and clears the questionRv field of a select-question holder, chaining to the base binding
 * for the inherited label.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlQuestionSelectViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding
{
    private AdlQuestionSelectViewHolder target;

    @UiThread
    public AdlQuestionSelectViewHolder_ViewBinding(AdlQuestionSelectViewHolder target, View source)
    {
        super(target, source);
        this.target = target;

        // The lookup throws if question_rv is missing or is not a RecyclerView, so the layout must
        // supply it.
        target.questionRv = Utils.findRequiredViewAsType(source, R.id.question_rv, "field 'questionRv'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        AdlQuestionSelectViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind throw; this class's field is cleared before
        // super.unbind clears the base fields.
        this.target = null;

        target.questionRv = null;

        super.unbind();
    }
}
