/*
 * Lists played-history tracks from HistoryMusicDAO, loaded in the background by the base class.
 */
package com.cyravan.csn.frg.music.other;

import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromMenuItemFragment;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.sqlite.HistoryMusicDAO;

import java.util.ArrayList;

public class HistoryPlaylistFragment extends AbstractPlaylistFromMenuItemFragment {

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable item)
			throws Exception {
		final HistoryMusicDAO dao = new HistoryMusicDAO(mActivity);
		return dao.getHistoryMusic();
	}

	@Override
	protected void afterRemoveFavourite() {
		final HistoryMusicDAO dao = new HistoryMusicDAO(getActivity());
		onLoadPlaylistCompleted(dao.getHistoryMusic(), null);
	}

}
