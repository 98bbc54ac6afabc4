/*
 * Base screen that places the subclass layout under a shared toolbar, builds the options menu from
 * the screen's own menu plus logout, and dispatches messenger messages. handleMessage turns
 * msg.what into an AdlActivityMessenger.Message and handles failures, new events, notifications,
 * logout, target changes and toasts here. Every other kind goes to the subclass's
 * handleOtherMessages. The controller lives from onCreate, is registered only between onStart and
 * onStop, and receives the logout request.
 */
package it.weltavel.app.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.view.activity.MmcActivityBase;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlToolbarActivityController;

import timber.log.Timber;

/**
 * Base of the screens with a toolbar: the toolbar holds the screen's menu and log out; the
 * messages shared by every such screen are handled here, the others by the screen.
 */
public abstract class AdlActivityToolbar<C extends AdlToolbarActivityController> extends MmcActivityBase<AdlActivityMessenger> {

    protected C controller;

    protected abstract C createController();

    /** 0 when the screen has no menu of its own. */
    protected abstract int getMenuResId();

    protected abstract void handleOtherMessages(Message msg);

    /** Every screen's layout goes below the toolbar. */
    @Override
    public void setContentView(int layoutResID) {
        // Inflating toolbar_main first provides the toolbar_content container. The screen's layout
        // is then attached inside it, and the toolbar is looked up only after both are in place.
        super.setContentView(R.layout.toolbar_main);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.toolbar_content), true);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        controller = createController();
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.register();
    }

    @Override
    protected void onStop() {
        controller.unregister();
        super.onStop();
    }

    @Override
    protected AdlActivityMessenger createMessenger(Handler baseHandler) {
        return new AdlActivityMessenger(baseHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screen's own items are inflated first, so they come before the logout item.
        if (getMenuResId() != 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        getMenuInflater().inflate(R.menu.menu_top_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_top_logout) {
            // The screen is locked before the logout request; in this class only
            // OnLastCommandFailed unlocks it again.
            lockScreen(true);
            controller.doLogout(ANIMATION_TIME);
            return true;
        }
        if (item.getItemId() == R.id.menu_top_unit_preferences) {
            startActivity(new Intent(this, AdlPreferencesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleMessage(Message msg) {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        // An id with no matching Message constant is rejected with an exception rather than
        // silently ignored.
        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        switch (message) {
            // A failed command unlocks the screen and shows the error on animatedView.
            case OnLastCommandFailed:
                lockScreen(false);
                showError(animatedView, (MmcAppError) msg.obj);
                break;
            case OnNewEvents:
                onNewEvents((AdcEvent[]) msg.obj);
                break;
            case OnNewNotifications:
                onNewNotifications((AdcNotification[]) msg.obj);
                break;
            case OnLogout:
                Timber.d("Logged out");
                Intent intent = new Intent(this, AdlLoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to a logged-in
                // screen, and finish closes this one as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case OnUseTarget:
                onUseTarget();
                break;
            case DoShowToast:
                // arg1 must be a string resource id; arg2 is passed to showToast as its second
                // argument.
                showToast(getString(msg.arg1), msg.arg2);
                break;
            default:
                handleOtherMessages(msg);
        }
        // Every known message counts as handled, including ones a subclass only logs.
        return true;
    }

    /** The target changed: screens working on a target start again from the right place. */
    protected void onUseTarget() {
        // The base hook only logs; screens that must react to a new target override it.
        Timber.d("OnUseTarget called");
    }

    protected void onNewEvents(@NonNull AdcEvent[] events) {
        // events must not be null here; only the count is logged unless a screen overrides this.
        Timber.d("%d new events", events.length);
    }

    protected void onNewNotifications(AdcNotification[] items) {
        // Unlike onNewEvents, a null array is accepted and logged as 0.
        Timber.d("%d new notifications", items == null ? 0 : items.length);
    }
}
