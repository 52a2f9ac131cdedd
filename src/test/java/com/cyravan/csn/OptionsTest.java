/*
 * Tests the per-row options dialog of song and video lists: adding and removing favourites,
 * removing from history, queueing downloads at a chosen quality, and the members-only path. That
 * path opens the login screen and carries out the download or playback once the login result is
 * delivered back. list() launches a fresh activity into the shared field, options() clicks a row's
 * menu button and returns the new dialog, and label() reads that dialog's entries by index.
 * Downloads are checked through Robolectric's DownloadManager shadow, and feedback through a mock
 * mailbox.
 */
package com.cyravan.csn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.widget.TextView;

import com.cyravan.csn.app.LoginActivity;
import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.LeftMenuFragment;
import com.cyravan.csn.frg.music.DefaultPlaylistFragment;
import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;
import com.cyravan.csn.frg.music.other.FavouritePlaylistFragment;
import com.cyravan.csn.frg.music.other.HistoryPlaylistFragment;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.sqlite.HistoryMusicDAO;
import com.cyravan.csn.utils.AppSetting;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.jvnet.mock_javamail.Mailbox;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class OptionsTest extends AppTestCase {

	/**
	 * Set by every list() call and used by downloads() and logIn(), so list() must run first. A
	 * second list() call replaces it with a new activity.
	 */
	private MainActivity activity;

	/**
	 * A negative entry skips the left menu and stays on the start screen's default list. The call
	 * returns once that fragment has at least one row.
	 */
	private <T extends ListFragment> T list(int menuEntry, Class<T> type) throws Exception {
		activity = launch();
		if (menuEntry >= 0) {
			tap((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu), menuEntry);
		}
		waitFor(() -> !rows(activity, type).isEmpty());
		return visible(activity, type);
	}

	/** Opens a row's options as its menu button does; the rows are its labels. */
	private AlertDialog options(ListFragment fragment, int row) throws Exception {
		// The latest dialog is global to the test, so remembering it lets the wait tell a newly
		// opened dialog from one left by an earlier call.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Builds a fresh view for the row, with the list as its parent, and clicks its menu
		// button.
		fragment.getListAdapter().getView(row, null, fragment.getListView()).findViewById(R.id.btn_context_menu)
				.performClick();
		// A non-null list view means the dialog has been built with its item entries and can be
		// read by label().
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Object label(AlertDialog dialog, int row) {
		return dialog.getListView().getAdapter().getItem(row);
	}

	private DownloadManager downloads() {
		return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Test
	public void favouriteIsAddedWithTheRowsHeartAndRemovedFromTheFavouritesList() throws Exception {
		DefaultPlaylistFragment playlist = list(-1, DefaultPlaylistFragment.class);
		AlertDialog dialog = options(playlist, 0);
		assertEquals("Yêu thích", label(dialog, 0));
		// Item 0 adds the song to favourites, and the toast names it.
		shadowOf(dialog).clickOnItem(0);
		assertEquals("Đã thêm \"Mưa Chiều\" vào yêu thích", ShadowToast.getTextOfLatestToast());
		// The heart is the right-hand compound drawable (index 2, in the order left, top, right,
		// bottom) of the row's duration text.
		TextView duration = playlist.getListAdapter().getView(0, null, playlist.getListView()).findViewById(R.id.textView3);
		assertTrue(duration.getCompoundDrawables()[2] != null);
		// Entry 2 opens the favourites list in a new launch, so the favourite must have been
		// stored and not only held by the old screen.
		FavouritePlaylistFragment favourites = list(2, FavouritePlaylistFragment.class);
		assertEquals(Arrays.asList("Mưa Chiều"), rows(activity, FavouritePlaylistFragment.class));
		dialog = options(favourites, 0);
		assertEquals("Bỏ yêu thích", label(dialog, 0));
		shadowOf(dialog).clickOnItem(0);
		assertEquals(Collections.emptyList(), rows(activity, FavouritePlaylistFragment.class));
	}

	@Test
	public void removeFromHistoryDropsTheRow() throws Exception {
		// The history row is inserted through the DAO before launch, so the history screen has
		// exactly one row to show.
		MusicParcelable song = new MusicParcelable();
		song.setTitle("Mưa Chiều");
		song.setLink("http://chiasenhac.com/mp3/vietnam/s1001.html");
		song.setThumbLink("");
		new HistoryMusicDAO(org.robolectric.RuntimeEnvironment.getApplication()).insert(song);
		HistoryPlaylistFragment history = list(3, HistoryPlaylistFragment.class);
		AlertDialog dialog = options(history, 0);
		// In the history list, the remove entry sits at index 1.
		assertEquals("Xoá khỏi lịch sử", label(dialog, 1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals(Collections.emptyList(), rows(activity, HistoryPlaylistFragment.class));
		// Removal must clear the stored history as well as the visible row.
		assertTrue(new HistoryMusicDAO(activity).getHistoryMusic().isEmpty());
	}

	@Test
	public void downloadQueuesTheQualityAndAVideoWithItsThumbButNeverAnExistingFile() throws Exception {
		DefaultPlaylistFragment playlist = list(-1, DefaultPlaylistFragment.class);
		AlertDialog dialog = options(playlist, 0);
		// Entries 2 to 4 are the quality choices: index 2 is 32kbps, and index 4 is 320kbps,
		// marked as needing login.
		assertEquals("   - Chất lượng 32kbps", label(dialog, 2));
		assertEquals("   - Chất lượng 320kbps - (cần đăng nhập)", label(dialog, 4));
		shadowOf(dialog).clickOnItem(2);
		assertEquals(1, shadowOf(downloads()).getRequestCount());
		// In the expected URL, the spaces and Vietnamese letters of the file name are
		// percent-encoded as UTF-8.
		assertEquals("http://data.chiasenhac.com/downloads/1001/32kbps/M%C6%B0a%20Chi%E1%BB%81u%20-%20Minh%20Anh.mp3",
				shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
		// With the target file already present, choosing a quality again (item 3) is refused with
		// a toast, and the request count stays at 1.
		new File(Environment.getExternalStorageDirectory(), "ChiaSeNhac/Mưa Chiều - Minh Anh.mp3").createNewFile();
		shadowOf(options(playlist, 0)).clickOnItem(3);
		assertEquals("Bài hát này đã được tải về", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(downloads()).getRequestCount());
		OnReceiverUpdatePlaylistFromArgumentsFragment videos = list(12, OnReceiverUpdatePlaylistFromArgumentsFragment.class);
		// For a video, one choice queues two requests, the video and its thumbnail. The count goes
		// from 1 to 3, so index 2 is the thumbnail.
		shadowOf(options(videos, 0)).clickOnItem(2);
		assertEquals(3, shadowOf(downloads()).getRequestCount());
		assertEquals("http://data.chiasenhac.com/thumb/v6001.png", shadowOf(shadowOf(downloads()).getRequest(2)).getUri()
				.toString());
		// The thumbnail is saved beside the video, under the video's file name with ".thumb"
		// appended.
		assertTrue(shadowOf(shadowOf(downloads()).getRequest(2)).getDestination().getPath()
				.endsWith("ChiaSeNhacVideo/Mưa Chiều (MV) - Minh Anh.mp4.thumb"));
	}

	/** Logs in on the login screen that the app opened, and hands its result back. */
	private void logIn(Intent request) throws Exception {
		// The app must have asked for LoginActivity. Building it from that very intent lets its
		// result be matched to the request.
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		// Row 0 selects the first demo account, which fills in the fields before the login button
		// is clicked.
		login.getListView().performItemClick(null, 0, 0);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "Đăng nhập thành công.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The negative button closes the success dialog, which makes the login screen finish with
		// RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login activity was built separately, so its result is handed to the main activity by
		// hand, which is where the pending action resumes.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
	}

	@Test
	public void membersOnlyDownloadOpensLoginAndIsCarriedOutAfterIt() throws Exception {
		DefaultPlaylistFragment playlist = list(-1, DefaultPlaylistFragment.class);
		// Item 4 is the members-only 320kbps choice, which starts the login screen for a result in
		// place of queueing.
		shadowOf(options(playlist, 0)).clickOnItem(4);
		logIn(shadowOf(activity).getNextStartedActivityForResult().intent);
		// The download is queued only after the result comes back.
		waitFor(() -> shadowOf(downloads()).getRequestCount() == 1);
		assertTrue(shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString()
				.startsWith("http://data.chiasenhac.com/downloads/1001/320kbps/"));
	}

	@Test
	public void membersOnlyVideoDownloadAfterLoginGoesToTheVideoFolderWithItsThumb() throws Exception {
		OnReceiverUpdatePlaylistFromArgumentsFragment videos = list(12, OnReceiverUpdatePlaylistFromArgumentsFragment.class);
		AlertDialog dialog = options(videos, 0);
		assertEquals("   - Chất lượng 1080p - (cần đăng nhập)", label(dialog, 4));
		shadowOf(dialog).clickOnItem(4);
		logIn(shadowOf(activity).getNextStartedActivityForResult().intent);
		// The video and its thumbnail make two requests, and request 0 is the video file itself.
		waitFor(() -> shadowOf(downloads()).getRequestCount() == 2);
		assertTrue(shadowOf(shadowOf(downloads()).getRequest(0)).getDestination().getPath()
				.endsWith("ChiaSeNhacVideo/Mưa Chiều (MV) - Minh Anh.mp4"));
	}

	@Test
	public void membersOnlyPlayOpensLoginAndPlaysTheHighQualityAfterIt() throws Exception {
		// Setting the default 3G quality to 320kbps before launch makes a plain tap on a song need
		// a login.
		AppSetting.setDefault3gQuality(org.robolectric.RuntimeEnvironment.getApplication(), "320kbps");
		DefaultPlaylistFragment playlist = list(-1, DefaultPlaylistFragment.class);
		tap(playlist, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button of the dialog that appears leads to the login screen being started
		// for a result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		logIn(shadowOf(activity).getNextStartedActivityForResult().intent);
		waitFor(() -> service != null && ReflectionHelpers.getField(service.get(), "player") != null);
		// The data source is the 320kbps link, which shows playback resumed after login at the
		// quality that needed it.
		assertEquals(DataSource.toDataSource("http://data.chiasenhac.com/downloads/1001/320kbps/Mưa Chiều - Minh Anh.mp3"),
				shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(service.get(), "player")).getDataSource());
	}

	@Test
	public void songClosedToMembersOffersFeedbackThatIsMailed() throws Exception {
		DefaultPlaylistFragment playlist = list(-1, DefaultPlaylistFragment.class);
		// Row 3 is a song whose tap ends in the app's error dialog, which this waits for by its
		// message.
		tap(playlist, 3);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(R.string.error_message_dialog)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The positive button sends feedback. A toast confirms it, and the mock mailbox receives a
		// message with a fixed subject.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Đã gửi phản hồi. Cảm ơn bạn!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ChiaSeNhac - Can't get lossless link",
				Mailbox.get("feedback.receiver@mail.example").get(0).getSubject());
	}
}
