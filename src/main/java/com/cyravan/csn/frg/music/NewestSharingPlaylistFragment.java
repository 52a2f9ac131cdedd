/*
 * Loads the newest-shares tab by having the data service read the menu item's newest-sharing link,
 * fetched with argument 0; any exception is passed on to the caller.
 */
package com.cyravan.csn.frg.music;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class NewestSharingPlaylistFragment extends OnReceiverUpdatePlaylistFromMenuItemFragment {

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable menuItem) throws Exception {
		return ChiaSeNhacApplication.getDataService().getNewestSharingMusicParcelable(mActivity, menuItem.getNewestSharingLink(0));
	}
}
