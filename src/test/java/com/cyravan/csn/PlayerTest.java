/*
 * Tests playback through the music service held in the base test case's service field. play() taps
 * a category row, chooses the dialog's negative button, and waits until the service's player is
 * running and the mini player shows the "title - singer" text and a pause icon. Tests then press
 * mini-player buttons, fire completion callbacks, open the player screen's tabs or switch to a
 * video, and check the data source, controls, history and downloads. The player and the shuffle
 * source are read or replaced by reflection, on fields named "player" and "random".
 */
package com.cyravan.csn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.music.DefaultPlaylistFragment;
import com.cyravan.csn.frg.music.player.PlayerPagerFragment;
import com.cyravan.csn.frg.LeftMenuFragment;
import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;
import com.cyravan.csn.frg.music.player.PlaylistFragment;
import com.cyravan.csn.frg.music.player.VideoPlayerFragment;
import com.cyravan.csn.frg.music.player.WebViewInformationFragment;
import com.cyravan.csn.frg.search.SearchResultFragment;
import com.cyravan.csn.sqlite.HistoryMusicDAO;
import com.cyravan.csn.utils.AppSetting;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends AppTestCase {

	/** Taps a row of the category playlist and plays the qualities open to everyone. */
	private MainActivity play(int row, String name) throws Exception {
		MainActivity activity = launch();
		waitFor(() -> !rows(activity, DefaultPlaylistFragment.class).isEmpty());
		tap(visible(activity, DefaultPlaylistFragment.class), row);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitPlaying(activity, name);
		return activity;
	}

	/**
	 * Waits for all of these together: a created, playing player, the new title, and the pause
	 * icon. Checking isPlaying alone could pass before the mini player has caught up.
	 */
	private void waitPlaying(MainActivity activity, String name) throws Exception {
		waitFor(() -> service != null && player() != null && player().isPlaying()
				&& text(activity, R.id.text_music_title).equals(name)
				&& icon(activity, R.id.btn_play) == R.drawable.ic_av_pause_circle_outline);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Drawables are compared by the resource id the shadow recorded when each was created.
	 */
	private static int icon(MainActivity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Null until the service creates its player, so callers check service first.
	 */
	private MediaPlayer player() {
		return ReflectionHelpers.getField(service.get(), "player");
	}

	@Test
	public void tappedSongPlaysAndShowsInTheMiniPlayerTheListAndTheHistory() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
		// On the default network setup, playback picks 32kbps.
		assertEquals("32kbps", text(activity, R.id.btn_quality));
		assertEquals(DataSource.toDataSource("http://data.chiasenhac.com/downloads/1001/32kbps/Mưa Chiều - Minh Anh.mp3"),
				shadowOf(player()).getDataSource());
		View row = visible(activity, DefaultPlaylistFragment.class).getListAdapter().getView(0, null, null);
		// The playing song's row shows the selected indicator.
		assertEquals(View.VISIBLE, row.findViewById(R.id.selected_indicator).getVisibility());
		assertEquals("Mưa Chiều", new HistoryMusicDAO(activity).getHistoryMusic().get(0).getTitle());
	}

	@Test
	public void aDeviceWithoutMobileRadioPlaysTheWifiQuality() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network and a connected Wi-Fi, the app picks its Wi-Fi quality, 128kbps.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("128kbps", text(play(0, "Mưa Chiều - Minh Anh"), R.id.btn_quality));
	}

	@Test
	public void toggleNextAndPreviousMoveThroughThePlaylistOrAtRandom() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		// The first click pauses and swaps the icon to play. The second click resumes the same
		// song.
		activity.findViewById(R.id.btn_play).performClick();
		waitFor(() -> icon(activity, R.id.btn_play) == R.drawable.ic_av_play_circle_outline);
		assertTrue(!player().isPlaying());
		activity.findViewById(R.id.btn_play).performClick();
		waitPlaying(activity, "Mưa Chiều - Minh Anh");
		activity.findViewById(R.id.btn_next).performClick();
		waitPlaying(activity, "Nắng Sớm - Minh Anh");
		activity.findViewById(R.id.btn_previous).performClick();
		waitPlaying(activity, "Mưa Chiều - Minh Anh");
		// Previous from the first row wraps to the last row, row 4.
		activity.findViewById(R.id.btn_previous).performClick();
		waitPlaying(activity, "Phố Đêm - Hoàng Nam");
		activity.findViewById(R.id.btn_shuffle).performClick();
		assertEquals(R.drawable.ic_media_shuffle, icon(activity, R.id.btn_shuffle));
		// With shuffle on, a Random whose nextInt always returns 2 makes next pick row 2 for
		// certain.
		ReflectionHelpers.setField(service.get(), "random", new Random() {
			@Override
			public int nextInt(int bound) {
				return 2;
			}
		});
		activity.findViewById(R.id.btn_next).performClick();
		waitPlaying(activity, "Con Đường Xưa - Hoàng Nam");
	}

	@Test
	public void endOfSongFollowsTheRepeatMode() throws Exception {
		MainActivity activity = play(4, "Phố Đêm - Hoàng Nam");
		activity.findViewById(R.id.btn_repeat).performClick();
		// Two clicks leave the stored repeat mode at 1, which shows the repeat-one icon.
		activity.findViewById(R.id.btn_repeat).performClick();
		assertEquals(1, AppSetting.getRepeatMode(activity));
		assertEquals(R.drawable.ic_media_repeat_one, icon(activity, R.id.btn_repeat));
		// Firing the completion listener stands in for the song ending. Repeat-one starts the same
		// song again.
		shadowOf(player()).invokeCompletionListener();
		waitFor(() -> player().isPlaying());
		waitPlaying(activity, "Phố Đêm - Hoàng Nam");
		// Mode 0 moves on after the last row and wraps to row 0.
		AppSetting.setRepeatMode(activity, 0);
		shadowOf(player()).invokeCompletionListener();
		waitPlaying(activity, "Mưa Chiều - Minh Anh");
		// Mode -1 moves from row 0 to row 1. Two previous clicks go back to row 4, and finishing
		// that last row stops playback and hides the mini player.
		AppSetting.setRepeatMode(activity, -1);
		shadowOf(player()).invokeCompletionListener();
		waitPlaying(activity, "Nắng Sớm - Minh Anh");
		activity.findViewById(R.id.btn_previous).performClick();
		activity.findViewById(R.id.btn_previous).performClick();
		waitPlaying(activity, "Phố Đêm - Hoàng Nam");
		shadowOf(player()).invokeCompletionListener();
		waitFor(() -> activity.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
	}

	private View openPlayerScreen(MainActivity activity) throws Exception {
		// Opens the player screen through its fragment tag and waits until its quality button has
		// text, so the screen has received the playback status.
		activity.findViewById(R.id.btn_information).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PlayerPagerFragment.class.getName()) != null
				&& !text(activity.getSupportFragmentManager().findFragmentByTag(PlayerPagerFragment.class.getName())
						.getView(), R.id.btn_quality).isEmpty());
		return activity.getSupportFragmentManager().findFragmentByTag(PlayerPagerFragment.class.getName()).getView();
	}

	@Test
	public void playerScreenAsksTheStatusSeeksAndShowsTheTimer() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		View screen = openPlayerScreen(activity);
		assertEquals("Mưa Chiều - Minh Anh", text(screen, R.id.text_title));
		assertEquals("32kbps", text(screen, R.id.btn_quality));
		assertEquals("03:00", text(screen, R.id.txt_duration));
		SeekBar seekBar = screen.findViewById(R.id.seekBar1);
		// Progress 60000 means 60 s. Ending the touch is what asks the player to seek.
		seekBar.setProgress(60000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		waitFor(() -> player().getCurrentPosition() >= 60000);
		// Two seconds of main-looper time let the timer tick. The prefix "01:0" allows any value
		// from 01:00 to 01:09.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(screen, R.id.txt_timer).startsWith("01:0"));
	}

	@Test
	public void qualitySwitchPlaysTheChosenQualityAndDownloadQueuesIt() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		activity.findViewById(R.id.btn_quality).performClick();
		// Item 1 of the quality dialog is 128kbps, which replaces the data source with that
		// quality's link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> text(activity, R.id.btn_quality).equals("128kbps"));
		assertEquals(DataSource.toDataSource("http://data.chiasenhac.com/downloads/1001/128kbps/Mưa Chiều - Minh Anh.mp3"),
				shadowOf(player()).getDataSource());
		activity.findViewById(R.id.btn_download).performClick();
		// Item 0 of the download dialog queues the song into the music folder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath()
				.endsWith("ChiaSeNhac/Mưa Chiều - Minh Anh.mp3"));
	}

	@Test
	public void lyricsTabShowsTheLyricsAndItsSearchLinkOpensResults() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		openPlayerScreen(activity);
		waitFor(() -> visible(activity, WebViewInformationFragment.class).getView().findViewById(R.id.layout_loading)
				.getVisibility() == View.GONE);
		WebView webView = visible(activity, WebViewInformationFragment.class).getView().findViewById(R.id.webView1);
		// The lyrics are loaded as data with a base URL, and the shadow keeps the last such load.
		String lyrics = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(lyrics.contains("Mưa chiều rơi trên phố cũ"));
		// The greedy leading ".*" makes this capture the last href in the page, "(?s)" lets it
		// span lines, and "&amp;" is turned back into "&".
		String link = lyrics.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Calling the client's shouldOverrideUrlLoading stands in for a click on that link inside
		// the WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
		waitFor(() -> !rows(activity, SearchResultFragment.class).isEmpty());
		assertEquals(Arrays.asList("Mưa Chiều", "Nắng Sớm", "Mưa Chiều (Beat)"), rows(activity, SearchResultFragment.class));
	}

	@Test
	public void playlistTabRowChangesTheSong() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		View screen = openPlayerScreen(activity);
		// Page 1 of the player screen is the playlist tab, holding the five rows of the current
		// list.
		screen.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
		waitFor(() -> rows(activity, PlaylistFragment.class).size() == 5);
		tap(visible(activity, PlaylistFragment.class), 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitPlaying(activity, "Con Đường Xưa - Hoàng Nam");
		assertEquals("Con Đường Xưa - Hoàng Nam", text(screen, R.id.text_title));
	}

	@Test
	public void tappedVideoStopsTheSongAndPlaysFullScreenUntilBack() throws Exception {
		MainActivity activity = play(0, "Mưa Chiều - Minh Anh");
		tap((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu), 12);
		waitFor(() -> rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class).size() == 2);
		tap(visible(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class), 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A video is playing once its fragment is present and the mini player is hidden.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.class.getName()) != null
				&& activity.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
		assertTrue(!player().isPlaying());
		VideoPlayerFragment video = (VideoPlayerFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(VideoPlayerFragment.class.getName());
		VideoView view = video.getView().findViewById(R.id.video_view);
		assertEquals("http://data.chiasenhac.com/downloads/6001/720p/Mưa Chiều (MV) - Minh Anh.mp4",
				shadowOf(view).getVideoURIString());
		// START shows the video view was told to start playback.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		video.getView().findViewById(R.id.btn_full_screen).performClick();
		assertTrue(video.isFullScreen());
		assertTrue(!activity.getActionBar().isShowing());
		// The first back press only leaves full screen and keeps the fragment attached. Idling
		// runs the posted work before the checks.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!video.isFullScreen());
		assertTrue(video.isAdded());
		assertTrue(activity.getActionBar().isShowing());
		// The second back press removes the video fragment.
		activity.onBackPressed();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.class.getName()) == null);
	}
}
