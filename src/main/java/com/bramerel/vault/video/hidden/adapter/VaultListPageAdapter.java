/*
 * Supplies a ViewPager with fragments and tab titles in the order addFragment was called; the two
 * lists are filled together, so index i pairs title i with fragment i.
 */
package com.bramerel.vault.video.hidden.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VaultListPageAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public VaultListPageAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Appends to both lists in one call so getPageTitle and getItem stay aligned by index.
     */
    public void addFragment(String title, Fragment fragment) {
        titleList.add(title);
        mFragmentList.add(fragment);
    }
}
