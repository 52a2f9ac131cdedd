/*
 * Lists albums found by a search, taking the search URL from the "url" argument. On rotation it
 * restores the list from saved state; otherwise it fetches the list asynchronously with
 * CSNQuery.searchAlbum. Tapping an album opens an AlbumPagerFragment, with the album as its
 * argument, on top of the main content and on the back stack.
 */
package com.cyravan.csn.frg.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cyravan.csn.R;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.frg.album.AlbumListFragment;
import com.cyravan.csn.frg.album.AlbumPagerFragment;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.ws.CSNQuery;

import java.util.ArrayList;

public class SearchResultAlbumsFragment extends AlbumListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	// A load is needed on first creation, or when the saved state holds no album list.
	boolean needLoad = true;
	if (savedInstanceState != null) {
	    // The key must match the one the list is saved under, or the albums are fetched again.
	    albumList = savedInstanceState
		    .getParcelableArrayList("EXTRA_ALBUM_LIST");
	    needLoad = albumList == null;
	}

	if (needLoad) {
	    CSNQuery.searchAlbum(mActivity, getArguments().getString("url"),
		    new FindCallback<ArrayList<AlbumParcelable>>() {
			@Override
			public void onCompleted(
				ArrayList<AlbumParcelable> result, Exception e) {
			    // On a failed search the result is null and the exception is ignored, so the list
			    // is left without an adapter.
			    if (result != null) {
				albumList = result;
				setListAdapter(new AlbumArrayAdapter(
					mActivity, albumList));
			    }
			}
		    });
	} else {
	    setListAdapter(new AlbumArrayAdapter(getActivity(), albumList));
	}
	getListView().setDividerHeight(0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
	AlbumParcelable item = (AlbumParcelable) l.getItemAtPosition(position);
	Bundle bundle = new Bundle();
	// The tapped album travels as a Parcelable under "EXTRA_ALBUM".
	bundle.putParcelable("EXTRA_ALBUM", item);
	Fragment fragment = Fragment.instantiate(mActivity, AlbumPagerFragment.class
		.getName(), bundle);
	getFragmentManager()
		.beginTransaction()
		.add(R.id.main_content, fragment,
			AlbumPagerFragment.class.getName())
		.addToBackStack(AlbumPagerFragment.class.getName()).commit();
    }
}
