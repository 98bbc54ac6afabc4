package it.norsalio.mmc.core.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 adapter over the fragments added to it, each with its tab title; the pages are the
 * very instances added, so callers may keep and use them.
 */
public class MmcViewPagerAdapter extends FragmentStateAdapter {

    /**
     * fragments and titles are parallel lists: index i of one matches index i of the other. Only
     * addFragment appends, and it appends to both.
     */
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
        // Returns the very instance that was added, not a new one. The position must be below
        // getItemCount(), or the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
