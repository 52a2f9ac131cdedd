package com.cyravan.csn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.music.DefaultPlaylistFragment;
import com.cyravan.csn.frg.music.other.HistoryPlaylistFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsDefaultCategoryMenuAndTabs() throws Exception {
		MainActivity activity = launch();
		assertEquals("Nhạc Việt Nam", activity.getActionBar().getTitle());
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView();
		assertEquals(13, menu.getCount());
		assertEquals("Nhạc của tôi", rows(activity, ListFragment.class).get(0));
		ViewPager pager = activity.findViewById(R.id.viewpager);
		assertEquals(Arrays.asList("Nhạc Việt Nam", "Mới chia sẻ", "Mới tải", "Album"), Arrays.asList(
				pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2),
				pager.getAdapter().getPageTitle(3)));
		waitFor(() -> !rows(activity, DefaultPlaylistFragment.class).isEmpty());
		assertEquals(Arrays.asList("Mưa Chiều", "Nắng Sớm", "Con Đường Xưa", "Biển Nhớ", "Phố Đêm"),
				rows(activity, DefaultPlaylistFragment.class));
	}

	@Test
	public void pickedMenuEntrySwapsScreenAndTitleAndTheBarOpensBothMenus() throws Exception {
		MainActivity activity = launch();
		tap((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu), 3);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HistoryPlaylistFragment);
		assertEquals("Lịch sử", activity.getActionBar().getTitle());
		SlidingMenu menu = activity.getSlidingMenu();
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(menu.isMenuShowing());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(menu.isMenuShowing());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.btn_action_setting));
		assertTrue(menu.isSecondaryMenuShowing());
	}
}
