/*
 * Shows one album as a tabbed pager: its own tracks and, for online albums, three more playlists.
 * onCreate reads the album from the arguments. onViewCreated either reuses the four lists from
 * saved state, or for an online album installs a one-page placeholder adapter and asks
 * CSNQuery.findAlbumDetails for a map keyed by each page fragment's simple class name, then swaps
 * in the real adapter. Each page is a playlist fragment that gets the album and its list under
 * EXTRA_PLAYLIST.
 */
package com.cyravan.csn.frg.album;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravan.csn.R;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.ws.CSNQuery;

import java.util.ArrayList;
import java.util.Map;

public class AlbumPagerFragment extends Fragment {
	private AlbumParcelable album;

	protected ViewPager pager;

	private Activity mActivity;
	/**
	 * The four lists back pages 0 to 3 in this order.
	 */
	private ArrayList<MusicParcelable> albumPlaylist;
	private ArrayList<MusicParcelable> sameSingerPlaylist;
	private ArrayList<MusicParcelable> relativedPlaylist;
	private ArrayList<MusicParcelable> sameMusicTypePlaylist;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		album = getArguments().getParcelable("EXTRA_ALBUM");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_tabtrip, container, false);
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		PagerTabStrip tabStrip = (PagerTabStrip) view.findViewById(R.id.viewpager_tabs);
		tabStrip.setTabIndicatorColorResource(R.color.primary);
		tabStrip.setTextColor(getResources().getColor(R.color.primary));
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		boolean load = true;
		if (savedInstanceState != null) {
			albumPlaylist = savedInstanceState.getParcelableArrayList(AlbumPlaylistFragment.class.getSimpleName());
			sameSingerPlaylist = savedInstanceState.getParcelableArrayList(SameSingerPlaylistFragment.class.getSimpleName());
			relativedPlaylist = savedInstanceState.getParcelableArrayList(RelativedPlaylisFragment.class.getSimpleName());
			sameMusicTypePlaylist = savedInstanceState.getParcelableArrayList(SameMusicTypePlaylistFragment.class.getSimpleName());
			// Saved lists are used only if all four are present; if any one is missing, everything
			// is loaded again.
			if (albumPlaylist != null && sameSingerPlaylist != null
					&& relativedPlaylist != null && sameMusicTypePlaylist != null) {
				load = false;
			} else {
				load = true;
			}
		}
		// The album's own items take the place of any restored album list before an adapter is
		// set; after an online fetch the callback replaces it again with the map's entry.
		albumPlaylist = album.getItems();
		// Offline albums never query; they go to the else branch and get a one-page adapter.
		if (load && album.isOnline()) {
			// Until the details arrive, the placeholder shows one empty list page titled with the
			// album name.
			pager.setAdapter(new FakeAdapter(mActivity, getChildFragmentManager()));
			CSNQuery.findAlbumDetails(mActivity, album, new FindCallback<Map<String, ArrayList<MusicParcelable>>>() {
				public void onCompleted(Map<String, ArrayList<MusicParcelable>> result, Exception ex) {
					// A key missing from the map yields a null list for that page.
					albumPlaylist = result.get(AlbumPlaylistFragment.class.getSimpleName());
					sameSingerPlaylist = result.get(SameSingerPlaylistFragment.class.getSimpleName());
					relativedPlaylist = result.get(RelativedPlaylisFragment.class.getSimpleName());
					sameMusicTypePlaylist = result.get(SameMusicTypePlaylistFragment.class.getSimpleName());
					pager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager(), true));
				}
			});
		} else {
			pager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager(), album.isOnline()));
		}
	}

	class AlbumPagerAdapter extends FragmentStatePagerAdapter {
		private String[] categories;

		public AlbumPagerAdapter(FragmentManager fm, boolean isOnline) {
			super(fm);
			// Online albums get four titles with the album name first, e.g. an offline album
			// yields a single tab titled with its name.
			if (isOnline) {
				categories = new String[4];
				categories[1] = mActivity.getString(R.string.same_artis);
				categories[2] = mActivity.getString(R.string.relatived_song);
				categories[3] = mActivity.getString(R.string.same_music_type);
			} else {
				categories = new String[1];
			}
			categories[0] = album.getName();
		}

		/**
		 * Builds a fresh fragment for the position and attaches the album and the matching list as
		 * arguments; getCount limits positions to the categories length, which is at most 4.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putParcelable("EXTRA_ALBUM", album);
			Fragment frg = null;
			switch (position) {
				case 0:
					args.putParcelableArrayList("EXTRA_PLAYLIST", albumPlaylist);
					frg = Fragment.instantiate(mActivity, AlbumPlaylistFragment.class.getName());
					break;
				case 1:
					args.putParcelableArrayList("EXTRA_PLAYLIST", sameSingerPlaylist);
					frg = Fragment.instantiate(mActivity, SameSingerPlaylistFragment.class.getName());
					break;
				case 2:
					args.putParcelableArrayList("EXTRA_PLAYLIST", relativedPlaylist);
					frg = Fragment.instantiate(mActivity, RelativedPlaylisFragment.class.getName());
					break;
				case 3:
					args.putParcelableArrayList("EXTRA_PLAYLIST", sameMusicTypePlaylist);
					frg = Fragment.instantiate(mActivity, SameMusicTypePlaylistFragment.class.getName());
					break;
				default:
					break;
			}
			frg.setArguments(args);
			return frg;
		}

		@Override
		public int getCount() {
			return categories.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories[position];
		}
	}

	/**
	 * Placeholder adapter: one plain ListFragment page titled with the album name.
	 */
	class FakeAdapter extends FragmentStatePagerAdapter {
		private Context context;

		public FakeAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			return Fragment.instantiate(context, ListFragment.class.getName());
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return album.getName();
		}
	}
}
