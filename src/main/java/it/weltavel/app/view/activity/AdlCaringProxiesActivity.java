/*
 * Splits the operator's cared-for proxies into users and groups and shows them in two tabs of the
 * same fragment class over a ViewPager2. The list is requested on create, and OnNewCaringProxies
 * fills both tabs through the shared view model. Choosing a group asks for its members, which then
 * replace the users tab. Choosing a user asks the controller to make it the target, and
 * onUseTarget opens the home screen.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcViewPagerAdapter;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlCaringProxiesActivityController;
import it.weltavel.app.view.fragment.AdlCaringProxiesFragment;
import it.weltavel.app.view.model.AdlCaringProxiesViewModel;

import timber.log.Timber;

/**
 * The operator picks a cared-for user, directly or through one of the groups, and that user
 * becomes the target of the home screen.
 */
public class AdlCaringProxiesActivity extends AdlActivityToolbar<AdlCaringProxiesActivityController>
{
    private ViewPager2 viewPager;

    /**
     * Scoped to this activity by ViewModelProvider, so the same instance survives configuration
     * changes.
     */
    private AdlCaringProxiesViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(AdlCaringProxiesViewModel.class);

        MmcViewPagerAdapter adapter = new MmcViewPagerAdapter(this);

        // true builds the users page and false the groups page. Users are added first, so they sit
        // at position 0, which OnNewGroupMembers relies on.
        AdlCaringProxiesFragment users = AdlCaringProxiesFragment.getInstance(true);
        // The listener receives the activity as an argument, so the lambda holds no reference to
        // this instance.
        users.setOnItemSelectedEventListener((activity, item) -> activity.onUserSelected(item));
        adapter.addFragment(users, getString(R.string.menu_tab_caring_users));

        AdlCaringProxiesFragment groups = AdlCaringProxiesFragment.getInstance(false);
        groups.setOnItemSelectedEventListener((activity, item) -> activity.onGroupSelected(item));
        adapter.addFragment(groups, getString(R.string.menu_tab_caring_groups));

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        new TabLayoutMediator(
                findViewById(R.id.tab_layout),
                viewPager,
                (tab, position) -> tab.setText(adapter.getFragmentTitle(position))).attach();

        // The screen stays locked until OnNewCaringProxies or OnLastCommandFailed unlocks it.
        lockScreen(true);
        controller.getCaredByOp(ANIMATION_TIME);
    }

    void onUserSelected(AdcCaringProxy user)
    {
        Timber.d("User %d selected", user.id);

        lockScreen(true);
        // Needs a logged-in account, since the organisation id comes from its identity.
        controller.useTarget(user, AdcAppState.getAccount().getIdentity().getOrgId(), ANIMATION_TIME);
    }

    void onGroupSelected(AdcCaringProxy group)
    {
        Timber.d("Group %d selected", group.id);

        lockScreen(true);
        controller.getGroupMembers(group, ANIMATION_TIME);
    }

    @Override
    protected void onUseTarget()
    {
        // Overrides the base hook, which only logs, to open the home screen once the target is in
        // use.
        startActivity(AdlHomeActivity.class);
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnNewCaringProxies)
        {
            lockScreen(false);

            List<AdcCaringProxy> users = new ArrayList<>();
            List<AdcCaringProxy> groups = new ArrayList<>();
            // Each proxy lands in exactly one list by isGroup; e.g. 5 proxies of which 2 are
            // groups give 3 users and 2 groups.
            for (AdcCaringProxy proxy : (AdcCaringProxy[]) msg.obj)
            {
                (proxy.isGroup() ? groups : users).add(proxy);
            }
            viewModel.setCaringUsers(users.toArray(new AdcCaringProxy[0]));
            viewModel.setCaringGroups(groups.toArray(new AdcCaringProxy[0]));
        }
        else if (message == AdlActivityMessenger.Message.OnNewGroupMembers)
        {
            lockScreen(false);

            // The group's members take the users' tab.
            viewModel.setCaringUsers((AdcCaringProxy[]) msg.obj);
            // Switches to tab 0, the users tab, where the members now are.
            viewPager.setCurrentItem(0);
        }
        else
        {
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlCaringProxiesActivityController createController()
    {
        return new AdlCaringProxiesActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.tab_layout_main;
    }
}
