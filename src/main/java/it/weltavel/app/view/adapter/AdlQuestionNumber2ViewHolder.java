/*
 * Holds a number question shown as plain text, adding one value text view to the shared question
 * fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlQuestionNumber2ViewHolder extends AdlQuestionViewHolder {

    @BindView(R.id.question_value) TextView numberValue;

    AdlQuestionNumber2ViewHolder(View view) {
        super(view);
    }
}
