/*
 * Lists downloaded tracks from the data service and ignores the menu item; pull-to-refresh is
 * turned off, so the list is filled only by the base class's initial load or restore.
 */
package com.cyravan.csn.frg.music.other;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromMenuItemFragment;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class DownloadPlaylistFragment extends AbstractPlaylistFromMenuItemFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This runs after super.onViewCreated, which may already have started the first load; it
		// only stops later pulls.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable item)
			throws Exception {
		// item is unused because downloads do not depend on the menu entry.
		return ChiaSeNhacApplication.getDataService()
				.getDownloadMusicParcelable(getActivity());
	}
}
