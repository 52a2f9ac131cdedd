/*
 * Shows a VideoView that starts on the link of the video handed in as EXTRA_PLAYING_MUSIC, at the
 * quality the settings name as default. The full-screen button and toggleFullScreen flip one flag
 * and then hide or restore the activity's action bar, the window's status bar and the
 * bottom_layout view. isFullScreen exposes that flag.
 */
package com.cyravan.csn.frg.music.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import com.cyravan.csn.R;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.utils.AppSetting;

/**
 * Plays the video given as EXTRA_PLAYING_MUSIC at the default quality, or a downloaded video's own
 * file. Full screen hides the action bar, the status bar and the mini player.
 */
public class VideoPlayerFragment extends Fragment implements View.OnClickListener {
	private VideoView videoView;
	/**
	 * Each toggle flips it, so two calls return the screen to where it was.
	 */
	private boolean fullScreen;
	/**
	 * The bottom view's visibility is saved on entering full screen and put back on leaving, so a
	 * view that was hidden before stays hidden.
	 */
	private int playerVisibility;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.video_player_fragment, container, false);
		videoView = (VideoView) root.findViewById(R.id.video_view);
		root.findViewById(R.id.btn_full_screen).setOnClickListener(this);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments must hold the video, and getQualityParcelable supplies the link for the
		// default quality.
		MusicParcelable video = getArguments().getParcelable("EXTRA_PLAYING_MUSIC");
		videoView.setVideoURI(Uri.parse(video.getQualityParcelable(AppSetting.getDefaultQuality(getActivity()))
				.getLink()));
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		toggleFullScreen();
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void toggleFullScreen() {
		fullScreen = !fullScreen;
		View player = getActivity().findViewById(R.id.bottom_layout);
		if (fullScreen) {
			getActivity().getActionBar().hide();
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			playerVisibility = player.getVisibility();
			player.setVisibility(View.GONE);
		} else {
			getActivity().getActionBar().show();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			player.setVisibility(playerVisibility);
		}
	}
}
