/*
 * Robolectric tests that drive the main activity through its browsing screens and check what they
 * list against the stub music site held by the shared test base. Each test changes a ViewPager
 * page or taps a left-menu entry, waits until the target fragment has rows or pages, then compares
 * row titles or tab titles in order. The expected titles and their order are tied to the catalogue
 * the stub site serves. One test stops and restarts that site to cover a failed refresh, and
 * another holds the serial background executor to recreate the activity while the charts are still
 * loading.
 */
package com.cyravan.csn;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.album.AlbumListFragment;
import com.cyravan.csn.frg.album.AlbumPagerFragment;
import com.cyravan.csn.frg.album.AlbumPlaylistFragment;
import com.cyravan.csn.frg.album.RelativedPlaylisFragment;
import com.cyravan.csn.frg.music.DefaultPlaylistFragment;
import com.cyravan.csn.frg.music.NewestDownloadPlaylistFragment;
import com.cyravan.csn.frg.music.NewestSharingPlaylistFragment;
import com.cyravan.csn.frg.music.VideoCategoryPagerFragment;
import com.cyravan.csn.frg.music.bxh.BXHMusicPagerFragment;
import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;
import com.cyravan.csn.frg.LeftMenuFragment;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import site.MusicSite;

public class BrowseTest extends AppTestCase {

	@Test
	public void categoryTabsListNewestSharedNewestDownloadedAndAlbums() throws Exception {
		MainActivity activity = launch();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Page 1 of the home pager is the newest-shared list. Page 2 shows the same five titles in
		// another order, so these assertions check ordering and not only membership.
		pager.setCurrentItem(1);
		// Waiting for a non-empty list first keeps the comparison from running against an adapter
		// that the background load has not filled yet.
		waitFor(() -> !rows(activity, NewestSharingPlaylistFragment.class).isEmpty());
		assertEquals(Arrays.asList("Biển Nhớ", "Nắng Sớm", "Mưa Chiều", "Con Đường Xưa", "Phố Đêm"),
				rows(activity, NewestSharingPlaylistFragment.class));
		pager.setCurrentItem(2);
		waitFor(() -> !rows(activity, NewestDownloadPlaylistFragment.class).isEmpty());
		assertEquals(Arrays.asList("Con Đường Xưa", "Mưa Chiều", "Nắng Sớm", "Biển Nhớ", "Phố Đêm"),
				rows(activity, NewestDownloadPlaylistFragment.class));
		pager.setCurrentItem(3);
		waitFor(() -> !rows(activity, AlbumListFragment.class).isEmpty());
		assertEquals(Arrays.asList("Mùa Mưa", "Đường Xưa"), rows(activity, AlbumListFragment.class));
	}

