/*
 * Playlist fragment whose items come from the "EXTRA_PLAYLIST" argument list, not from a query. It
 * loads them once when the view is created, shows a toast if that fails, and turns pull-to-refresh
 * off, so onRefresh has nothing to do.
 */
package com.cyravan.csn.frg.music.abs;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyravan.csn.R;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public abstract class AbstractPlaylistFromArgumentsFragment extends AbstractPlaylistFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // On any exception no adapter is set, so only the toast reports the failure.
            playlist = loadPlaylist();
            setListAdapter(new AbstractPlaylistFragment.MusicParcelableAdapter(getActivity(), playlist));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.can_not_load_playlist, Toast.LENGTH_LONG).show();
        }

        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected ArrayList<MusicParcelable> loadPlaylist() throws Exception {
        return getArguments().getParcelableArrayList("EXTRA_PLAYLIST");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }
}
