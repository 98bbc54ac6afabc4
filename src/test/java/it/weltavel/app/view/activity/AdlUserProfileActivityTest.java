/*
 * Robolectric test of the user profile screen as seen by a logged-in operator who has chosen
 * another user. Setup starts the service through AppFlow and logs in, and teardown closes the flow
 * after each test. The test selects user 1001 and opens the profile from the home menu. It reads
 * each of the four ViewPager2 pages into "label=content; " strings and checks them, then taps a
 * phone entry and expects a dial intent.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.adapter.AdlUserProfileAdapter;
import it.weltavel.app.view.adapter.AdlUserProfileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AdlUserProfileActivityTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService().login("operator01", "operator01pw");
    }

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void showsTheChosenUsersProfileToTheOperator() throws Exception {
        // the operator chooses user 1001, as the caring proxies screen does
        flow.useTarget(1001);

        AppFlow.fromHome(AdlHomeMenuMain.UserProfile, AdlUserProfileActivity.class);
        ActivityController<AdlUserProfileActivity> screen = Robolectric.buildActivity(AdlUserProfileActivity.class).setup();
        AdlUserProfileActivity activity = screen.get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // The pages can only be looked up once the pager has an adapter, so the test waits for
        // that first.
        flow.until(() -> pager.getAdapter() != null);

        List<String> sections = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // FragmentStateAdapter tags each fragment it adds with "f" followed by the item id, so
            // this tag finds the fragment for page i.
            String tag = "f" + pager.getAdapter().getItemId(i);
            flow.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
            RecyclerView list = page.requireView().findViewById(R.id.list_view_rv);
            StringBuilder section = new StringBuilder();
            for (AdlUserProfileItem item : ((AdlUserProfileAdapter) list.getAdapter()).getItems()) {
                section.append(item.label).append('=').append(item.content).append("; ");
            }
            sections.add(section.toString());
        }
        // registry, contacts, references, physiological data: fetched for the chosen user
        assertTrue(sections.get(0), sections.get(0).startsWith("Name=Mario; Surname=Rossi; Tax code=RSSMRA50A01F205X;"));
        // The section text is also the failure message, so a mismatch prints everything read from
        // that page.
        assertTrue(sections.get(1), sections.get(1).contains("Address=Via Roma 1;") && sections.get(1).contains("E-mail=mario.rossi@example.org;"));
        assertTrue(sections.get(2), sections.get(2).startsWith("Contact name=Anna; Contact surname=Bianchi;"));
        assertTrue(sections.get(3), sections.get(3).contains("Gender=Male; Height=174 cm; Weight=82.5 kg;") && sections.get(3).endsWith("Blood group=A+; "));

        // one touch on a phone number of the contacts starts the dialer
        pager.setCurrentItem(1, false);
        RecyclerView contacts = activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(1)).requireView().findViewById(R.id.list_view_rv);
        List<AdlUserProfileItem> items = ((AdlUserProfileAdapter) contacts.getAdapter()).getItems();
        // Finds the first item whose action is the phone action. If there is none, get runs past
        // the end and throws IndexOutOfBoundsException.
        int phone = 0;
        while (!AdlUserProfileAdapter.ACTION_PHONE.equals(items.get(phone).action)) phone++;
        contacts.scrollToPosition(phone);
        flow.settle(100);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, hence
        // the scroll and settle before it.
        View field = contacts.findViewHolderForAdapterPosition(phone).itemView.findViewById(R.id.user_profile_item_content);
        long now = SystemClock.uptimeMillis();
        // The down and up events share a down time and are 50 ms apart at point (1,1) inside the
        // field, forming a tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Running the main looper's pending work lets the click handler run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        screen.pause().stop().destroy();
    }
}
