/*
 * Shows the goal list. onCreate fills an adapter with the goals held in AdcAppState and shows or
 * hides an empty label. Each later OnGoals message carries a goal array; it replaces the adapter's
 * items and sets the label again. The controller from createController is given the activity's
 * messenger.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlGoalsActivityController;
import it.weltavel.app.view.adapter.AdlGoalsAdapter;

import timber.log.Timber;

/**
 * Lists the goals from AdcAppState, each with its gauge, and replaces them when new ones arrive
 * from the sync.
 */
public class AdlGoalsActivity extends AdlActivityToolbar<AdlGoalsActivityController>
{
    /**
     * Kept as a field so handleOtherMessages can replace its items after onCreate.
     */
    private AdlGoalsAdapter adapter;
    /**
     * Visible only while the current goal array has no entries.
     */
    private TextView emptyLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RecyclerView goalsRv = findViewById(R.id.list_view_rv);
        emptyLabel = findViewById(R.id.list_view_empty_label);

        // The adapter starts from this snapshot; newer goals come later through the OnNewGoals
        // message.
        AdcGoal[] array = AdcAppState.getGoals();

        adapter = new AdlGoalsAdapter(array, this, R.layout.rv_item_goal);
        goalsRv.setLayoutManager(new LinearLayoutManager(this));
        goalsRv.addItemDecoration(new MmcItemDecorator(10, 0));
        goalsRv.setAdapter(adapter);

        // Zero goals gives VISIBLE for the label, and three goals gives GONE; the same rule is
        // applied again on each update.
        emptyLabel.setVisibility(array.length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            // An id with no matching enum constant crashes the screen instead of being ignored.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnNewGoals)
        {
            // The message object must be the goal array; the cast fails on any other type.
            AdcGoal[] array = (AdcGoal[]) msg.obj;

            // The adapter receives the whole new array, so goals missing from it disappear from
            // the list.
            adapter.setItems(array);

            emptyLabel.setVisibility(array.length == 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            // Other known messages are logged and otherwise ignored.
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlGoalsActivityController createController()
    {
        return new AdlGoalsActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        // Returns 0, so no menu resource id is supplied for this screen.
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.goals_main;
    }
}
