/*
 * Builds the four profile tabs only once a profile is present in AdcAppState. If a profile is
 * already there, the pager is set up immediately. Otherwise the screen is locked and the
 * controller is asked to fetch the profile. The OnUseUserProfile message then unlocks the screen
 * and sets up the pager. setupViewPager is called from these two places only.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcViewPagerAdapter;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlUserProfileActivityController;
import it.weltavel.app.view.fragment.AdlUserProfileFragment;

import timber.log.Timber;

/**
 * The current target's profile in four tabs: registry, contacts, references and physiological
 * data. A profile not yet loaded is fetched first.
 */
public class AdlUserProfileActivity extends AdlActivityToolbar<AdlUserProfileActivityController>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (AdcAppState.getUserProfile() != null)
        {
            setupViewPager();
        }
        else
        {
            // The base unlocks on a failed fetch.
            lockScreen(true);
            // ANIMATION_TIME is passed to the controller as the delay argument.
            controller.getUserProfile(ANIMATION_TIME);
        }
    }

    private void setupViewPager()
    {
        MmcViewPagerAdapter adapter = new MmcViewPagerAdapter(this);

        // Tabs appear in the order of the addFragment calls. Each fragment is created for its
        // section constant, and the adapter keeps the title that the mediator reads by position.
        adapter.addFragment(AdlUserProfileFragment.getInstance(AdlUserProfileFragment.SECTION_REGISTRY), getString(R.string.menu_tab_user_profile_registry));
        adapter.addFragment(AdlUserProfileFragment.getInstance(AdlUserProfileFragment.SECTION_CONTACTS), getString(R.string.menu_tab_user_profile_contacts));
        adapter.addFragment(AdlUserProfileFragment.getInstance(AdlUserProfileFragment.SECTION_REFERENCES), getString(R.string.menu_tab_user_profile_references));
        adapter.addFragment(AdlUserProfileFragment.getInstance(AdlUserProfileFragment.SECTION_PHYSIOLOGICAL), getString(R.string.menu_tab_user_profile_physiological));

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        viewPager.setAdapter(adapter);

        // The mediator names each tab from the adapter's title at the same position. attach()
        // links the tab strip to the pager so that the two stay in step.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getFragmentTitle(position))).attach();
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            // An id unknown to the enum throws, while a known message that this screen does not
            // handle is only logged.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnUseUserProfile)
        {
            // The screen is unlocked before the tabs are built, which releases the lock taken in
            // onCreate.
            lockScreen(false);
            setupViewPager();
        }
        else
        {
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlUserProfileActivityController createController()
    {
        return new AdlUserProfileActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.user_profile_main;
    }
}
