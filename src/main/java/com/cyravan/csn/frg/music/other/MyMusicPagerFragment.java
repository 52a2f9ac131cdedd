/*
 * A four-page pager: downloaded tracks, downloaded albums, favourites and history. The adapter
 * builds the tab titles from string resources. getItem creates the page for a position, passing
 * each page the same menu item. The title array and the switch in getItem share one order, and
 * getCount is the array's length.
 */
package com.cyravan.csn.frg.music.other;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.cyravan.csn.R;
import com.cyravan.csn.frg.music.abs.AbstractMusicPagerFragment;

public class MyMusicPagerFragment extends AbstractMusicPagerFragment {

	/**
	 * As an inner class it uses the outer fragment's getString and menuItem, so it must be built
	 * while the fragment is attached.
	 */
	class MusicPagerAdapter extends FragmentStatePagerAdapter {

		private String[] categories;
		private Context context;

		public MusicPagerAdapter(Context context, FragmentManager fm) {
			super(fm);

			this.context = context;
			// The array size sets getCount, so adding a page means growing this array and adding a
			// matching switch case.
			this.categories = new String[4];
			categories[0] = getString(R.string.downloaded);
			categories[1] = getString(R.string.albums);
			categories[2] = getString(R.string.favourite);
			categories[3] = getString(R.string.history);
		}

		@Override
		public Fragment getItem(int position) {
			final Bundle args = new Bundle();
			// Each page reads this key in onCreate or onViewCreated, so all four receive the same
			// menu item.
			args.putParcelable("EXTRA_MENU_ITEM", menuItem);

			// A position outside 0–3 returns null; getCount keeps the pager within range.
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Fragment.instantiate creates the page by class name with args, so the pager can
				// recreate it from saved state.
				fragment = Fragment.instantiate(this.context,
						DownloadPlaylistFragment.class.getName(), args);
				break;

			case 1:
				fragment = Fragment.instantiate(this.context,
						DownloadAlbumListFragment.class.getName(), args);
				break;
			case 2:
				fragment = Fragment.instantiate(this.context,
						FavouritePlaylistFragment.class.getName(), args);
				break;
			case 3:
				fragment = Fragment.instantiate(this.context,
						HistoryPlaylistFragment.class.getName(), args);
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return categories.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The index matches the switch in getItem; for example, 2 gives the favourite title
			// and FavouritePlaylistFragment.
			return categories[position];
		}

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The child fragment manager ties the pages to this fragment's lifecycle rather than to
		// the activity's.
		pager.setAdapter(new MusicPagerAdapter(getActivity(),
				getChildFragmentManager()));
	}

}
