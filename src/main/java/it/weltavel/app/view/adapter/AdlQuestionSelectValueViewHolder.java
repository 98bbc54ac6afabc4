/*
 * Holds a selectable answer row: a text view for the choice and a nested list that shows follow-up
 * questions through its own questions adapter. The nested list is meant to be visible only while
 * it holds questions. addItem shows it, removeItem hides it once the count reaches zero, and
 * removeItems empties and hides it. Unlike the other question holders, it extends the base holder
 * directly.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

class AdlQuestionSelectValueViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.question_select_item) TextView selectItem;
    @BindView(R.id.question_children_rv) RecyclerView childrenRv;

    private AdlQuestionsAdapter adapter;

    AdlQuestionSelectValueViewHolder(View view, Context context) {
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

    void addItem(AdcSurvey.Question information) {
        adapter.addItem(information);
        // isShown also needs every ancestor to be visible, so VISIBLE may be set again even when
        // this list already has it.
        if (!childrenRv.isShown()) {
            childrenRv.setVisibility(View.VISIBLE);
        }
    }

    void removeItem(AdcSurvey.Question information) {
        adapter.removeItem(information);
        // The count is checked after the removal, so hiding happens only when the last question
        // goes.
        if (adapter.getItemCount() == 0) {
            childrenRv.setVisibility(View.GONE);
        }
    }

    void removeItems() {
        // The child views are dropped before the adapter gets null, and then the list is hidden.
        childrenRv.removeAllViews();
        adapter.setItems(null);
        childrenRv.setVisibility(View.GONE);
    }
}
