/*
 * Supplies five tutorial pages to a ViewPager with an icon indicator. Each page is a new
 * FragmentTutorialOne given its index through the position argument, and every indicator uses the
 * same selector drawable.
 */
package com.galberia.toojays.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galberia.toojays.R;
import com.galberia.toojays.fragment.FragmentTutorialOne;
import com.viewpagerindicator.IconPagerAdapter;

public class TutorialAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	public TutorialAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new FragmentTutorialOne ();
		Bundle args = new Bundle();
	    // Only this index, stored under "position", differs between the pages.
	    args.putInt("position", position);
	    fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.icon_indicator_selector;
	}
	
	// -2 is POSITION_NONE: pages are always recreated
	@Override
	public int getItemPosition(Object object) { return -2; }
}
