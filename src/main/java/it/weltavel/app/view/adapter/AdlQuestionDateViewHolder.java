/*
 * Holds a date question, adding one text view for the date to the shared question fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlQuestionDateViewHolder extends AdlQuestionViewHolder {

    @BindView(R.id.question_date) TextView date;

    AdlQuestionDateViewHolder(View view) {
        super(view);
    }
}
