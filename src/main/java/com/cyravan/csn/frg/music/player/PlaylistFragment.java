/*
 * Plays a track from the argument-supplied playlist and announces it with a local
 * ACTION_CHANGE_PLAYING_MUSIC broadcast that carries the track, which the information page listens
 * for to reload its content.
 */
package com.cyravan.csn.frg.music.player;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromArgumentsFragment;
import com.cyravan.csn.parcelable.MusicParcelable;

public class PlaylistFragment extends AbstractPlaylistFromArgumentsFragment {
    @Override
    protected void notifyPlayMusic(MusicParcelable playingMusic) {
        Intent intent = new Intent();
        intent.setAction("ACTION_CHANGE_PLAYING_MUSIC");
        intent.putExtra("EXTRA_PLAYING_MUSIC", playingMusic);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
