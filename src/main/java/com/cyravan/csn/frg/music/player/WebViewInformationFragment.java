/*
 * Shows information about the current track in a WebView. For an online track it shows a loading
 * layout, fetches HTML through CSNQuery, and swaps the content in when the result arrives. A track
 * held locally just shows the information layout with no fetch. While resumed it reloads whenever
 * the playlist page announces a new track or the service reports one. Search links in the page
 * replace the player screen with the matching search results.
 */
package com.cyravan.csn.frg.music.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyravan.csn.R;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.frg.search.SearchResultAlbumsFragment;
import com.cyravan.csn.frg.search.SearchResultPagerFragment;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.ws.CSNQuery;

public class WebViewInformationFragment extends Fragment {
    private WebView webView;
    private Activity mActivity;
    private View loadingLayout;
    private View inforLayout;
    private static final String TAG = "WebViewInformationFragment";
    /**
     * Handles both the playlist page's track-change broadcast and the service's feedback, and
     * ignores broadcasts that carry no track.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_CHANGE_PLAYING_MUSIC".equals(action) || "ACTION_FEEDBACK_FROM_SERVICE".equals(action)) {
                    MusicParcelable music = intent.getParcelableExtra("EXTRA_PLAYING_MUSIC");
                    if (music != null) {
                        loadInformation(music);
                    }
                }
            }
        }
    };
    /**
     * Reads the track shared through the host activity's intent extra, the same slot the player
     * fragment keeps up to date.
     */
    private MusicParcelable getPlayingMusic() {
        return mActivity.getIntent().getParcelableExtra("EXTRA_PLAYING_MUSIC");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.webview_fragment, container, false);
        loadingLayout = root.findViewById(R.id.layout_loading);
        inforLayout = root.findViewById(R.id.layout_infor);
        webView = (WebView) root.findViewById(R.id.webView1);
        webView.setWebViewClient(webViewClient);
        // Loads content for the track that is current when the view is built; later changes arrive
        // through the receiver.
        loadInformation(getPlayingMusic());
        return root;
    }

    private void loadInformation(final MusicParcelable music) {
        // A null track is only logged, and the layouts keep their current visibility.
        if (music == null) {
            Log.i(TAG, "loadInformation(null)");
            return;
        }
        // The information layout is hidden while loading, so old content is not shown for the new
        // track.
        if (music.isOnlineMusic()) {
            inforLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            CSNQuery.findMusicInformationHTML(mActivity, music, new FindCallback<String>() {

                @Override
                public void onCompleted(String result, Exception ex) {
                    // A null result changes nothing, so the loading layout stays shown.
                    if (result != null) {
                        onFindInformationCompleted(result);
                    }
                }
            });
        } else {
            inforLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void onFindInformationCompleted(String result) {
        // The asset base URL lets relative references in the fetched HTML resolve against the
        // app's bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset", result, "text/html", "UTF-8", null);
        inforLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHANGE_PLAYING_MUSIC");
        intentFilter.addAction("ACTION_FEEDBACK_FROM_SERVICE");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }


    // Search links open the matching search result screen in place of the player
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops the WebView from navigating by itself; only
            // search-page links are acted on.
            if (url.contains("http://search.chiasenhac.com/search.php")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                Fragment fragment;
                // Album-mode searches open the albums result screen, and all other searches open
                // the paged results.
                if (url.contains("mode=album")) {
                    fragment = Fragment.instantiate(mActivity, SearchResultAlbumsFragment.class.getName(), bundle);
                } else {
                    fragment = Fragment.instantiate(mActivity, SearchResultPagerFragment.class.getName(), bundle);
                }

                // The parent's back stack entry is popped first, so the results take the player's
                // place and Back does not return to it.
                getParentFragment().getFragmentManager().popBackStack();
                getParentFragment().getFragmentManager()
                        .beginTransaction()
                        .add(R.id.main_content, fragment, SearchResultPagerFragment.class.getName())
                        .addToBackStack(SearchResultPagerFragment.class.getName())
                        .commit();
            }
            return true;

        }
    };

    class CustomWebChromeClient extends WebChromeClient {

    }
}
