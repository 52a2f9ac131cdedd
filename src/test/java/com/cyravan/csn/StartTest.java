package com.cyravan.csn;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.music.DefaultPlaylistFragment;

import java.util.Arrays;

import org.junit.Test;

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
}
