package com.cyravan.csn;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.frg.LeftMenuFragment;
import com.cyravan.csn.frg.music.DefaultPlaylistFragment;
import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;
import com.cyravan.csn.frg.music.player.VideoPlayerFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, against the stand-in site, and prints what the screen
 * shows: mvn test -Dtest=StartExample (not part of the test run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		ListAdapter menu = ((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu))
				.getListAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			System.out.println("Menu: " + ((TextView) menu.getView(i, null, null)).getText());
		}
		ViewPager pager = activity.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
		}
		waitFor(() -> !rows(activity, DefaultPlaylistFragment.class).isEmpty());
		System.out.println("Songs: " + rows(activity, DefaultPlaylistFragment.class));
		save(activity, "target/start.png");

		tap(visible(activity, DefaultPlaylistFragment.class), 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> activity.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		System.out.println("Playing: " + activity.<TextView>findViewById(R.id.text_music_title).getText() + " ["
				+ activity.<TextView>findViewById(R.id.btn_quality).getText() + "]");
		save(activity, "target/playing.png");

		tap((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu), 12);
		waitFor(() -> !rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class).isEmpty());
		System.out.println("Videos: " + rows(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class));
		tap(visible(activity, OnReceiverUpdatePlaylistFromArgumentsFragment.class), 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.class.getName()) != null
				&& activity.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
		System.out.println("Song stopped, mini player hidden");
		ShadowVideoView video = shadowOf(activity.getSupportFragmentManager()
				.findFragmentByTag(VideoPlayerFragment.class.getName()).getView().<android.widget.VideoView>findViewById(R.id.video_view));
		System.out.println("Video: " + video.getVideoURIString() + (video.getCurrentVideoState() == ShadowVideoView.START
				? " (playing)" : ""));
	}

	private static void save(MainActivity activity, String file) throws Exception {
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
