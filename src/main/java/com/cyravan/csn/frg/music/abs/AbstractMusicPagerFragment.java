/*
 * Base for the music pager screens. It keeps the attached activity, reads the menu item from the
 * arguments and inflates a pager with a tab strip, and subclasses then set the pager's adapter in
 * onViewCreated.
 */
package com.cyravan.csn.frg.music.abs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravan.csn.R;
import com.cyravan.csn.parcelable.MenuItemParcelable;

public abstract class AbstractMusicPagerFragment extends Fragment {

	protected Activity mActivity;
	protected MenuItemParcelable menuItem;
	protected ViewPager pager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with arguments holding the menu item under this key;
		// subclass adapters use menuItem for their page titles and their pages' arguments.
		menuItem = getArguments().getParcelable("EXTRA_MENU_ITEM");

		View view = inflater.inflate(R.layout.pager_tabtrip, container, false);
		pager = (ViewPager) view.findViewById(R.id.viewpager);

		PagerTabStrip tabStrip = (PagerTabStrip) view.findViewById(R.id.viewpager_tabs);
		// The tab indicator and the title text share the primary colour.
		tabStrip.setTabIndicatorColorResource(R.color.primary);
		tabStrip.setTextColor(getResources().getColor(R.color.primary));

		return view;
	}
}
