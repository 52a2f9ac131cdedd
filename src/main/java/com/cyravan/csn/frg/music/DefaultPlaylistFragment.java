/*
 * Loads the first tab's playlist by having the data service fetch music entries from the menu
 * item's original link; any exception is passed on to the caller.
 */
package com.cyravan.csn.frg.music;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class DefaultPlaylistFragment extends OnReceiverUpdatePlaylistFromMenuItemFragment {

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable menuItem) throws Exception {
		return ChiaSeNhacApplication.getDataService().getMusicParcelable(mActivity, menuItem.getOriginalLink());
	}
}
