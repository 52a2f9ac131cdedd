/*
 * Loads a playlist by passing the "url" argument to the application's web service search and
 * returning the tracks it finds.
 */
package com.cyravan.csn.frg.search;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromMenuItemFragment;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public class SearchResultFragment extends AbstractPlaylistFromMenuItemFragment {

    @Override
    protected ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable item) throws Exception {
	return ChiaSeNhacApplication.getWebService().search(mActivity, getArguments().getString("url"));
    }
}
