/*
 * Hosts the main content area, which shows the fragment for the selected menu item, and a compact
 * player bar at the bottom that mirrors and drives playback in MusicService. Playback commands go
 * out as service intents (previous, next, toggle, URL with playlist and quality). Status comes
 * back as local broadcasts; the receiver, registered only between onResume and onPause, caches the
 * playlist, quality and state and then redraws the bar. The playing song is kept as an extra on
 * the activity's own intent, while playlist, quality and state live in fields that are saved and
 * restored when the activity is recreated.
 */
package com.cyravan.csn.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyravan.csn.R;
import com.cyravan.csn.android.service.music.MusicService;
import com.cyravan.csn.frg.music.BasicMusicPagerFragment;
import com.cyravan.csn.frg.music.VideoCategoryPagerFragment;
import com.cyravan.csn.frg.music.bxh.BXHMusicPagerFragment;
import com.cyravan.csn.frg.music.other.DownloadPlaylistFragment;
import com.cyravan.csn.frg.music.other.FavouritePlaylistFragment;
import com.cyravan.csn.frg.music.other.HistoryPlaylistFragment;
import com.cyravan.csn.frg.music.other.MyMusicPagerFragment;
import com.cyravan.csn.frg.music.player.PlayerPagerFragment;
import com.cyravan.csn.frg.music.player.VideoPlayerFragment;
import com.cyravan.csn.frg.search.SearchFragment;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.sqlite.FavouriteMusicDAO;
import com.cyravan.csn.utils.AppSetting;
import com.cyravan.csn.utils.AssetsUtils;
import com.cyravan.csn.utils.DownloadUtils;
import com.cyravan.csn.widget.adapter.QualityAdapter;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends AbstractActivity implements View.OnClickListener,
		FragmentManager.OnBackStackChangedListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Records which button opened the quality dialog, either "btn_download" or "btn_quality". The
	 * dialog's click handler reads it to choose between downloading and switching quality, so it
	 * must be set before showQualityDialog is called.
	 */
	private String PENDING_ACTION;

	/**
	 * Last playlist received from the service or restored from saved state; it stays null until
	 * one of those arrives, and updateUI shows nothing while it is null.
	 */
	private ArrayList<MusicParcelable> playlist;

	/**
	 * Quality shown in the bar and resent when the quality changes; updateUI dereferences it
	 * whenever a song and a playlist are known.
	 */
	private QualityParcelable playingQuality;

	private TextView textMusicTitle, textQuality;

	private ImageButton btnPlay, btnRepeat, btnShuffle;

	private View simplePlayerLayout;

	/**
	 * Name of a MusicService.State value, taken from EXTRA_STATE and compared by name in isPlaying
	 * and isStopped; while it is null it counts as neither playing nor stopped.
	 */
	private String state;

	/**
	 * Handles the five actions registered in onResume, dispatching on the action string; an intent
	 * with any other action is ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();

			if ("ACTION_CHANGE_MENU_ITEM".equals(action)) {
				final MenuItemParcelable item = intent.getParcelableExtra("EXTRA_MENU_ITEM");
				// Update action bar
				getActionBar().setTitle(item.getTitle());
				// Update fragment
				FragmentManager fm = getSupportFragmentManager();
				// popBackStack only schedules a pop, so the count does not drop inside this loop;
				// it queues one pop for each entry present when the loop starts, e.g. three pops
				// for three entries.
				for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
					fm.popBackStack();
				}
				// Replacing without adding to the back stack makes the new section the root, so
				// Back does not return to the previous section.
				getSupportFragmentManager().beginTransaction().replace(R.id.main_content, getFragment(item)).commit();
			} else if ("ACTION_PLAYLIST_SELECTED".equals(action)) {
				final MusicParcelable playingMusic = intent.getParcelableExtra("EXTRA_PLAYING_MUSIC");
				final ArrayList<MusicParcelable> playlist = intent.getParcelableArrayListExtra("EXTRA_PLAYLIST");
				onChangePlaylist(playingMusic, playlist);
			} else if ("ACTION_CHANGE_PLAYING_MUSIC".equals(action)) {
				final MusicParcelable playingMusic = intent.getParcelableExtra("EXTRA_PLAYING_MUSIC");
				onChangeMusicInsidePlaylist(playingMusic);
			} else if ("ACTION_FEEDBACK_FROM_SERVICE".equals(action)) {
				// The state is stored before updateUI so that isStopped and isPlaying see the new
				// value.
				state = intent.getStringExtra("EXTRA_STATE");
				final MusicParcelable playingMusic = intent.getParcelableExtra("EXTRA_PLAYING_MUSIC");
				final ArrayList<MusicParcelable> playlist = intent.getParcelableArrayListExtra("EXTRA_PLAYLIST");
				final QualityParcelable quality = intent.getParcelableExtra("EXTRA_PLAYING_QUALITY");
				// Order matters: the cache is updated first, then the bar is redrawn from it, then
				// other screens are told via ACTION_UPDATE_PLAYING_MUSIC_ON_PLAYLIST that the
				// playing song may have changed.
				updateCurrentData(playlist, playingMusic, quality);
				updateUI();
				sendLocalBroadcast();

			} else if ("ACTION_CHANGE_SHUFFLE_REPEAT".equals(action)) {
				updateButtonState();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring here as well as in onRestoreInstanceState lets the fields hold their values
		// before the views and fragments are set up.
		if (savedInstanceState != null) {
			playlist = savedInstanceState.getParcelableArrayList("EXTRA_PLAYLIST");
			playingQuality = savedInstanceState.getParcelable("EXTRA_PLAYING_QUALITY");
			state = savedInstanceState.getString("EXTRA_STATE");
		}
		setContentView(R.layout.main_activity);
		simplePlayerLayout = findViewById(R.id.bottom_layout);
		// The bar stays hidden until feedback reports a state other than Stopped with both a
		// playing song and a playlist.
		simplePlayerLayout.setVisibility(View.GONE);
		textMusicTitle = (TextView) findViewById(R.id.text_music_title);
		textQuality = (TextView) findViewById(R.id.btn_quality);
		textQuality.setOnClickListener(this);

		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);

		btnRepeat = (ImageButton) findViewById(R.id.btn_repeat);
		btnRepeat.setOnClickListener(this);

		btnShuffle = (ImageButton) findViewById(R.id.btn_shuffle);
		btnShuffle.setOnClickListener(this);

		findViewById(R.id.btn_download).setOnClickListener(this);
		findViewById(R.id.btn_information).setOnClickListener(this);
		textMusicTitle.setOnClickListener(this);
		findViewById(R.id.btn_previous).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		// Init selected menu item
		MenuItemParcelable item = AssetsUtils.getSelectedMenuItem(this);
		// Update action bar
		getActionBar().setTitle(item.getTitle());
		// The first screen is the fragment for the menu item that AssetsUtils reports as selected.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, getFragment(item)).commit();
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	private void updateButtonState() {
		btnShuffle.setImageResource(AppSetting.isShuffle(this) ? R.drawable.ic_media_shuffle
				: R.drawable.ic_media_shuffle_disable);

		// Mode -1 shows the disabled repeat icon, 0 the repeat icon and 1 the repeat-one icon; any
		// other value leaves the icon unchanged.
		switch (AppSetting.getRepeatMode(this)) {
		case -1:
			btnRepeat.setImageResource(R.drawable.ic_media_repeat_disable);
			break;
		case 0:
			btnRepeat.setImageResource(R.drawable.ic_media_repeat);
			break;
		case 1:
			btnRepeat.setImageResource(R.drawable.ic_media_repeat_one);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the sliding menu, search opens the search dialog and settings shows the
		// secondary menu; every item is still passed to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			getSlidingMenu().toggle();
			break;
		case R.id.btn_action_search:
			openSearchFragment();
			break;
		case R.id.btn_action_setting:
			getSlidingMenu().showSecondaryMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The filter must list the same actions the receiver checks; a new action needs an entry
		// in both places.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_CHANGE_MENU_ITEM");
		intentFilter.addAction("ACTION_PLAYLIST_SELECTED");
		intentFilter.addAction("ACTION_CHANGE_PLAYING_MUSIC");
		intentFilter.addAction("ACTION_FEEDBACK_FROM_SERVICE");
		intentFilter.addAction("ACTION_CHANGE_SHUFFLE_REPEAT");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);
		// The receiver is registered before the service is asked for its status, so any broadcast
		// the service sends in reply is received.
		Intent intent = new Intent(this, MusicService.class);
		intent.setAction("com.cyravan.csn.action.REQUEST_STATUS");
		startService(intent);
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Broadcasts sent while paused are lost, which is why onResume requests the status again.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The playing song is not saved here because it travels with the activity's intent.
		outState.putParcelable("EXTRA_PLAYING_QUALITY", playingQuality);
		outState.putParcelableArrayList("EXTRA_PLAYLIST", playlist);
		outState.putString("EXTRA_STATE", state);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		playlist = savedInstanceState.getParcelableArrayList("EXTRA_PLAYLIST");
		playingQuality = savedInstanceState.getParcelable("EXTRA_PLAYING_QUALITY");
		state = savedInstanceState.getString("EXTRA_STATE");
	}

	private void openSearchFragment() {
		// An existing SearchFragment found by its tag is reused instead of creating a second
		// instance; either way it is shown as a dialog under the same tag.
		SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(
				SearchFragment.class.getName());
		if (fragment == null) {
			fragment = (SearchFragment) Fragment.instantiate(getApplicationContext(), SearchFragment.class.getName());
		}
		fragment.show(getSupportFragmentManager(), SearchFragment.class.getName());
	}

	/**
	 * Return corresponding fragment for specified menu item
	 */
	private Fragment getFragment(final MenuItemParcelable item) {
		// The item's flags are tested in a fixed order and the first match wins; an item that
		// matches none gets BasicMusicPagerFragment. A fragment found by tag is reused with its
		// earlier arguments, so arg only reaches newly created instances.
		Bundle arg = new Bundle();
		arg.putParcelable("EXTRA_MENU_ITEM", item);
		Fragment fragment = null;
		if (item.isDownloadMusic()) {
			fragment = getSupportFragmentManager().findFragmentByTag(DownloadPlaylistFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment.instantiate(getApplicationContext(), DownloadPlaylistFragment.class.getName(), arg);
			}
		} else if (item.isMyMusic()) {
			fragment = getSupportFragmentManager().findFragmentByTag(MyMusicPagerFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment.instantiate(getApplicationContext(), MyMusicPagerFragment.class.getName(), arg);
			}
		} else if (item.isFavourite()) {
			fragment = getSupportFragmentManager().findFragmentByTag(FavouritePlaylistFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment
						.instantiate(getApplicationContext(), FavouritePlaylistFragment.class.getName(), arg);
			}
		} else if (item.isVideo()) {
			fragment = getSupportFragmentManager().findFragmentByTag(VideoCategoryPagerFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment
						.instantiate(getApplicationContext(), VideoCategoryPagerFragment.class.getName(), arg);
			}
		} else if (item.isBxh()) {
			fragment = getSupportFragmentManager().findFragmentByTag(BXHMusicPagerFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment.instantiate(getApplicationContext(), BXHMusicPagerFragment.class.getName(), arg);
			}
		} else if (item.isHistory()) {
			fragment = getSupportFragmentManager().findFragmentByTag(HistoryPlaylistFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment.instantiate(getApplicationContext(), HistoryPlaylistFragment.class.getName(), arg);
			}
		} else {
			fragment = getSupportFragmentManager().findFragmentByTag(BasicMusicPagerFragment.class.getName());
			if (fragment == null) {
				fragment = Fragment.instantiate(getApplicationContext(), BasicMusicPagerFragment.class.getName(), arg);
			}
		}
		return fragment;
	}

	/**
	 * Keeps the cached playlist and plays the given song at the quality chosen from the saved
	 * default quality; a null song is ignored.
	 */
	private void onChangeMusicInsidePlaylist(MusicParcelable playingMusic) {
		if (playingMusic != null) {
			QualityParcelable playingQuality = playingMusic.getQualityParcelable(AppSetting
					.getDefaultQuality(getApplicationContext()));
			playMusic(playlist, playingMusic, playingQuality);
		}
	}

	/**
	 * Both the song and the new playlist must be present; otherwise the request is dropped and
	 * nothing is sent to the service.
	 */
	private void onChangePlaylist(MusicParcelable playingMusic, ArrayList<MusicParcelable> playlist) {
		if (playingMusic != null && playlist != null) {
			QualityParcelable playingQuality = playingMusic.getQualityParcelable(AppSetting
					.getDefaultQuality(getApplicationContext()));
			playMusic(playlist, // Update playlist
					playingMusic, playingQuality);
		}
	}

	private void updateUI() {
		// A stopped player hides the bar; in any other state the bar is filled only once both the
		// song and the playlist are known, otherwise its views keep their previous content.
		if (isStopped()) {
			simplePlayerLayout.setVisibility(View.GONE);
		} else {
			final MusicParcelable music = getPlayingMusic();
			if (music != null && playlist != null) {
				// Title and singer are joined as "title - singer" and parsed as HTML, so markup in
				// either field is rendered rather than shown literally.
				textMusicTitle.setText(Html.fromHtml(music.getTitle() + " - " + music.getSinger()));
				// Update favourite icon
				if (new FavouriteMusicDAO(this).isFavouriteExists(music)) {
					textMusicTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_action_favorite,
							0);
				} else {
					textMusicTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				}
				textQuality.setText(playingQuality.getQuality());
				btnPlay.setImageResource(isPlaying() ? R.drawable.ic_av_pause_circle_outline
						: R.drawable.ic_av_play_circle_outline);
				simplePlayerLayout.setVisibility(View.VISIBLE);
			}
			updateButtonState();
		}
	}

	private boolean isPlaying() {
		return MusicService.State.Playing.name().equals(state);
	}

	private boolean isStopped() {
		return MusicService.State.Stopped.name().equals(state);
	}

	/**
	 * Reads the song stored by setPlayingMusic; it returns null until a song has been received,
	 * and showQualityDialog depends on it being non-null.
	 */
	private MusicParcelable getPlayingMusic() {
		return getIntent().getParcelableExtra("EXTRA_PLAYING_MUSIC");
	}

	/**
	 * Stores the chosen quality and resends the current playlist and song so the service restarts
	 * playback at that quality.
	 */
	private void changeQuality(QualityParcelable quality) {
		playingQuality = quality;
		playMusic(playlist, getPlayingMusic(), playingQuality);
	}

	/**
	 * Sends one URL request carrying the song, the quality and the playlist; quality must be
	 * non-null because its link is logged first.
	 */
	private void playMusic(ArrayList<MusicParcelable> songs, MusicParcelable music, QualityParcelable quality) {
		Log.i(TAG, "Play music: " + quality.getLink());
		final Intent intent = new Intent(getApplicationContext(), MusicService.class);
		intent.setAction("com.cyravan.csn.action.URL");
		intent.putExtra("EXTRA_PLAYING_MUSIC", music);
		intent.putExtra("EXTRA_PLAYING_QUALITY", quality);
		intent.putParcelableArrayListExtra("EXTRA_PLAYLIST", songs);
		startService(intent);
	}

	private void sendLocalBroadcast() {
		Intent intent = new Intent("ACTION_UPDATE_PLAYING_MUSIC_ON_PLAYLIST");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * A null argument keeps the previously cached value, so feedback that lacks some extras does
	 * not erase what is already known.
	 */
	private void updateCurrentData(ArrayList<MusicParcelable> playlist, MusicParcelable playingMusic,
			QualityParcelable quality) {
		if (playingMusic != null) {
			setPlayingMusic(playingMusic);
		}
		if (playlist != null) {
			this.playlist = playlist;
		}
		if (quality != null) {
			this.playingQuality = quality;
		}

	}

	private void setPlayingMusic(MusicParcelable playingMusic) {
		if (playingMusic == null) {
			Log.i(TAG, "setPlayingMusic(null)");
		} else {
			// Storing the song on the activity's intent keeps it with the activity, and
			// getPlayingMusic reads it back from there.
			getIntent().putExtra("EXTRA_PLAYING_MUSIC", playingMusic);
		}
	}

	// ----------------------------------------------------------------BUTTON
	// CLICK HANDLER----------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Transport buttons forward an action to MusicService; download and quality both open the
		// quality dialog after setting PENDING_ACTION; shuffle and repeat change the stored
		// settings and redraw their icons.
		final Intent intent = new Intent(this, MusicService.class);
		switch (v.getId()) {
		case R.id.btn_previous:
			intent.setAction("com.cyravan.csn.action.PREVIOUS");
			startService(intent);
			break;
		case R.id.btn_play:
			intent.setAction("com.cyravan.csn.action.TOGGLE_PLAYBACK");
			startService(intent);
			break;
		case R.id.btn_next:
			intent.setAction("com.cyravan.csn.action.NEXT");
			startService(intent);
			break;
		case R.id.btn_download:
			PENDING_ACTION = "btn_download";
			showQualityDialog();
			break;
		case R.id.btn_shuffle:
			// Toggles the stored flag and then reads it back to choose the icon.
			AppSetting.setShuffle(this, !AppSetting.isShuffle(this));
			btnShuffle.setImageResource(AppSetting.isShuffle(this) ? R.drawable.ic_media_shuffle
					: R.drawable.ic_media_shuffle_disable);
			break;
		case R.id.btn_repeat:
			changeRepeatMode();
			break;
		case R.id.btn_quality:
			PENDING_ACTION = "btn_quality";
			showQualityDialog();
			break;
		case R.id.btn_information:
			Fragment fragment;
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("EXTRA_PLAYLIST", playlist);
			fragment = Fragment.instantiate(this, PlayerPagerFragment.class.getName(), bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The player pager is added over android.R.id.content and put on the back stack, so
			// Back removes it and onBackStackChanged refreshes the menu.
			ft.add(android.R.id.content, fragment, PlayerPagerFragment.class.getName());
			ft.addToBackStack(PlayerPagerFragment.class.getName());
			ft.commit();
			break;
		}

	}

	private void showQualityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog lists the playing song's qualities, and the click handler uses the same
		// position to look the chosen one up again.
		builder.setAdapter(new QualityAdapter(this, getPlayingMusic().getQualities()),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice also becomes the default quality, so songs started later
						// through onChangePlaylist or onChangeMusicInsidePlaylist use it.
						AppSetting.setDefaultQuality(getApplicationContext(), getPlayingMusic().getQualities()
								.get(which).getQuality());
						QualityParcelable quality = getPlayingMusic().getQualities().get(which);
						if (PENDING_ACTION.equals("btn_download")) {
							DownloadUtils.downloadQuality(getApplicationContext(), quality);
						} else {
							changeQuality(quality);
						}
					}
				});
		builder.create().show();
	}

	private void changeRepeatMode() {
		int mode = AppSetting.getRepeatMode(this);
		// Shift
		if (mode == -1) {
			mode = 0;
		} else if (mode == 0) {
			mode = 1;
		} else {
			mode = -1;
		}
		AppSetting.setRepeatMode(this, mode);
		// Updata UI
		switch (mode) {
		case -1:
			btnRepeat.setImageResource(R.drawable.ic_media_repeat_disable);
			break;
		case 0:
			btnRepeat.setImageResource(R.drawable.ic_media_repeat);
			break;
		case 1:
			btnRepeat.setImageResource(R.drawable.ic_media_repeat_one);
			break;
		}
	}

	// ----------------------------------------------------------------BUTTONCLICK
	// HANDLER----------------------------------------------------------

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// Both the headset button and the play/pause key toggle playback and consume the event;
		// every other key goes to super.
		boolean result = false;
		switch (keycode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			startService(new Intent(this, MusicService.class).setAction("com.cyravan.csn.action.TOGGLE_PLAYBACK"));
			result = true;
			break;
		default:
			result = super.onKeyDown(keycode, e);
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// While a video plays full screen, Back only leaves full screen and pops nothing.
		VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag(
				VideoPlayerFragment.class.getName());
		if (fragment != null && fragment.isFullScreen()) {
			fragment.toggleFullScreen();
		} else {
			super.onBackPressed();
			// Once the back stack is empty, the title set for the selected menu item is shown
			// again.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				getActionBar().setTitle(AssetsUtils.getSelectedMenuItem(this).getTitle());
			}
		}
	}

	@Override
	public void onBackStackChanged() {
		// Rebuilds the options menu whenever fragments are pushed or popped.
		invalidateOptionsMenu();
	}

}
