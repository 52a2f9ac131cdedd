/*
 * Lists favourite tracks read from FavouriteMusicDAO on a background thread, and re-reads them
 * directly after a removal.
 */
package com.cyravan.csn.frg.music.other;

import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromMenuItemFragment;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.sqlite.FavouriteMusicDAO;

import java.util.ArrayList;

public class FavouritePlaylistFragment extends AbstractPlaylistFromMenuItemFragment {

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable item) throws Exception {
		final FavouriteMusicDAO dao = new FavouriteMusicDAO(getActivity());
		return dao.getFavouriteMusicParcelable();
	}

	@Override
	protected void afterRemoveFavourite() {
		final FavouriteMusicDAO dao = new FavouriteMusicDAO(getActivity());
		onLoadPlaylistCompleted(dao.getFavouriteMusicParcelable(), null);
	}

}
