/*
 * Builds one block of text from an AImprove message and shows it in a single TextView. It does
 * this on create from the message AdcAppState holds, and again each time the messenger delivers
 * OnNewAImproveMessage. The text keeps a fixed order: the results line, then each action's action
 * lines and note lines, then the swab line, with blocks separated by blank lines. The toolbar,
 * menu, logout and shared messages come from AdlActivityToolbar.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import it.norsalio.adl.core.engine.model.AdcAImproveMessage;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexResponse;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlAImproveActivityController;

import timber.log.Timber;

/**
 * Shows AdcAppState's AImprove message (opened from its push notification): the index results when
 * there are any, and the actions and notes for the reader's role (patient actions for user
 * accounts, medical ones for everyone else, as the notification decides).
 */
public class AdlAImproveActivity extends AdlActivityToolbar<AdlAImproveActivityController>
{
    /**
     * The only view this screen writes; each call to show replaces its whole text.
     */
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        text = findViewById(R.id.aimprove_message);
        show(AdcAppState.getAImproveMessage());
    }

    private void show(AdcAImproveMessage message)
    {
        // A null message shows the placeholder string rather than leaving the view empty.
        if (message == null)
        {
            text.setText(R.string.aimprove_none);
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (message.results != null)
        {
            sb.append(getString(R.string.aimprove_results, message.results.score, message.results.cluster, message.results.description)).append("\n\n");
        }

        AdcAccount account = AdcAppState.getAccount();
        // The role picks the list: patient actions only when there is an account and it is a user
        // account, so a null account falls to the medical list. A null actions object leaves the
        // list null, and the loop is skipped.
        AdcRestClinicalStabilityIndexResponse.Action[] actions = message.actions == null ? null
                : account != null && account.isUserAccount() ? message.actions.patient : message.actions.medical;
        if (actions != null)
        {
            for (AdcRestClinicalStabilityIndexResponse.Action action : actions)
            {
                // Empty arrays are skipped as well as null ones, so no blank block is ever
                // appended.
                if (action.actions != null && action.actions.length > 0)
                {
                    sb.append(TextUtils.join("\n", action.actions)).append("\n\n");
                }
                if (action.notes != null && action.notes.length > 0)
                {
                    sb.append(TextUtils.join("\n", action.notes)).append("\n\n");
                }
            }
        }

        if (message.swabIndex != null)
        {
            sb.append(getString(R.string.aimprove_swab, message.swabIndex.description));
        }

        // trim drops the blank line left after the last block; e.g. results R and one action with
        // lines a and b build "R\n\na\nb\n\n", which is shown as "R\n\na\nb".
        text.setText(sb.toString().trim());
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnNewAImproveMessage)
        {
            // A newer message arriving while the screen is open replaces the shown text; a null
            // object shows the placeholder.
            show((AdcAImproveMessage) msg.obj);
        }
        else
        {
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlAImproveActivityController createController()
    {
        return new AdlAImproveActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        // With 0, the toolbar menu holds only the logout entry.
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.aimprove_main;
    }
}
