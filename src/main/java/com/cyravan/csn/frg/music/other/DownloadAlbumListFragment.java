/*
 * Lists downloaded albums from the data service in the album list, with no dividers between rows.
 */
package com.cyravan.csn.frg.music.other;

import android.os.Bundle;
import android.view.View;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.frg.album.AlbumListFragment;
import com.cyravan.csn.parcelable.MenuItemParcelable;

public class DownloadAlbumListFragment extends AlbumListFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The menu item is read here from the same argument key the pager sets.
		menuItem = getArguments().getParcelable(
				"EXTRA_MENU_ITEM");

		// The album list is fetched synchronously on the UI thread.
		setListAdapter(new AlbumArrayAdapter(mActivity,
				ChiaSeNhacApplication.getDataService().getDownloadAlbumParcelable(mActivity)));
		getListView().setDividerHeight(0);
	}

}
