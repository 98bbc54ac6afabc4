/*
 * Builds the main menu from AdlHomeMenuMain's entries and dispatches taps. onItemClicked maps each
 * entry to the screen it starts, or opens the video-call address in Chrome. Back depends on the
 * account: an operator account locks the screen and asks the controller to reset the target, and
 * onUseTarget then starts AdlCaringProxiesActivity. Any other account, or no account, asks to
 * close the application. Messages reaching handleOtherMessages are only logged.
 */
package it.weltavel.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlHomeActivityController;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.adapter.AdlHomeMenuMainAdapter;

import timber.log.Timber;

/**
 * The home menu: each entry opens its screen. An operator going back leaves the chosen user and
 * returns to the caring proxies.
 */
public class AdlHomeActivity extends AdlActivityToolbar<AdlHomeActivityController> implements MmcOnItemClickedEventListener
{
    /**
     * Holds the menu entries so a click position can be mapped back to its entry.
     */
    private AdlHomeMenuMainAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RecyclerView menu = findViewById(R.id.home_rv);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.addItemDecoration(new MmcItemDecorator(10, 0));

        // The activity is both context and click listener, so taps come back to onItemClicked.
        adapter = new AdlHomeMenuMainAdapter(AdlHomeMenuMain.toArray(), this, R.layout.rv_item_home_menu, this);
        menu.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(View view, int position)
    {
        // When getItem gives null for the position, the tap is ignored.
        AdlHomeMenuMain item = adapter.getItem(position);

        if (item == null)
        {
            return;
        }
        switch (item)
        {
            case MeasuresNew:
                // Both measure entries open the same templates screen; the id in the extra selects
                // new telemetry or history.
                startActivity(new android.content.Intent(this, AdlMeteringTemplatesActivity.class)
                        .putExtra(AdlMeteringTemplatesActivity.ACTIVITY_TAG, AdlMeteringTemplatesActivity.Activity.Telemetry.id));
                break;
            case MeasuresHistory:
                startActivity(new android.content.Intent(this, AdlMeteringTemplatesActivity.class)
                        .putExtra(AdlMeteringTemplatesActivity.ACTIVITY_TAG, AdlMeteringTemplatesActivity.Activity.History.id));
                break;
            case Survey:
                startActivity(new android.content.Intent(this, AdlSurveySectionsActivity.class));
                break;
            case Annotations:
                startActivity(new android.content.Intent(this, AdlAnnotationsActivity.class));
                break;
            case UserProfile:
                startActivity(new Intent(this, AdlUserProfileActivity.class));
                break;
            case Thresholds:
                startActivity(new Intent(this, AdlThresholdsActivity.class));
                break;
            case Reminders:
                startActivity(new Intent(this, AdlRemindersActivity.class));
                break;
            case VideoCall:
                // The address is read from the app state at the moment of the tap.
                openUriWithChrome(AdcAppState.getCallVideoAddress());
                break;
            default:
                // Entries without a case here are logged, and no screen is opened.
                Timber.w("No screen for %s", item);
        }
    }

    @Override
    public boolean onItemLongClicked(View view, int position)
    {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        AdcAccount account = AdcAppState.getAccount();

        // A null account takes the close branch, the same as a non-operator account.
        if (account != null && account.isOperatorAccount())
        {
            // The screen is locked before the controller reset, so no tap is handled while the
            // switch back to the user choice is pending.
            lockScreen(true);
            controller.resetTarget();
        }
        else
        {
            closeApplicationRequest();
        }
    }

    @Override
    protected void onUseTarget()
    {
        // Only the operator's reset reaches here: back to the choice of a user.
        startActivity(AdlCaringProxiesActivity.class);
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            // An unknown id is a programming error and crashes the screen.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        // Every known message is only logged; this screen acts on none of them.
        Timber.w("Unhandled message %s", message);
    }

    @Override
    protected AdlHomeActivityController createController()
    {
        return new AdlHomeActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.home_main;
    }
}
