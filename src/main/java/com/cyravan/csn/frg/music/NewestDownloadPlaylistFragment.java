/*
 * Loads the newest-downloads tab by having the data service read the menu item's newest-download
 * link, fetched with argument 0; any exception is passed on to the caller.
 */
package com.cyravan.csn.frg.music;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class NewestDownloadPlaylistFragment extends OnReceiverUpdatePlaylistFromMenuItemFragment {

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable menuItem) throws Exception {
		return ChiaSeNhacApplication.getDataService().getNewestDownloadPlaylist(mActivity, menuItem.getNewestDownloadLink(0));
	}
}
