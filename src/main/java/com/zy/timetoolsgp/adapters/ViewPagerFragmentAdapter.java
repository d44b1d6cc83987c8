package com.zy.timetoolsgp.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments, one page per fragment in the order they were added.
 * Pages that leave the pager's window are removed from the FragmentManager and added again when
 * they come back, so the fragments build a fresh view each time. getItemPosition answers
 * POSITION_NONE, so after removeFragment a notifyDataSetChanged rebuilds every page from the list.
 */
public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentManager fm) {
        // The fragments track visibility through setUserVisibleHint (BaseFragment), so that
        // behaviour is kept.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    /**
     * Drops the page at position. The caller follows with notifyDataSetChanged.
     */
    public void removeFragment(int position) {
        if (position >= 0 && position < mFragments.size()) {
            mFragments.remove(position);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
