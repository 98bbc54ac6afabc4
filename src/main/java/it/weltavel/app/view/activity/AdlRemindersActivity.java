/*
 * Lists the reminders from AdcAppState in a RecyclerView and keeps that list current. onCreate
 * picks a two-column grid on extra-large screens in landscape and a single column otherwise. It
 * shows the empty label only when there are no reminders. Later OnNewReminders messages replace
 * the adapter's items and re-check the empty label, other known messages are logged, and an
 * unknown message id throws.
 */
package it.weltavel.app.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlRemindersActivityController;
import it.weltavel.app.view.adapter.AdlRemindersAdapter;
import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

import timber.log.Timber;

public class AdlRemindersActivity extends AdlActivityToolbar<AdlRemindersActivityController>
{
    @BindView(R.id.list_view_rv)
    RecyclerView remindersRv;
    @BindView(R.id.list_view_empty_label)
    TextView emptyLabel;

    private AdlRemindersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both conditions are needed; for example, an extra-large tablet in portrait still gets
        // the single-column list.
        boolean gridLayout = isScreenExtraLarge() && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        remindersRv.setLayoutManager(gridLayout ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));

        AdcReminder[] array = AdcAppState.getReminders();

        adapter = new AdlRemindersAdapter(array, this, R.layout.rv_item_reminder);

        // The second decorator argument is 10 in grid mode and 0 in list mode.
        remindersRv.addItemDecoration(new MmcItemDecorator(10, gridLayout ? 10 : 0));
        remindersRv.setAdapter(adapter);

        // The label is visible exactly when the array has no entries, and gone otherwise.
        emptyLabel.setVisibility(array.length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        // fromId maps msg.what back to the enum; null means the id matches no known message.
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnNewReminders)
        {
            // For this message msg.obj must be an AdcReminder[]; any other type makes the cast
            // throw.
            AdcReminder[] array = (AdcReminder[]) msg.obj;

            adapter.setItems(array);

            emptyLabel.setVisibility(array.length == 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlRemindersActivityController createController()
    {
        return new AdlRemindersActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.reminders_main;
    }
}
