/*
 * Tests the "Nhạc của tôi" screens against files created on the emulated storage. downloaded()
 * makes an empty file and registers tags for its path with Robolectric's metadata shadow, so the
 * app reads a title, artist, duration and bitrate as it would from a real media file. The tests
 * open left-menu entries, compare the listed rows, and check that tapping a downloaded row plays
 * its local path. The last test checks that downloading an album queues each track into the album
 * folder, writes an info file and a cover there, and that My Music then lists the album.
 */
package com.cyravan.csn;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.LeftMenuFragment;
import com.cyravan.csn.frg.album.AlbumListFragment;
import com.cyravan.csn.frg.album.AlbumPlaylistFragment;
import com.cyravan.csn.frg.music.other.DownloadAlbumListFragment;
import com.cyravan.csn.frg.music.other.DownloadPlaylistFragment;
import com.cyravan.csn.frg.music.other.MyMusicPagerFragment;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Native graphics, so that a downloaded album's cover file decodes as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMusicTest extends AppTestCase {

	/** A downloaded file with the tags that MediaMetadataRetriever reads from it. */
	private static File downloaded(File folder, String name, String title) throws Exception {
		// The file is left empty. Only its existence matters, so the app's folder scan finds it,
		// while the tags below are served by the shadow for this exact path.
		File file = new File(folder, name);
		file.createNewFile();
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_ARTIST, "Ca Sĩ");
		// 185000 ms is 3:05. The bitrate 320000 bit/s is what the row later shows as "320kbps".
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "185000");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_BITRATE, "320000");
		return file;
	}

	/**
	 * Returns the same activity so the call can be chained with launch().
	 */
	private MainActivity openMenuEntry(MainActivity activity, int entry) throws Exception {
		tap((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu), entry);
		return activity;
	}

	/** Opens "Nhạc của tôi" → "Album" and the downloaded album in its first row; returns its tracks. */
	private List<String> openFirstDownloadedAlbum(MainActivity activity, String name) throws Exception {
		openMenuEntry(activity, 0);
		// The screen swap happens after the tap, so the wait checks the type of the fragment in
		// the main content container.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MyMusicPagerFragment);
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> !rows(activity, DownloadAlbumListFragment.class).isEmpty());
		// The list must equal the single name, so any extra album folder on storage would fail
		// here.
		assertEquals(Arrays.asList(name), rows(activity, DownloadAlbumListFragment.class));
		tap(visible(activity, DownloadAlbumListFragment.class), 0);
		waitFor(() -> !rows(activity, AlbumPlaylistFragment.class).isEmpty());
		return rows(activity, AlbumPlaylistFragment.class);
	}

	@Test
	public void downloadedSongsAndVideosListWithTheirTagsAndPlayTheirFile() throws Exception {
		// The song goes to the music folder and the clip to the video folder, yet both are
		// expected in this one list, songs first.
		File song = downloaded(FileUtils.getDownloadFolder(), "bai.mp3", "Bài Đã Tải");
		downloaded(FileUtils.getDownloadVideoFolder(), "clip.mp4", "Clip Đã Tải");
		MainActivity activity = openMenuEntry(launch(), 1);
		waitFor(() -> !rows(activity, DownloadPlaylistFragment.class).isEmpty());
		assertEquals(Arrays.asList("Bài Đã Tải", "Clip Đã Tải"), rows(activity, DownloadPlaylistFragment.class));
		DownloadPlaylistFragment list = visible(activity, DownloadPlaylistFragment.class);
		// Building a fresh row with a null parent shows the bitrate text: 320000 bit/s from the
		// tags becomes "320kbps".
		assertEquals("320kbps", list.getListAdapter().getView(0, null, null).<android.widget.TextView>findViewById(
				R.id.textView4).getText().toString());
		tap(list, 0);
		// The service and its player field can both be null until playback starts, so both are
		// checked before the field is read.
		waitFor(() -> service != null && ReflectionHelpers.getField(service.get(), "player") != null);
		MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
		// The data source is the local file path, which shows the tap plays the downloaded copy
		// and not a stream.
		assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(player).getDataSource());
	}

	@Test
	public void downloadedAlbumListsFromItsFolderAndOpensItsTracks() throws Exception {
		// A folder holding an info.inf properties file with a name and singer, plus tagged tracks,
		// is what the album list reads back as a downloaded album.
		File folder = FileUtils.getDownloadAlbumFolder("Album Cũ");
		Properties info = new Properties();
		info.setProperty("name", "Album Cũ");
		info.setProperty("singer", "Ca Sĩ");
		info.store(new FileOutputStream(new File(folder, "info.inf")), null);
		downloaded(folder, "bai.mp3", "Bài Trong Album");
		assertEquals(Arrays.asList("Bài Trong Album"), openFirstDownloadedAlbum(launch(), "Album Cũ"));
	}

	@Test
	public void albumDownloadQueuesEachTrackAtTheQualityBesideItsInfoAndCoverAndListsInMyMusic() throws Exception {
		MainActivity activity = launch();
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
		waitFor(() -> !rows(activity, AlbumListFragment.class).isEmpty());
		tap(visible(activity, AlbumListFragment.class), 0);
		waitFor(() -> rows(activity, AlbumPlaylistFragment.class).size() == 2);
		AlbumPlaylistFragment album = visible(activity, AlbumPlaylistFragment.class);
		// A PopupMenu supplies a real Menu without an action bar, so the fragment's options menu
		// can be built and driven directly.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		album.onCreateOptionsMenu(menu, activity.getMenuInflater());
		// Item 1 of the album-download submenu is the 128kbps choice.
		MenuItem quality = menu.findItem(R.id.btn_action_download_album).getSubMenu().getItem(1);
		assertEquals("128kbps", quality.getTitle());
		album.onOptionsItemSelected(quality);
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The album has two tracks, so two requests are expected, one per track.
		waitFor(() -> shadowOf(downloads).getRequestCount() == 2);
		File folder = FileUtils.getDownloadAlbumFolder("Mùa Mưa");
		for (int i = 0; i < 2; i++) {
			DownloadManager.Request request = shadowOf(downloads).getRequest(i);
			// The quality appears as a path segment of each track's URL.
			assertTrue(shadowOf(request).getUri().toString().contains("/128kbps/"));
			// Each destination must lie directly in the album's download folder.
			File track = new File(shadowOf(request).getDestination().getPath());
			assertEquals(folder, track.getParentFile());
			// The shadow DownloadManager writes no files, so the test creates each track with
			// tags, titled in request order.
			downloaded(folder, track.getName(), i == 0 ? "Mưa Chiều" : "Nắng Sớm");
		}
		Properties info = new Properties();
		info.load(new FileInputStream(new File(folder, "info.inf")));
		// The app writes info.inf itself, with the album's singer. A non-empty cover file shows
		// the cover was fetched and saved beside the tracks.
		assertEquals("Minh Anh", info.getProperty("singer"));
		assertTrue(new File(folder, "cover").length() > 0);
		// This reads the albums back from storage through the data service: one album with both
		// tracks.
		List<AlbumParcelable> albums = ChiaSeNhacApplication.getDataService().getDownloadAlbumParcelable(activity);
		assertEquals("Mùa Mưa", albums.get(0).getName());
		assertEquals(2, albums.get(0).getItems().size());
		assertEquals(Arrays.asList("Mưa Chiều", "Nắng Sớm"), openFirstDownloadedAlbum(activity, "Mùa Mưa"));
	}
}
