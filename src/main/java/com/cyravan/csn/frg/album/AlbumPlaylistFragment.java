/*
 * The album's track list page. For online albums it offers a download menu with one entry per
 * quality and sends the chosen quality to MusicService.
 */
package com.cyravan.csn.frg.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.cyravan.csn.R;
import com.cyravan.csn.android.service.music.MusicService;
import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;
import com.cyravan.csn.parcelable.AlbumParcelable;

public class AlbumPlaylistFragment extends OnReceiverUpdatePlaylistFromArgumentsFragment {
	private AlbumParcelable album;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		album = getArguments().getParcelable("EXTRA_ALBUM");
		// Offline albums get no options menu, so the download action appears only for online ones.
		setHasOptionsMenu(album.isOnline());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.album_menu, menu);
		SubMenu submenu = menu.findItem(R.id.btn_action_download_album).getSubMenu();
		int id = R.id.btn_action_download_album;
		if (submenu != null) {
			String[] qualities = getResources().getStringArray(R.array.quality_list);
			for (String q : qualities) {
				// Each quality is added in the download item's group id, which is how
				// onOptionsItemSelected recognises it; every item id is 0.
				submenu.add(id, 0, 0, q);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The download request carries the inherited playlist, the album and the tapped entry's
		// title as the quality.
		if (item.getGroupId() == R.id.btn_action_download_album) {
			Intent service = new Intent(mActivity, MusicService.class);
			service.setAction("com.cyravan.csn.action.ACTION_DOWNLOAD_ALBUM");
			service.putParcelableArrayListExtra("EXTRA_PLAYLIST", playlist);
			service.putExtra("EXTRA_ALBUM", album);
			service.putExtra("EXTRA_QUALITY", item.getTitle());
			mActivity.startService(service);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
