/*
 * Fills a RecyclerView with the thresholds held in AdcAppState and keeps an empty label in step
 * with the list size. The adapter is built once in onCreate from the stored array. Later arrays
 * arrive as OnNewThresholds messages through handleOtherMessages and replace the adapter's items.
 * The menu_top_goals item opens AdlGoalsActivity, and every other menu item falls through to the
 * base class.
 */
package it.weltavel.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlThresholdsActivityController;
import it.weltavel.app.view.adapter.AdlThresholdsAdapter;

import timber.log.Timber;

/**
 * Lists the thresholds from AdcAppState and replaces them when new ones arrive from the sync; the
 * toolbar opens the goals, the other targets the server sets.
 */
public class AdlThresholdsActivity extends AdlActivityToolbar<AdlThresholdsActivityController>
{
    private AdlThresholdsAdapter adapter;
    private TextView emptyLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RecyclerView thresholdsRv = findViewById(R.id.list_view_rv);
        emptyLabel = findViewById(R.id.list_view_empty_label);

        // The array must not be null, because its length is read below to set the empty label.
        AdcThreshold[] array = AdcAppState.getThresholds();

        adapter = new AdlThresholdsAdapter(array, this, R.layout.rv_item_threshold);
        thresholdsRv.setLayoutManager(new LinearLayoutManager(this));
        thresholdsRv.addItemDecoration(new MmcItemDecorator(10, 0));
        thresholdsRv.setAdapter(adapter);

        // The label is visible only for a zero-length array and is gone otherwise.
        emptyLabel.setVisibility(array.length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_top_goals)
        {
            startActivity(new Intent(this, AdlGoalsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        // fromId maps msg.what back to the enum and gives null for an id that has no constant.
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            // An id unknown to the enum throws here, while a known message that this screen does
            // not handle is only logged.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnNewThresholds)
        {
            // The payload is cast without a check, so the sender must put an AdcThreshold[] in
            // obj.
            AdcThreshold[] array = (AdcThreshold[]) msg.obj;

            adapter.setItems(array);

            // This is checked again on each replacement so the label follows the new size. For
            // example, a refresh from 3 items to 0 makes it visible.
            emptyLabel.setVisibility(array.length == 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlThresholdsActivityController createController()
    {
        // The controller gets this activity's messenger, so the messages it queues arrive at
        // handleOtherMessages.
        return new AdlThresholdsActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return R.menu.menu_top_thresholds;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.thresholds_main;
    }
}
