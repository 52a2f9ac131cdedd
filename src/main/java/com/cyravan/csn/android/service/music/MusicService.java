/*
 * Keeps one MediaPlayer and a playlist, driven by the action strings that onStartCommand reads and
 * reporting back only through local broadcasts. A play request records the song in history and
 * resolves a QualityParcelable. That quality is either the one given, the song's local file, the
 * song's cached qualities, or one fetched through the data service. start then resets the player
 * and prepares it asynchronously, and onPrepared begins playback and the one-second timer.
 * Completion and the next and previous actions pick the following song by index or at random.
 * state, playingMusic and playingQuality are shared by all these paths and sent in each feedback
 * broadcast.
 */
package com.cyravan.csn.android.service.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.async.AbstractAsyncTask;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.sqlite.HistoryMusicDAO;
import com.cyravan.csn.utils.AppSetting;
import com.cyravan.csn.utils.DownloadUtils;
import com.cyravan.csn.utils.FileUtils;
import com.cyravan.csn.ws.QualityResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

/**
 * Plays the playlist in the background. The screens drive it only by service intents and learn its
 * state only from the local broadcasts it sends after every change.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = MusicService.class.getSimpleName();

	public enum State {
		Stopped, Preparing, Playing, Paused
	}

	/**
	 * Stopped becomes Preparing in start and Playing in onPrepared, flips between Playing and
	 * Paused in togglePlayback, and goes back to Stopped on stop, on error or on a failed data
	 * source.
	 */
	private State state = State.Stopped;
	/**
	 * Created on the first start and reused through reset for every later song; only onDestroy
	 * releases it.
	 */
	private MediaPlayer player;
	/**
	 * Replaced only when a URL intent carries EXTRA_PLAYLIST; until then it is null and playNext
	 * does nothing.
	 */
	private ArrayList<MusicParcelable> playlist;
	/**
	 * Set before the song's quality is known, so that a late quality answer can check whether the
	 * song is still wanted.
	 */
	private MusicParcelable playingMusic;
	/**
	 * What start last got; repeat-one and a restart after stop reuse it without asking for
	 * qualities again.
	 */
	private QualityParcelable playingQuality;
	private final Random random = new Random();
	private final Handler handler = new Handler();

	/**
	 * Reports the position about every second while playing.
	 */
	private final Runnable timer = new Runnable() {
		@Override
		public void run() {
			// The timer stops rescheduling itself once the state leaves Playing; start, stop,
			// pause and onDestroy also remove it, so only one copy stays queued.
			if (state == State.Playing) {
				Intent intent = new Intent("ACTION_UPDATE_TIMER");
				intent.putExtra("EXTRA_PLAYING_POSITION", player.getCurrentPosition());
				LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no branch.
		String action = intent == null ? null : intent.getAction();
		if ("com.cyravan.csn.action.URL".equals(action)) {
			ArrayList<MusicParcelable> songs = intent.getParcelableArrayListExtra("EXTRA_PLAYLIST");
			// A URL intent without a playlist keeps the earlier one, so next and previous still
			// walk the old list.
			if (songs != null) {
				playlist = songs;
			}
			MusicParcelable music = intent.getParcelableExtra("EXTRA_PLAYING_MUSIC");
			QualityParcelable quality = intent.getParcelableExtra("EXTRA_PLAYING_QUALITY");
			play(music, quality);
		} else if ("com.cyravan.csn.action.REQUEST_STATUS".equals(action)) {
			sendFeedback();
		} else if ("com.cyravan.csn.action.TOGGLE_PLAYBACK".equals(action)) {
			togglePlayback();
		} else if ("com.cyravan.csn.action.NEXT".equals(action)) {
			playNext(true);
		} else if ("com.cyravan.csn.action.PREVIOUS".equals(action)) {
			playNext(false);
		} else if ("com.cyravan.csn.action.STOP".equals(action)) {
			stop();
		} else if ("com.cyravan.csn.action.ACTION_SEEK".equals(action)) {
			// A seek in Stopped or Preparing is ignored and sends no feedback.
			if (state == State.Playing || state == State.Paused) {
				player.seekTo(intent.getIntExtra("EXTRA_SEEK_POSITION", 0));
				sendFeedback();
			}
		} else if ("com.cyravan.csn.action.ACTION_DOWNLOAD_ALBUM".equals(action)) {
			ArrayList<MusicParcelable> tracks = intent.getParcelableArrayListExtra("EXTRA_PLAYLIST");
			AlbumParcelable album = intent.getParcelableExtra("EXTRA_ALBUM");
			downloadAlbum(tracks, album, String.valueOf(intent.getCharSequenceExtra("EXTRA_QUALITY")));
		}
		// If the system kills the service, it is not restarted until a new intent arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removing the pending timer first keeps it from touching the released player.
		handler.removeCallbacks(timer);
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	/**
	 * A song whose quality is not given gets its qualities from the data service first, then
	 * plays the default quality; a local song plays its own file.
	 */
	private void play(final MusicParcelable music, QualityParcelable quality) {
		if (music == null) {
			return;
		}
		playingMusic = music;
		// Each call adds a history row before playback is known to work; repeat-one goes through
		// start and adds none.
		new HistoryMusicDAO(this).insert(music);
		if (quality != null) {
			start(quality);
		} else if (!music.isOnlineMusic()) {
			QualityParcelable local = new QualityParcelable();
			local.setLink(music.getLink());
			local.setQuality(music.getQuality());
			start(local);
		} else if (!music.getQualities().isEmpty()) {
			// Qualities that were already fetched are reused, and the settings name which of them
			// to play.
			start(music.getQualityParcelable(AppSetting.getDefaultQuality(this)));
		} else {
			new AbstractAsyncTask<Context, String, QualityResponse>(this, false) {
				@Override
				protected QualityResponse run(String link) throws Exception {
					return ChiaSeNhacApplication.getDataService().getQualityResponse(context, link);
				}

				@Override
				protected void succeed(QualityResponse response) {
					ArrayList<QualityParcelable> qualities = new ArrayList<QualityParcelable>();
					for (QualityParcelable q : response.getQualities()) {
						// Qualities that are login links are dropped, so only the others are
						// cached on the song and searched for the default.
						if (!q.isLoginLink()) {
							qualities.add(q);
						}
					}
					// The qualities are saved even when the song is no longer current, so a later
					// play of it skips the lookup.
					music.setQualities(qualities);
					// A later pick of another song wins over this late answer.
					if (music.equals(playingMusic) && !qualities.isEmpty()) {
						start(music.getQualityParcelable(AppSetting.getDefaultQuality(context)));
					}
				}
			}.execute(music.getDownloadLink());
		}
	}

	private void start(QualityParcelable quality) {
		playingQuality = quality;
		handler.removeCallbacks(timer);
		try {
			if (player == null) {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
			}
			// Reset clears whatever the player held, so start works from any earlier state.
			player.reset();
			player.setDataSource(quality.getLink());
			// prepareAsync returns at once; onPrepared or onError follows, and until then the
			// state stays Preparing.
			player.prepareAsync();
			state = State.Preparing;
		} catch (Exception e) {
			// A bad link leaves the state Stopped with playingQuality still set, so a later toggle
			// retries it.
			Log.e(TAG, "Can not play " + quality.getLink(), e);
			state = State.Stopped;
		}
		sendFeedback();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		state = State.Playing;
		sendFeedback();
		// The timer is posted only after Playing is set, because it checks the state before
		// reporting.
		handler.post(timer);
	}

	/**
	 * Repeat mode 1 plays the same song again, 0 goes on and wraps, -1 goes on and stops after
	 * the last song.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		int mode = AppSetting.getRepeatMode(this);
		if (mode == 1) {
			start(playingQuality);
		} else if (mode == -1 && !AppSetting.isShuffle(this)
				&& playlist.indexOf(playingMusic) == playlist.size() - 1) {
			stop();
		} else {
			playNext(true);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "MediaPlayer error " + what + ", " + extra);
		stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void togglePlayback() {
		if (state == State.Playing) {
			player.pause();
			state = State.Paused;
			handler.removeCallbacks(timer);
		} else if (state == State.Paused) {
			player.start();
			state = State.Playing;
			handler.post(timer);
		} else if (state == State.Stopped && playingQuality != null) {
			start(playingQuality);
			return;
		}
		sendFeedback();
	}

	private void playNext(boolean forward) {
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		// indexOf uses equals; a song not in the list gives -1, so forward then goes to 0 and back
		// goes to size-2.
		int index = playlist.indexOf(playingMusic);
		if (AppSetting.isShuffle(this)) {
			// Shuffle ignores the direction and may pick the same song again.
			index = random.nextInt(playlist.size());
		} else {
			// Back adds size-1 instead of subtracting 1, so the sum never goes negative: with 5
			// songs, 0 gives (0+4)%5 = 4, and forward from 4 gives 5%5 = 0.
			index = (index + (forward ? 1 : playlist.size() - 1)) % playlist.size();
		}
		// Passing null makes play reuse or look up the song's qualities.
		play(playlist.get(index), null);
	}

	private void stop() {
		handler.removeCallbacks(timer);
		if (player != null) {
			// reset keeps the player object for the next start instead of releasing it.
			player.reset();
		}
		state = State.Stopped;
		sendFeedback();
	}

	private void sendFeedback() {
		Intent intent = new Intent("ACTION_FEEDBACK_FROM_SERVICE");
		intent.putExtra("EXTRA_STATE", state.name());
		intent.putExtra("EXTRA_PLAYING_MUSIC", playingMusic);
		intent.putParcelableArrayListExtra("EXTRA_PLAYLIST", playlist);
		intent.putExtra("EXTRA_PLAYING_QUALITY", playingQuality);
		// The duration is asked of the player only while it holds prepared media; other states
		// send 0.
		intent.putExtra("EXTRA_DURATION", state == State.Playing || state == State.Paused ? player.getDuration() : 0);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Each track is queued at the chosen quality into albums/NAME/, beside info.inf (name,
	 * singer) and the cover, which the downloaded albums list reads back.
	 */
	private void downloadAlbum(final ArrayList<MusicParcelable> tracks, final AlbumParcelable album,
			final String quality) {
		new AbstractAsyncTask<Context, Void, ArrayList<QualityParcelable>>(this, false) {
			@Override
			protected ArrayList<QualityParcelable> run(Void params) throws Exception {
				ArrayList<QualityParcelable> links = new ArrayList<QualityParcelable>();
				for (MusicParcelable track : tracks) {
					// One lookup per track, in order; a track without the chosen quality is left
					// out and the rest still download.
					QualityResponse response = ChiaSeNhacApplication.getDataService().getQualityResponse(context,
							track.getDownloadLink());
					QualityParcelable link = response.getQualityParcelable(quality);
					if (link != null) {
						links.add(link);
					}
				}
				File folder = FileUtils.getDownloadAlbumFolder(album.getName());
				Properties info = new Properties();
				info.setProperty("name", album.getName());
				// setProperty rejects a null name or singer with a NullPointerException, and any
				// exception here ends run before a single track is queued.
				info.setProperty("singer", album.getSinger());
				OutputStream out = new FileOutputStream(new File(folder, "info.inf"));
				info.store(out, null);
				out.close();
				// The cover is copied as it comes, in 8 KB chunks, to a file named cover with no
				// extension.
				InputStream in = new URL(album.getCoverLink()).openStream();
				out = new FileOutputStream(new File(folder, "cover"));
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				return links;
			}

			@Override
			protected void succeed(ArrayList<QualityParcelable> links) {
				// Tracks are queued only after info.inf and the cover are written, and in track
				// order.
				for (QualityParcelable link : links) {
					DownloadUtils.downloadAlbum(context, album.getName(), link);
				}
			}
		}.execute();
	}
}
