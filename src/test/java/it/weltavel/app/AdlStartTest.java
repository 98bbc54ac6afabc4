/*
 * Drives the login and account screens from the launcher through AppFlow, which starts the server
 * on its default port before each test and closes it afterwards. Each test types credentials into
 * the login screen and lets the flow turn the main looper until the expected screen becomes
 * current. It then checks the outcome: a field error or server message, the home menu and its
 * video call, the toolbar's preferences and logout, a PIN change for a restricted account, or an
 * operator choosing a cared-for user.
 */
package it.weltavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.view.activity.AdlCaringProxiesActivity;
import it.weltavel.app.view.activity.AdlHomeActivity;
import it.weltavel.app.view.activity.AdlLoginActivity;
import it.weltavel.app.view.activity.AdlPinChangeActivity;
import it.weltavel.app.view.activity.AdlPreferencesActivity;
import it.weltavel.app.view.adapter.AdlCaringProxiesAdapter;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;

/** The start and the account screens, from the launcher, with the server stand-in running. */
@RunWith(AppTestRunner.class)
public class AdlStartTest {

    /**
     * Created anew before each test and closed after it, which clears the saved state and database
     * and stops the server.
     */
    private AppFlow flow;

    @Before
    public void start() throws Exception {
        flow = new AppFlow().launch();
    }

    @After
    public void stop() {
        flow.close();
    }

    /**
     * Waits, turning the looper, until the login screen is the current one, and fails after 30 s.
     */
    private AdlLoginActivity login() throws Exception {
        return flow.await(AdlLoginActivity.class);
    }

    private void enter(AdlLoginActivity login, String uid, String secret) {
        ((EditText) login.findViewById(R.id.login_identifier_et)).setText(uid);
        ((EditText) login.findViewById(R.id.login_secret_et)).setText(secret);
        // Both fields are filled before the click, so the click validates them together.
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void noAccountLeadsToLoginWhichChecksTheFields() throws Exception {
        AdlLoginActivity login = login();
        enter(login, "", "patient01pw");
        // The missing identifier is flagged on the field without any request to the server.
        assertNotNull(((EditText) login.findViewById(R.id.login_identifier_et)).getError());

        enter(login, "patient01", "wrongpassword");
        // Gives the refused login time to come back from the server and open its dialog.
        flow.settle(1500);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String shown = message.getText().toString();
        assertTrue(shown, shown.contains("Invalid credentials"));
    }

    @Test
    public void patientReachesHomeAndOpensTheVideoCall() throws Exception {
        enter(login(), "patient01", "patient01pw");
        AdlHomeActivity home = flow.await(AdlHomeActivity.class);

        RecyclerView menu = home.findViewById(R.id.home_rv);
        // Robolectric does no layout pass on its own, so the list is measured and laid out tall
        // enough for every row to get a view holder.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 4000);
        // The video call is the last entry of the home menu.
        int videoCall = AdlHomeMenuMain.toArray().length - 1;
        menu.findViewHolderForAdapterPosition(videoCall).itemView.performClick();

        Intent view = shadowOf(flow.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith(AdcAppState.getCallVideoAddress()));
        // The address comes from the account the server returned at login.
        assertEquals("https://meet.example.org/room/patient01", AdcAppState.getCallVideoAddress());
    }

    @Test
    public void toolbarOpensUnitPreferencesAndLogsOutToLoginWithTheLocalDataCleared() throws Exception {
        enter(login(), "patient01", "patient01pw");
        AdlHomeActivity home = flow.await(AdlHomeActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_top_unit_preferences));
        // The preferences entry only starts another activity, so its intent is read directly.
        assertEquals(AdlPreferencesActivity.class.getName(), shadowOf(flow.app).getNextStartedActivity().getComponent().getClassName());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_top_logout));
        // Logout must bring the login screen back and leave no account saved.
        login();
        assertNull(AdcAppState.getAccount());
    }

    @Test
    public void restrictedAccountChangesItsPinThenLogsInWithIt() throws Exception {
        enter(login(), "patient02", "2468");
        // A PIN account is sent to change its PIN before it can reach home.
        AdlPinChangeActivity pin = flow.await(AdlPinChangeActivity.class);
        ((EditText) pin.findViewById(R.id.pin_change_old_et)).setText("2468");
        ((EditText) pin.findViewById(R.id.pin_change_new_et)).setText("1357");
        ((EditText) pin.findViewById(R.id.pin_change_new_retype_et)).setText("1357");
        // After the change the app returns to the login screen, which the next step waits for.
        pin.findViewById(R.id.pin_change_button).performClick();

        enter(login(), "patient02", "1357");
        flow.await(AdlHomeActivity.class);
    }

    @Test
    public void operatorPicksAUserAndReachesHome() throws Exception {
        enter(login(), "operator01", "operator01pw");
        AdlCaringProxiesActivity proxies = flow.await(AdlCaringProxiesActivity.class);
        // The user list loads from the server after the screen opens.
        flow.settle(1500);

        RecyclerView users = proxies.findViewById(R.id.list_view_rv);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 4000);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();

        flow.await(AdlHomeActivity.class);
        AdcCaringProxy chosen = ((AdlCaringProxiesAdapter) users.getAdapter()).getItem(0);
        // The chosen row's id becomes the current target's remote id.
        assertEquals(chosen.id, AdcAppState.getCurrentTarget().getRemoteId());
    }
}
