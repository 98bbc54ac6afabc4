/*
 * Base holder for question rows, binding the question_text TextView to label; the select and time
 * holders extend it.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlQuestionViewHolder extends MmcBaseViewHolder
{
    @BindView(R.id.question_text)   TextView label;

    AdlQuestionViewHolder(View view)
    {
        super(view);
    }
}
