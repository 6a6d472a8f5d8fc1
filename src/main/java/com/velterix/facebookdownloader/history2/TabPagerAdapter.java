/*
 * Supplies ViewPager pages from two parallel lists given at construction: fragments for the pages
 * and titles for their tabs.
 */
package com.velterix.facebookdownloader.history2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of MainActivity's ViewPager: one fragment per tab, titled from the parallel list.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    /**
     * The lists are kept as given, so later changes to them show in the next queries. A titles
     * list shorter than fragments makes getPageTitle throw IndexOutOfBoundsException.
     */
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
