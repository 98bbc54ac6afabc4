package it.norsalio.mmc.core.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 adapter over the fragments added to it, each with its tab title; the pages are the
 * very instances added, so callers may keep and use them. Each page's id is its instance's, so
 * the pages that the pager restores after a rotation match none and give way to the new ones.
 */
public class MmcViewPagerAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MmcViewPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public CharSequence getFragmentTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : fragments) {
            if (System.identityHashCode(fragment) == itemId) return true;
        }
        return false;
    }
}
