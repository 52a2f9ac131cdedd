package com.cyravan.csn;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.album.AlbumPagerFragment;
import com.cyravan.csn.frg.album.AlbumPlaylistFragment;
import com.cyravan.csn.frg.search.SearchFragment;
import com.cyravan.csn.frg.search.SearchResultAlbumsFragment;
import com.cyravan.csn.frg.search.SearchResultFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class SearchTest extends AppTestCase {

	private SearchFragment openSearch(MainActivity activity) throws Exception {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.btn_action_search));
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()) != null);
		return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
	}

	@Test
	public void songSearchListsMatchingSongsAndTheQueryIsRemembered() throws Exception {
		MainActivity activity = launch();
		SearchFragment search = openSearch(activity);
		search.getView().<EditText>findViewById(R.id.txt_query).setText("minh");
		search.getView().findViewById(R.id.btn_search).performClick();
		waitFor(() -> !rows(activity, SearchResultFragment.class).isEmpty());
		assertEquals(Arrays.asList("Mưa Chiều", "Nắng Sớm", "Mưa Chiều (Beat)"), rows(activity, SearchResultFragment.class));
		assertEquals("minh", openSearch(activity).getView().<EditText>findViewById(R.id.txt_query).getText().toString());
	}

	@Test
	public void albumModeListsAlbumsThatOpenTheirTracks() throws Exception {
		MainActivity activity = launch();
		SearchFragment search = openSearch(activity);
		search.getView().<EditText>findViewById(R.id.txt_query).setText("hoàng");
		search.getView().<Spinner>findViewById(R.id.spinnerMode).setSelection(3);
		search.getView().findViewById(R.id.btn_search).performClick();
		waitFor(() -> !rows(activity, SearchResultAlbumsFragment.class).isEmpty());
		assertEquals(Arrays.asList("Đường Xưa"), rows(activity, SearchResultAlbumsFragment.class));
		tap(visible(activity, SearchResultAlbumsFragment.class), 0);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AlbumPagerFragment.class.getName()) != null
				&& rows(activity, AlbumPlaylistFragment.class).size() == 2);
		assertEquals(Arrays.asList("Con Đường Xưa", "Phố Đêm"), rows(activity, AlbumPlaylistFragment.class));
	}
}
