/*
 * Holds a free text question, adding one editable text area to the shared question fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlQuestionFreeTextViewHolder extends AdlQuestionViewHolder {

    @BindView(R.id.question_text_area) EditText freeText;

    AdlQuestionFreeTextViewHolder(View view) {
        super(view);
    }
}
