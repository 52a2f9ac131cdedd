package com.cyravan.csn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.csn.android.service.music.MusicService;
import com.cyravan.csn.app.MainActivity;
import com.cyravan.csn.utils.AssetsUtils;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import site.MusicSite;

/**
 * Runs the app against the stand-in site, reached through the JVM's proxy setting, and hands the
 * service intents that the app starts to one MusicService, as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "vi")
public abstract class AppTestCase {
	protected MusicSite site;
	protected ServiceController<MusicService> service;

	@Before
	public void startSite() throws Exception {
		site = MusicSite.start(0, Paths.get("stubs/site/catalogue.tsv"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(site.getTunnelPort()));
		System.setProperty("javax.net.ssl.trustStore", MusicSite.trustStore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "music-site");
		ReflectionHelpers.setStaticField(AssetsUtils.class, "items", null);
		// A new broadcast manager, so that the screens an earlier test left open hear nothing.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	/** The background work that a test started ends within it. */
	@After
	public void stopSite() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		site.stop();
	}

	protected MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * Idles the main looper until the condition holds (a failed assertion in it counts as not
	 * yet); background work runs on real threads.
	 */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			deliverServiceIntents();
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (AssertionError notYet) {
				// the screen is not there yet
			}
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected void deliverServiceIntents() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MusicService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, 1);
		}
	}

	/** The texts of the rows of the list shown by a visible fragment of the given class. */
	protected List<String> rows(FragmentActivity activity, Class<? extends ListFragment> type) {
		ListFragment fragment = visible(activity, type);
		ListAdapter adapter = fragment.getListAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, fragment.getListView());
			titles.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.textView1))).getText().toString());
		}
		return titles;
	}

	/** Taps a row as the user does; a pull-to-refresh list counts its header first. */
	protected void tap(ListFragment fragment, int row) {
		ListView list = fragment.getListView();
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
	}

	protected <T extends Fragment> T visible(FragmentActivity activity, Class<T> type) {
		T found = find(activity.getSupportFragmentManager().getFragments(), type);
		assertTrue("no visible " + type.getSimpleName(), found != null);
		return found;
	}

	private <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
		for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (fragment != null && fragment.isResumed() && fragment.getUserVisibleHint()) {
				if (type.isInstance(fragment)) {
					return type.cast(fragment);
				}
				T child = find(fragment.getChildFragmentManager().getFragments(), type);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}
}
