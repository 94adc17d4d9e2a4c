/*
 * Supplies a three-page pager, creating for each page a WelcomeFragment whose "num" argument is
 * the page index 0, 1 or 2.
 */
package com.dalverio.mozik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalverio.mozik.fragment.WelcomeFragment;

public class WelcomeAdapter extends FragmentPagerAdapter {
	private Context context;

	public WelcomeAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	/**
	 * FragmentPagerAdapter calls this only when the page's fragment is not already held by the
	 * FragmentManager.
	 */
	@Override
	public Fragment getItem(int position) {
		WelcomeFragment fm = new WelcomeFragment();
		Bundle args = new Bundle();
		args.putInt("num", position);
		fm.setArguments(args);
		return fm;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
