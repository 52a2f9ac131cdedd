/*
 * Fills the pager of AbstractMusicPagerFragment with a single tab titled with the search string.
 * The tab is a SearchResultFragment built with this fragment's own arguments, so the search URL
 * passes through unchanged.
 */
package com.cyravan.csn.frg.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.cyravan.csn.R;
import com.cyravan.csn.frg.music.abs.AbstractMusicPagerFragment;

/**
 * Song results of the search URL given in the "url" argument, as one tab.
 */
public class SearchResultPagerFragment extends AbstractMusicPagerFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// The position is ignored, since getCount is 1.
				return Fragment.instantiate(mActivity, SearchResultFragment.class.getName(), getArguments());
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
