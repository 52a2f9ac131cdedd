/*
 * Shows a fixed four-tab pager for one menu item: the item's own playlist, the newest shares, the
 * newest downloads and the albums. The base class has already read menuItem and built the pager by
 * the time onViewCreated installs the adapter. The titles array and the switch in getItem both use
 * positions 0 to 3, so they must stay in step.
 */
package com.cyravan.csn.frg.music;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.cyravan.csn.R;
import com.cyravan.csn.frg.album.AlbumListFragment;
import com.cyravan.csn.frg.music.abs.AbstractMusicPagerFragment;

public class BasicMusicPagerFragment extends AbstractMusicPagerFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pager.setAdapter(new MusicPagerAdapter(getActivity(), getChildFragmentManager()));
	}

	class MusicPagerAdapter extends FragmentStatePagerAdapter {

		private Context context;
		private String[] categories = new String[4];

		public MusicPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.context = context;
			// menuItem is read in the base onCreateView, so this adapter can only be built after
			// that, which onViewCreated ensures.
			categories[0] = menuItem.getTitle();
			categories[1] = context.getString(R.string.new_music);
			categories[2] = context.getString(R.string.new_download);
			categories[3] = context.getString(R.string.albums);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// Every page gets the same menu item under this key, whatever fragment the position
			// picks.
			args.putParcelable("EXTRA_MENU_ITEM", menuItem);

			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = Fragment.instantiate(context, DefaultPlaylistFragment.class.getName());
				break;
			case 1:
				fragment = Fragment.instantiate(context, NewestSharingPlaylistFragment.class.getName());
				break;
			case 2:
				fragment = Fragment.instantiate(context, NewestDownloadPlaylistFragment.class.getName());
				break;
			case 3:
				fragment = Fragment.instantiate(context, AlbumListFragment.class.getName());
				break;
			default:
				break;
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count is the title array's length, 4, so a new tab needs both a new title
			// slot and a new case in getItem.
			return categories.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories[position];
		}
	}
}
