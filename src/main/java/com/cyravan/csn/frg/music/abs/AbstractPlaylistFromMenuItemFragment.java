/*
 * Shows a playlist for a menu item, loading its tracks off the UI thread and keeping the loaded
 * list across view recreation. onCreate reads the item from the "EXTRA_MENU_ITEM" argument.
 * onViewCreated either wraps a list saved under "EXTRA_PLAYLIST" in an adapter or starts
 * onRefresh. onRefresh runs the abstract item-taking loadPlaylist in an async task and passes
 * either the result or the exception to onLoadPlaylistCompleted; subclasses supply only that
 * loader.
 */
package com.cyravan.csn.frg.music.abs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyravan.csn.async.AbstractAsyncTask;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;

public abstract class AbstractPlaylistFromMenuItemFragment extends AbstractPlaylistFragment {

	protected MenuItemParcelable menuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is null for a fragment created without arguments, so this fragment must
		// be instantiated with a Bundle; menuItem is null if the key is absent.
		menuItem = getArguments().getParcelable(
				"EXTRA_MENU_ITEM");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A fresh start has no saved state, so it loads.
		boolean isNeedLoad = true;
		if (savedInstanceState != null) {
			playlist = savedInstanceState
					.getParcelableArrayList("EXTRA_PLAYLIST");
			// A saved bundle without the list (for example, one saved before any load finished,
			// when playlist was still null) also triggers a reload.
			if (playlist == null)
				isNeedLoad = true;
			else
				isNeedLoad = false;
		}

		if (isNeedLoad)
			onRefresh(null);
		else
			setListAdapter(new MusicParcelableAdapter(getActivity(), playlist));
	}

	@Override
	protected ArrayList<MusicParcelable> loadPlaylist() {
		// The no-argument loader returns an empty list; real loading goes through the abstract
		// overload that takes the menu item.
		return new ArrayList<MusicParcelable>();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("EXTRA_PLAYLIST", playlist);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null)
			playlist = savedInstanceState
					.getParcelableArrayList("EXTRA_PLAYLIST");
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		// The task receives menuItem through execute() and hands it to run(), which calls the
		// subclass loader.
		new AbstractAsyncTask<Context, MenuItemParcelable, ArrayList<MusicParcelable>>(
				getActivity(), false) {

			@Override
			protected ArrayList<MusicParcelable> run(MenuItemParcelable item)
					throws Exception {
				return loadPlaylist(item);
			}

			@Override
			protected void succeed(ArrayList<MusicParcelable> result) {
				// refreshView is null on the initial load from onViewCreated and non-null on a
				// user pull.
				if (refreshView != null)
					refreshView.onRefreshComplete();

				onLoadPlaylistCompleted(result, null);
			}

			@Override
			protected void failed(Exception ex) {
				if (refreshView != null)
					refreshView.onRefreshComplete();

				ex.printStackTrace();
				// A failure reaches the completion handler as a null list plus the exception.
				onLoadPlaylistCompleted(null, ex);
			}

		}.execute(menuItem);
	}

	/**
	 * This method will be run on a background thread.
	 * Don't code anything related to UI here.
	 */
	protected abstract ArrayList<MusicParcelable> loadPlaylist(MenuItemParcelable item) throws Exception;
}
