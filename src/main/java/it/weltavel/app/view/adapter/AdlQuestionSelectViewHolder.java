/*
 * Extends the question holder with a RecyclerView that ButterKnife binds from the question_rv
 * view.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlQuestionSelectViewHolder extends AdlQuestionViewHolder
{
    @BindView(R.id.question_rv) RecyclerView questionRv;

    AdlQuestionSelectViewHolder(View view)
    {
        super(view);
    }
}
