/*
 * Shows a pull-to-refresh list of music and video items and turns a tap into playback. A row click
 * fetches the item's qualities, in the background for online items or as one quality built from
 * the item itself for local ones. Playback then either opens a video player fragment or sends the
 * selection as a local broadcast for audio. Each row's menu button opens a dialog for favourites,
 * history removal and downloads by quality. Qualities that need login send the user to a login
 * screen, and fields kept in the saved state let onActivityResult fetch again and finish the play
 * or download.
 */
package com.cyravan.csn.frg.music.abs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.extras.listfragment.v4.PullToRefreshListFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyravan.csn.R;
import com.cyravan.csn.android.service.music.MusicService;
import com.cyravan.csn.app.LoginActivity;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.frg.music.other.HistoryPlaylistFragment;
import com.cyravan.csn.frg.music.player.VideoPlayerFragment;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.sqlite.FavouriteMusicDAO;
import com.cyravan.csn.sqlite.HistoryMusicDAO;
import com.cyravan.csn.utils.Contant;
import com.cyravan.csn.utils.DownloadUtils;
import com.cyravan.csn.utils.SendEmailUtils;
import com.cyravan.csn.ws.CSNQuery;
import com.cyravan.csn.ws.QualityResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply loadPlaylist and pass its result to onLoadPlaylistCompleted. The playing item
 * lives as an extra on the host activity's intent, so every list over the same activity marks the
 * same row.
 */
public abstract class AbstractPlaylistFragment extends PullToRefreshListFragment {

    /**
     * Values stored in PENDING_ACTION that choose what onActivityResult does after a successful
     * login.
     */
    private static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";
    private static final String ACTION_PLAY = "ACTION_PLAY";

    /**
     * Saved and restored under EXTRA_PAGE so subclasses keep their paging position across
     * recreation.
     */
    protected int page = 0;
    /**
     * The list shown by the adapter; it is sent with every play request so the player receives the
     * whole list, not just one item.
     */
    protected ArrayList<MusicParcelable> playlist;
    protected Activity mActivity;
    /**
     * The item whose qualities are being fetched. Rows equal to it show a progress bar, and it is
     * the target of the retry after login. callPlayMusic clears it, and so does a finished
     * download retry.
     */
    private MusicParcelable loadingMusic;
    /**
     * The one outstanding qualities request; each new request cancels the previous one first.
     */
    private AsyncTask asyncTask;
    /**
     * Built in onCreate and used by the adapter for online video thumbnails.
     */
    private DisplayImageOptions options;
    /**
     * Holds ACTION_PLAY or ACTION_DOWNLOAD while the login screen is open.
     */
    private String PENDING_ACTION;
    /**
     * Name of the quality chosen for download, matched against the qualities fetched again after
     * login.
     */
    private String PENDING_DOWNLOAD;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for dialogs, services, broadcasts and intent extras used throughout the class.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the login retry state so that a fragment recreated while the login screen was
        // open still knows what to retry.
        if (savedInstanceState != null) {
            loadingMusic = savedInstanceState.getParcelable("EXTRA_LOADING_POSITION");
            PENDING_ACTION = savedInstanceState.getString("PENDING_ACTION");
            PENDING_DOWNLOAD = savedInstanceState.getString("PENDING_DOWNLOAD");
            page = savedInstanceState.getInt("EXTRA_PAGE");
        }

