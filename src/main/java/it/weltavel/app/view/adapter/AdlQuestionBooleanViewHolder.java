/*
 * Holds a yes/no question: a radio group plus a nested list that shows child questions through its
 * own questions adapter. The constructor wires the nested list and its adapter once. setItems then
 * only replaces that adapter's content.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.norsalio.mmc.core.view.custom.MmcRadioGroup;

class AdlQuestionBooleanViewHolder extends AdlQuestionViewHolder {

    @BindView(R.id.question_radio_group) MmcRadioGroup radioGroup;
    @BindView(R.id.question_children_rv) RecyclerView childrenRv;

    private AdlQuestionsAdapter adapter;

    AdlQuestionBooleanViewHolder(View view, Context context) {
        super(view);
        // add some space between children questions...
        childrenRv.addItemDecoration(new MmcItemDecorator(10, 0));
        // set linear layout manager
        childrenRv.setLayoutManager(new LinearLayoutManager(context));
        // create inner adapter...
        adapter = new AdlQuestionsAdapter(null, context);
        // ...and use it
        childrenRv.setAdapter(adapter);
    }

    void setItems(AdcSurvey.Question[] questions) {
        // On null, the nested list's child views are removed directly, and then the adapter is
        // handed null as well.
        if (questions == null) {
            childrenRv.removeAllViews();
        }
        adapter.setItems(questions);
    }
}