	@Test
	public void tappedAlbumShowsItsTracksAndThreeRelatedTabs() throws Exception {
		MainActivity activity = launch();
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
		waitFor(() -> !rows(activity, AlbumListFragment.class).isEmpty());
		// Row 0 is the first album, "Mùa Mưa", and tapping it replaces the album list with that
		// album's pager.
		tap(visible(activity, AlbumListFragment.class), 0);
		// A count of exactly four means the album's own tab plus three related tabs. Waiting on
		// the count, and not just on the fragment, covers the pager being filled after the
		// fragment appears.
		waitFor(() -> visible(activity, AlbumPagerFragment.class).getView().<ViewPager>findViewById(R.id.viewpager)
				.getAdapter().getCount() == 4);
		ViewPager pager = visible(activity, AlbumPagerFragment.class).getView().findViewById(R.id.viewpager);
		// The first tab takes the album's name, and the other three are fixed labels.
		assertEquals(Arrays.asList("Mùa Mưa", "Cùng ca sĩ", "Liên quan", "Cùng thể loại"), Arrays.asList(
				pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2),
				pager.getAdapter().getPageTitle(3)));
		// The album's tracks load separately from its tabs, so this waits for both rows before
		// comparing.
		waitFor(() -> rows(activity, AlbumPlaylistFragment.class).size() == 2);
		assertEquals(Arrays.asList("Mưa Chiều", "Nắng Sớm"), rows(activity, AlbumPlaylistFragment.class));
		// Page 2 is the "Liên quan" tab, whose fragment fetches its own rows.
		pager.setCurrentItem(2);
		waitFor(() -> !rows(activity, RelativedPlaylisFragment.class).isEmpty());
		assertEquals(Arrays.asList("Con Đường Xưa", "Biển Nhớ", "Phố Đêm"), rows(activity, RelativedPlaylisFragment.class));
	}

	@Test
	public void pullToRefreshReloadsAndASiteErrorShowsInTheList() throws Exception {
		MainActivity activity = launch();
		waitFor(() -> !rows(activity, DefaultPlaylistFragment.class).isEmpty());
		// The port is kept so the site can come back at the address the app is already using.
		int port = site.getPort();
		site.stop();
		DefaultPlaylistFragment playlist = visible(activity, DefaultPlaylistFragment.class);
		// Calling onRefresh directly stands in for the pull gesture, with no touch sequence.
		playlist.onRefresh(playlist.getPullToRefreshListView());
		// After a failed load the list has no adapter, and its empty text is read by reflection
		// and compared with the app's error string.
		waitFor(() -> playlist.getListAdapter() == null);
		assertEquals(activity.getString(R.string.got_an_error), ReflectionHelpers.getField(playlist, "mEmptyText"));
		// A new site on the same port and catalogue lets the second refresh succeed and bring back
		// all five rows.
		site = MusicSite.start(port, Paths.get("stubs/site/catalogue.tsv"));
		playlist.onRefresh(playlist.getPullToRefreshListView());
		waitFor(() -> rows(activity, DefaultPlaylistFragment.class).size() == 5);
	}

	/**
	 * Taps a left-menu entry and waits until the opened screen's pager has more than one page, so
	 * its tab list has been filled and not only created. It then returns that pager. The screen's
	 * fragment must have a view containing R.id.viewpager.
	 */
	private ViewPager openMenuEntry(MainActivity activity, int entry, Class<? extends android.support.v4.app.Fragment> screen)
			throws Exception {
		tap((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu), entry);
		waitFor(() -> visible(activity, screen).getView().<ViewPager>findViewById(R.id.viewpager).getAdapter()
				.getCount() > 1);
		return visible(activity, screen).getView().findViewById(R.id.viewpager);
	}

	@Test
	public void chartsHaveATabPerCategoryWithItsSongsByPlays() throws Exception {
		MainActivity activity = launch();
		// Left-menu entry 11 opens the charts pager.
		ViewPager pager = openMenuEntry(activity, 11, BXHMusicPagerFragment.class);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Nhạc US-UK", pager.getAdapter().getPageTitle(1));
		// The rows come from the first chart tab, which is the one visible, and the list is
		// compared in the order the chart returns it.
		waitFor(() -> !rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class).isEmpty());
		assertEquals(Arrays.asList("Con Đường Xưa", "Mưa Chiều", "Nắng Sớm", "Phố Đêm", "Biển Nhớ"),
				rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class));
	}

	@Test
	public void chartsTurnedWhileLoadingLoadAgainOnTheNewScreen() throws Exception {
		// A controller is used in place of launch() so that the same activity can be recreated
		// partway through a load.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The background work runs one task at a time, so the charts wait behind this one.
		CountDownLatch loading = new CountDownLatch(1);
		// This task blocks the serial executor until the latch is released, so any AsyncTask
		// started after it waits in the queue.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		tap((LeftMenuFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.left_menu), 11);
		// Only the fragment's presence is awaited here, because its chart load is still queued
		// behind the blocking task.
		waitFor(() -> visible(controller.get(), BXHMusicPagerFragment.class) != null);
		// Recreating destroys the screen that started the load, and controller.get() returns the
		// new activity from then on.
		controller.recreate();
		// Releasing the latch lets the queued chart load run. The test passes only if the new
		// screen still ends up with all five tabs.
		loading.countDown();
		waitFor(() -> visible(controller.get(), BXHMusicPagerFragment.class).getView()
				.<ViewPager>findViewById(R.id.viewpager).getAdapter().getCount() == 5);
	}

	@Test
	@Config(qualifiers = "en")
	public void videoCategoriesAreTranslatedInEnglish() throws Exception {
		// The "en" qualifier makes the action bar title and tab titles come from English
		// resources, while row titles come from the site unchanged.
		MainActivity activity = launch();
		// Left-menu entry 12 opens the video categories pager.
		ViewPager pager = openMenuEntry(activity, 12, VideoCategoryPagerFragment.class);
		assertEquals("Videos", activity.getActionBar().getTitle());
		assertEquals(Arrays.asList("Vietnam", "US-UK"),
				Arrays.asList(pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1)));
		waitFor(() -> !rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class).isEmpty());
		assertEquals(Arrays.asList("Mưa Chiều (MV)", "Biển Nhớ (Live)"),
				rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class));
	}
}
