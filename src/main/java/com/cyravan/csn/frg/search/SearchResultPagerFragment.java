package com.cyravan.csn.frg.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravan.csn.R;

/**
 * Song results of the search URL given in the "url" argument, as one tab.
 */
public class SearchResultPagerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_tabtrip, container, false);
		PagerTabStrip tabStrip = (PagerTabStrip) view.findViewById(R.id.viewpager_tabs);
		tabStrip.setTabIndicatorColorResource(R.color.primary);
		tabStrip.setTextColor(getResources().getColor(R.color.primary));
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return Fragment.instantiate(getActivity(), SearchResultFragment.class.getName(), getArguments());
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(R.string.search);
			}
		});
	}
}
