/*
 * Extends the question holder with three NumberPicker fields bound from the
 * question_number_value_hh, _mm and _ss views.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import butterknife.BindView;

import com.shawnlin.numberpicker.NumberPicker;

import it.weltavel.app.R;

class AdlQuestionTimeViewHolder extends AdlQuestionViewHolder
{
    @BindView(R.id.question_number_value_hh)    NumberPicker    numberValueHh;
    @BindView(R.id.question_number_value_mm)    NumberPicker    numberValueMm;
    @BindView(R.id.question_number_value_ss)    NumberPicker    numberValueSs;

    AdlQuestionTimeViewHolder(View view)
    {
        super(view);
    }
}
