/*
 * Holds a number question entered through a NumberPicker, added to the shared question fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import butterknife.BindView;

import com.shawnlin.numberpicker.NumberPicker;

import it.weltavel.app.R;

class AdlQuestionNumberViewHolder extends AdlQuestionViewHolder {

    @BindView(R.id.question_number_value) NumberPicker numberValue;

    AdlQuestionNumberViewHolder(View view) {
        super(view);
    }
}
