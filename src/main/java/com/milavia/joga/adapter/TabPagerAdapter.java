/*
 * Serves a fixed list of fragments to a pager by index, with optional titles for the tabs.
 */
package com.milavia.joga.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页
 */

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private String[] titles;
    /**
     * The caller's list is copied into this final field, so later changes to that list don't
     * change the pages. getFragments, however, returns this internal list itself.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.titles = titles;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is set only by the three-argument constructor, and it needs an entry for every
        // page index.
        return titles[position];
    }
}