        // Thumbnails are cached in memory and on disk. A corner radius of 0 keeps corners square,
        // and the fade-in is done separately by AnimateFirstDisplayListener.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception from setting the empty text is swallowed so view creation goes on.
        try {
            setEmptyText(getString(R.string.empty_playlist));
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate and onViewStateRestored.
        outState.putParcelable("EXTRA_LOADING_POSITION", loadingMusic);
        outState.putInt("EXTRA_PAGE", page);
        outState.putString("PENDING_ACTION", PENDING_ACTION);
        outState.putString("PENDING_DOWNLOAD", PENDING_DOWNLOAD);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Reads the same keys as onCreate, so the fields hold the saved values again after the
        // view state is restored.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            loadingMusic = savedInstanceState.getParcelable("EXTRA_LOADING_POSITION");
            PENDING_ACTION = savedInstanceState.getString("PENDING_ACTION");
            PENDING_DOWNLOAD = savedInstanceState.getString("PENDING_DOWNLOAD");
            page = savedInstanceState.getInt("EXTRA_PAGE");
        }
    }

    /**
     * Subclasses return the items to show; a thrown exception is handled by the caller.
     */
    protected abstract ArrayList<MusicParcelable> loadPlaylist() throws Exception;

    protected void onLoadPlaylistCompleted(ArrayList<MusicParcelable> playlist, Exception ex) {
        // Only a null playlist together with an exception counts as failure: the adapter is
        // removed and error text is shown. Any other result replaces the field and gets a fresh
        // adapter.
        if (playlist == null && ex != null) {
            setListAdapter(null);
            setEmptyText(mActivity.getString(R.string.got_an_error));
        } else {
            this.playlist = playlist;
            setListAdapter(new MusicParcelableAdapter(mActivity,
                    this.playlist));
        }
    }

    /**
     * The negative button runs the given callback, so a null callback only dismisses; the positive
     * button starts feedback with the application context.
     */
    private void showErrorOptionDialog(DialogInterface.OnClickListener negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.error_message_dialog);
        builder.setNegativeButton(R.string.dung_tam, negativeCallback);
        builder.setPositiveButton(R.string.send_feedback,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SendEmailUtils.sendFeedback(mActivity
                                .getApplicationContext());
                    }
                });
        builder.create().show();
    }

    /**
     * Hook that subclasses may override; the default redraw lets getView re-read favourite state
     * and update the heart icon.
     */
    protected void afterAddedFavourite() {
        ((MusicParcelableAdapter) getListAdapter()).notifyDataSetChanged();
    }

    protected void afterRemoveFavourite() {
        ((MusicParcelableAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Row indexes here must follow OptionAdapter's order: favourite, optional remove-history, the
     * download header, then one row per quality.
     */
    private void showOptionMenu(final MusicParcelable music,
                                final ArrayList<QualityParcelable> qualities) {
        // History membership is checked once when the menu opens; the same DAO instance later
        // removes the item.
        HistoryMusicDAO hisDao = new HistoryMusicDAO(mActivity);
        boolean inHistory = hisDao
                .isExists(music);
        // quality rows follow the favourite, optional history and download header rows
        final int startAt = inHistory ? 3 : 2;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setAdapter(new OptionAdapter(mActivity, inHistory,
                music.isFavourite(), qualities), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 toggles favourite based on the item's current flag, then runs the matching
                // hook so the list redraws.
                if (which == 0) {
                    FavouriteMusicDAO dao = new FavouriteMusicDAO(
                            mActivity);
                    if (music.isFavourite()) {
                        dao.remove(music);
                        Toast.makeText(mActivity,
                                getString(R.string.remove_from_favourite, music.getTitle()),
                                Toast.LENGTH_SHORT).show();
                        afterRemoveFavourite();
                    } else {
                        dao.insertAsFavourite(music);
                        afterAddedFavourite();
                        Toast.makeText(mActivity,
                                getString(R.string.added_to_favourite, music.getTitle()),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (inHistory && which == 1) {
                    // The item is removed from history; only inside HistoryPlaylistFragment is its
                    // row also dropped from the visible list.
                    hisDao.remove(music);
                    if (AbstractPlaylistFragment.this instanceof HistoryPlaylistFragment) {
                        ((MusicParcelableAdapter) getListAdapter()).remove(music);
                        ((MusicParcelableAdapter) getListAdapter()).notifyDataSetChanged();
                    }
                } else if (which >= startAt) {
                    // With the history row present startAt is 3, so tapping row 4 picks
                    // qualities.get(1). The download header (row 2 here, row 1 without history)
                    // matches no branch and does nothing.
                    QualityParcelable quality = qualities.get(which - startAt);
                    // A quality that needs login records the download intent and its quality name
                    // so onActivityResult can finish it.
                    if (quality.isLoginLink()) {
                        // request login
                        PENDING_ACTION = ACTION_DOWNLOAD;
                        PENDING_DOWNLOAD = quality.getQuality();
                        // The retry after login fetches the qualities of this music again.
                        loadingMusic = music;
                        requestLogin();
                    } else {
                        // Videos download with their thumbnail link; audio uses the plain quality
                        // download.
                        if (music.isVideo()) {
                            DownloadUtils.downloadVideoClip(mActivity, quality, music.getThumbLink());
                        } else {
                            DownloadUtils.downloadQuality(mActivity, quality);
                        }
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Reads the playing item from the host activity's intent; it is null until setPlayingMusic has
     * run.
     */
    protected MusicParcelable getPlayingMusic() {
        return mActivity.getIntent()
                .getParcelableExtra("EXTRA_PLAYING_MUSIC");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final MusicParcelable item = (MusicParcelable) l.getItemAtPosition(position);
        // Taps on the item already playing or already loading are ignored, so repeated taps don't
        // restart a fetch.
        if (!item.equals(getPlayingMusic()) && !item.equals(loadingMusic)) {
            loadingMusic = item;
            // Redraws so the progress bar moves to the newly loading row.
            if (getListAdapter() instanceof MusicParcelableAdapter) {
                ((MusicParcelableAdapter) getListAdapter())
                        .notifyDataSetChanged();
            }

            // Cancels any earlier fetch so a stale callback for another item is not expected to
            // play.
            if (asyncTask != null)
                asyncTask.cancel(true);

            if (!item.equals(getPlayingMusic())) {
                // Online items fetch qualities from the download link. If the response says login
                // is not possible, an error dialog is also shown whose negative button only
                // dismisses.
                if (item.isOnlineMusic()) {
                    asyncTask = CSNQuery.findQualitiesInBackground(mActivity,
                            new FindCallback<QualityResponse>() {

                                @Override
                                public void onCompleted(
                                        QualityResponse response, Exception ex) {
                                    onFindQualitiesCompleted(item,
                                            response.getQualities());
                                    if (!response.isCanLogin()) {
                                        showErrorOptionDialog(null);
                                    }
                                }
                            }, item.getDownloadLink());
                } else {
                    // A local item becomes a single quality with id 0 that wraps its own link and
                    // quality label, so it plays without a network request.
                    ArrayList<QualityParcelable> qualities = new ArrayList<>();
                    QualityParcelable quality = new QualityParcelable();
                    quality.setId(0);
                    quality.setLink(item.getLink());
                    quality.setQuality(item.getQuality());
                    qualities.add(quality);
                    onFindQualitiesCompleted(item, qualities);
                }
            }
        }
    }

    /**
     * Login-only links are removed first. Example: three qualities with one login link leave
     * newLinks at two, so the sizes differ and the user is asked. The negative button plays the
     * two free qualities; the positive one goes to login with ACTION_PLAY. When nothing is
     * removed, playback starts at once.
     */
    private void onFindQualitiesCompleted(
            final MusicParcelable playingMusic,
            ArrayList<QualityParcelable> links) {
        final ArrayList<QualityParcelable> newLinks = new ArrayList<>();
        for (QualityParcelable link : links) {
            if (!link.isLoginLink())
                newLinks.add(link);
        }

        if (links.size() != newLinks.size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.warning_login_message);
            builder.setNegativeButton(R.string.normal,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playingMusic.setQualities(newLinks);
                            callPlayMusic(playingMusic);
                        }
                    });
            builder.setPositiveButton(R.string.hight,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry after login reads loadingMusic, which onListItemClick set
                            // to this same item.
                            PENDING_ACTION = ACTION_PLAY;
                            requestLogin();
                        }
                    });
            builder.create().show();
        } else {
            playingMusic.setQualities(newLinks);
            callPlayMusic(playingMusic);
        }
    }

    private void callPlayMusic(final MusicParcelable playingMusic) {
        // Order matters: store the playing item, clear the loading item, redraw so the indicator
        // and progress bar follow, then start playback.
        setPlayingMusic(playingMusic);
        loadingMusic = null;
        if (getListAdapter() instanceof MusicParcelableAdapter) {
            ((MusicParcelableAdapter) getListAdapter())
                    .notifyDataSetChanged();
        }

        notifyPlayMusic(playingMusic);
    }

    protected void setPlayingMusic(final MusicParcelable playingMusic) {
        mActivity.getIntent().putExtra("EXTRA_PLAYING_MUSIC",
                playingMusic);
    }

    protected void notifyPlayMusic(final MusicParcelable playingMusic) {
        // For video, the music service is told to stop first so audio does not play under the
        // video.
        if (playingMusic.isVideo()) {

            Intent intent = new Intent(mActivity, MusicService.class);
            intent.setAction("com.cyravan.csn.action.STOP");
            mActivity.startService(intent);

            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_PLAYING_MUSIC", playingMusic);
            bundle.putParcelableArrayList("EXTRA_PLAYLIST", playlist);
            // The player gets the chosen item and the whole playlist as arguments.
            Fragment fragment = Fragment.instantiate(mActivity, VideoPlayerFragment.class.getName(),
                    bundle);

            Fragment parentFragment = getParentFragment();
            FragmentManager fragmentManager;
            // When this fragment is nested, the player is added through the parent's manager so it
            // sits at the parent's level in main_content.
            if (parentFragment != null) {
                fragmentManager = parentFragment.getFragmentManager();
            } else {
                fragmentManager = getFragmentManager();
            }

            // Added to the back stack under its class name so Back removes the player and returns
            // to the list.
            fragmentManager.beginTransaction()
                    .add(R.id.main_content, fragment, VideoPlayerFragment.class.getName())
                    .addToBackStack(VideoPlayerFragment.class.getName()).commit();
        } else {
            // Audio is handed off as a local ACTION_PLAYLIST_SELECTED broadcast carrying the item
            // and the playlist.
            Intent data = new Intent();
            data.setAction("ACTION_PLAYLIST_SELECTED");
            data.putExtra("EXTRA_PLAYING_MUSIC", playingMusic);
            data.putParcelableArrayListExtra("EXTRA_PLAYLIST", playlist);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(data);
        }
    }

    /**
     * request login
     */
    private void requestLogin() {
        // Started from the fragment so the result returns to this fragment's onActivityResult with
        // REQUEST_CODE_LOGIN.
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivityForResult(intent, Contant.REQUEST_CODE_LOGIN);
    }

    /**
     * The request code must match requestLogin(). After login the qualities are fetched again
     * because the logged-in response can carry links that need login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login triggers the retry; a cancelled login leaves the pending fields
        // as they were.
        if (requestCode == Contant.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // retry the pending action after login
            if (asyncTask != null)
                asyncTask.cancel(true);

            // Qualities are fetched again from loadingMusic's download link now that the session
            // is logged in.
            asyncTask = CSNQuery.findQualitiesInBackground(mActivity, new FindCallback<QualityResponse>() {

                @Override
                public void onCompleted(QualityResponse response, Exception ex) {
                    if (ACTION_PLAY.equals(PENDING_ACTION)) {
                        // A play retry goes through the same filtering and dialog path as a normal
                        // tap.
                        onFindQualitiesCompleted(loadingMusic, response.getQualities());
                    } else if (ACTION_DOWNLOAD.equals(PENDING_ACTION)) {
                        // A download retry takes the first quality whose name equals
                        // PENDING_DOWNLOAD. If none matches, nothing is downloaded, but
                        // loadingMusic is still cleared.
                        for (QualityParcelable quality : response.getQualities()) {
                            if (quality.getQuality().equals(PENDING_DOWNLOAD)) {
                                if (loadingMusic.isVideo()) {
                                    DownloadUtils.downloadVideoClip(mActivity, quality, loadingMusic.getThumbLink());
                                } else {
                                    DownloadUtils.downloadQuality(mActivity, quality);
                                }
                                break;
                            }
                        }
                        loadingMusic = null;
                    }
                }
            }, loadingMusic.getDownloadLink());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed and is unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_PLAYING_MUSIC_ON_PLAYLIST");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }

    /**
     * Redraws the rows when the playing item changes elsewhere, so the playing indicator follows
     * it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_UPDATE_PLAYING_MUSIC_ON_PLAYLIST".equals(action)) {
                    MusicParcelableAdapter adapter = (MusicParcelableAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Binds items to rows and also handles clicks on each row's menu button.
     */
    protected class MusicParcelableAdapter extends ArrayAdapter<MusicParcelable> implements
            View.OnClickListener {

        private FavouriteMusicDAO musicDAO;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public MusicParcelableAdapter(Context context,
                                      ArrayList<MusicParcelable> items) {

            // The base layout is only nominal, since getView inflates music_listitem itself.
            super(context, android.R.layout.simple_list_item_1);
            musicDAO = new FavouriteMusicDAO(context);
            addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View holder pattern: child views are looked up once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.music_listitem, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textView1);
                holder.singer = (TextView) convertView.findViewById(R.id.textView2);
                holder.duration = (TextView) convertView.findViewById(R.id.textView3);
                holder.quality = (TextView) convertView.findViewById(R.id.textView4);
                holder.btnContextMenu = (ImageView) convertView.findViewById(R.id.btn_context_menu);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progressBar);
                holder.indicator = convertView.findViewById(R.id.selected_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MusicParcelable music = getItem(position);

            // Favourite state of online items is re-read from the database on every bind; local
            // items keep their own flag.
            if (music.isOnlineMusic()) {
                music.setFavourite(musicDAO.isFavouriteExists(music));
            }

            // Title and singer go through Html.fromHtml so markup and entities in the data render
            // as text.
            holder.title.setText(Html.fromHtml(music.getTitle()));
            holder.duration.setText(music.getDuration());
            holder.quality.setText(music.getQuality());
            holder.singer.setText(Html.fromHtml(music.getSinger()));
            if (music.isFavourite()) {
                holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_action_favorite, 0);
            } else {
                holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        0);
            }

            holder.btnContextMenu.setOnClickListener(this);
            // The row position is stored on the button so onClick can find the item.
            holder.btnContextMenu.setTag(Integer.valueOf(position));
            // The menu button appears only for online items.
            holder.btnContextMenu.setVisibility(isOnlineMusic(music) ? View.VISIBLE : View.GONE);

            // The playing indicator is shown for audio only, never for video.
            holder.indicator.setVisibility(isPlaying(music) && !music.isVideo() ? View.VISIBLE : View.GONE);
            holder.progressBar.setVisibility(isLoading(music) ? View.VISIBLE : View.GONE);

            // Video rows show a thumbnail, loaded by ImageLoader for online items and from a local
            // URI otherwise; audio rows hide the image.
            if (music.isVideo()) {
                holder.imageView.setVisibility(View.VISIBLE);
                if (music.isOnlineMusic()) {
                    ImageLoader.getInstance().displayImage(music.getThumbLink(), holder.imageView, options, animateFirstListener);
                } else {
                    holder.imageView.setImageURI(Uri.parse(music.getThumbLink()));
                }
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private boolean isOnlineMusic(MusicParcelable music) {
            return music.isOnlineMusic();
        }

        private boolean isPlaying(MusicParcelable music) {
            return music.equals(getPlayingMusic());
        }

        private boolean isLoading(MusicParcelable music) {
            return music.equals(loadingMusic);
        }

        /**
         * Caches a row's child views so rebinding skips findViewById.
         */
        class ViewHolder {
            TextView title;
            TextView singer;
            TextView duration;
            TextView quality;
            ImageView btnContextMenu;
            ImageView imageView;
            ProgressBar progressBar;
            View indicator;
        }

        @Override
        public void onClick(View v) {
            // Items without cached qualities fetch them first. If login isn't possible, the error
            // dialog's negative button still opens the menu with the returned qualities; items
            // with qualities open the menu directly.
            final MusicParcelable music = getItem((Integer) v.getTag());
            if (music.getQualities().isEmpty()) {

                if (asyncTask != null)
                    asyncTask.cancel(true);

                asyncTask = CSNQuery.findQualities(mActivity, new FindCallback<QualityResponse>() {

                    @Override
                    public void onCompleted(final QualityResponse response, Exception e) {
                        if (response.isCanLogin()) {
                            showOptionMenu(music, response.getQualities());
                        } else {
                            showErrorOptionDialog(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showOptionMenu(music, response.getQualities());
                                }
                            });
                        }
                    }
                }, music.getDownloadLink(), true);
            } else {
                showOptionMenu(music,
                        music.getQualities());
            }
        }
    }

    /**
     * Builds the menu rows in the fixed order that showOptionMenu's indexes rely on.
     */
    class OptionAdapter extends ArrayAdapter<String> {

        public OptionAdapter(Context context, boolean inHistory,
                             boolean isFavourite, ArrayList<QualityParcelable> qualities) {
            super(context, R.layout.simple_listitem);

            add(getString(isFavourite ? R.string.remove_from_favourite
                    : R.string.favourite));
            if (inHistory) {
                add(getString(R.string.remove_history));
            }
            add(getString(R.string.download));
            for (QualityParcelable quality : qualities) {
                // The leading spaces indent quality rows under the download header; login-only
                // qualities get a suffix naming that need.
                String q = "   - " + getString(R.string.quality) + " "
                        + quality.getQuality();
                if (quality.isLoginLink())
                    q += " - (" + getString(R.string.need_login) + ")";
                add(q);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The text is set again on textView1 inside the row the base adapter returns.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText(getItem(position));
            return view;
        }
    }

    /**
     * Fades a thumbnail in over 500 ms the first time its URI is shown. The static list is shared
     * by every adapter for the life of the process, so later displays skip the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
