/*
 * Serves ViewPager pages from a list of fragments, with each tab title read from a second list at
 * the same index. Both lists are kept by reference. A null fragment list gives zero pages, and the
 * titles list needs an entry for every fragment.
 */
package com.zenberix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器, titles 为标签栏上的页标题
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<CharSequence> titles;

	public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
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
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
