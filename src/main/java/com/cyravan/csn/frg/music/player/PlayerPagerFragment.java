/*
 * Shows the now-playing screen: transport buttons, a seek bar with elapsed and total time,
 * shuffle, repeat and quality controls, and a two-page pager for track information and the
 * playlist. Each control sends an action intent to MusicService through startService. The service
 * answers with local broadcasts, and the receiver turns those into icon, title, quality and time
 * updates while the fragment is resumed. The current track sits in the host activity's intent
 * extra EXTRA_PLAYING_MUSIC, which this fragment and the information page both read and which
 * updateUI rewrites. The playlist and the last known duration survive recreation through the
 * instance state bundle.
 */
package com.cyravan.csn.frg.music.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyravan.csn.R;
import com.cyravan.csn.android.service.music.MusicService;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.utils.AppSetting;
import com.cyravan.csn.utils.DownloadUtils;
import com.cyravan.csn.widget.adapter.QualityAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayerPagerFragment extends Fragment implements View.OnClickListener {
    private ViewPager pager;
    private SeekBar seekBar;
    private TextView textDuration;
    private TextView textTimer;
    private TextView textTitle;
    private ImageButton btnPlay;
    private ImageButton btnRepeat;
    private ImageButton btnShuffle;
    private TextView btnQuality;
    private Activity mActivity;
    /**
     * Track length in milliseconds; it is the seek bar's maximum and falls back as the default
     * when a service update carries no duration.
     */
    private int duration;
    /**
     * Set by onClick just before showQualityDialog, so the dialog's choice knows whether to
     * download or switch quality; it must be assigned before the dialog opens.
     */
    private String PENDING_ACTION;
    /**
     * Playlist passed along unchanged to the playlist page and to the service when the quality
     * changes.
     */
    private ArrayList<MusicParcelable> playlist;

    /**
     * Registered only between onResume and onPause, so updates sent while paused are not applied;
     * onResume asks the service for its status to catch up.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_FEEDBACK_FROM_SERVICE".equals(action)) {
                    updateUI(intent);
                } else if ("ACTION_UPDATE_TIMER".equals(action)) {
                    // Position is in milliseconds; a missing extra resets the display to 00:00.
                    updateTimer(intent.getIntExtra("EXTRA_PLAYING_POSITION", 0));
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the arguments, so a recreated fragment keeps the
        // playlist and duration it had.
        if (savedInstanceState != null) {
            playlist = savedInstanceState.getParcelableArrayList("EXTRA_PLAYLIST");
            duration = savedInstanceState.getInt("EXTRA_DURATION", 0);
        } else { // argument
            // On first creation the arguments must hold the playlist; the duration stays 0 until
            // the service reports one.
            playlist = getArguments().getParcelableArrayList("EXTRA_PLAYLIST");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.player_pager_fragment, container, false);
        pager = (ViewPager) root.findViewById(R.id.viewpager);
        PagerTabStrip tabs = (PagerTabStrip) root.findViewById(R.id.viewpager_tabs);
        tabs.setTabIndicatorColorResource(R.color.primary);
        tabs.setTextColor(getResources().getColor(R.color.primary));
        textDuration = (TextView) root.findViewById(R.id.txt_duration);
        textTimer = (TextView) root.findViewById(R.id.txt_timer);
        textTitle = (TextView) root.findViewById(R.id.text_title);
        root.findViewById(R.id.btn_next).setOnClickListener(this);
        btnPlay = (ImageButton) root.findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(this);

        btnRepeat = (ImageButton) root.findViewById(R.id.btn_repeat);
        btnRepeat.setOnClickListener(this);
        btnShuffle = (ImageButton) root.findViewById(R.id.btn_shuffle);
        btnShuffle.setOnClickListener(this);
        btnShuffle.setImageResource(AppSetting.isShuffle(mActivity) ? R.drawable.ic_media_shuffle : R.drawable.ic_media_shuffle_disable);


        // -1: no repeat, 0: repeat all, 1: repeat one
        switch (AppSetting.getRepeatMode(mActivity)) {
            // Values other than -1, 0 or 1 match no case and leave the icon from the layout.
            case -1:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat_disable);
                break;
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat);
                break;
            case 1:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat_one);
                break;
        }


        root.findViewById(R.id.btn_previous).setOnClickListener(this);
        root.findViewById(R.id.btn_download).setOnClickListener(this);
        // Setting a listener makes this layout clickable, so taps on it are consumed here instead
        // of reaching views beneath it.
        root.findViewById(R.id.layout_fake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        seekBar = (SeekBar) root.findViewById(R.id.seekBar1);
        // Uses the restored duration, or 0 on first creation, so the bar is inert until
        // setDuration supplies the real length.
        seekBar.setMax(duration);
        MusicParcelable playingMusic = getPlayingMusic();
        textTitle.setText(playingMusic.getName());
        btnQuality = (TextView) root.findViewById(R.id.btn_quality);
        btnQuality.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent(mActivity, MusicService.class);
                intent.setAction("com.cyravan.csn.action.ACTION_SEEK");
                intent.putExtra("EXTRA_SEEK_POSITION", seekBar.getProgress());
                mActivity.startService(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        return root;
    }

    /**
     * Reads the current track from the activity intent, which updateUI keeps current, so every
     * caller sees the latest track rather than the one the screen opened with.
     */
    private MusicParcelable getPlayingMusic() {
        return mActivity.getIntent().getParcelableExtra("EXTRA_PLAYING_MUSIC");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MusicParcelable playingMusic = getPlayingMusic();
        if (playingMusic != null) {
            if (playlist != null) {
                // The pager is only populated when both a current track and a playlist exist;
                // otherwise it stays empty.
                pager.setAdapter(new PlayerPagerAdapter(getChildFragmentManager()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FEEDBACK_FROM_SERVICE");
        intentFilter.addAction("ACTION_UPDATE_TIMER");
        // The receiver is registered before the status request so that the service's reply
        // broadcast has a listener.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);

        Intent intent = new Intent(mActivity, MusicService.class);
        // Asks the service to report its current state, which comes back as
        // ACTION_FEEDBACK_FROM_SERVICE and refreshes the whole screen through updateUI.
        intent.setAction("com.cyravan.csn.action.REQUEST_STATUS");
        mActivity.startService(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate and onViewStateRestored read back.
        outState.putParcelableArrayList("EXTRA_PLAYLIST", playlist);
        outState.putInt("EXTRA_DURATION", duration);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Repeats the onCreate restore with the same keys, so the fields hold the saved values
        // again after the view state is restored.
        if (savedInstanceState != null) {
            playlist = savedInstanceState.getParcelableArrayList("EXTRA_PLAYLIST");
            duration = savedInstanceState.getInt("EXTRA_DURATION", 0);
        }
    }

    @Override
    public void onClick(View v) {

        // One intent is built up front and only the service-bound cases give it an action; the
        // download, quality, shuffle and repeat cases never send it.
        Intent intent = new Intent(mActivity, MusicService.class);
        switch (v.getId()) {
            case R.id.btn_previous:
                intent.setAction("com.cyravan.csn.action.PREVIOUS");
                mActivity.startService(intent);
                break;
            case R.id.btn_play:
                intent.setAction("com.cyravan.csn.action.TOGGLE_PLAYBACK");
                mActivity.startService(intent);
                break;
            case R.id.btn_next:
                intent.setAction("com.cyravan.csn.action.NEXT");
                mActivity.startService(intent);
                break;
            case R.id.btn_download:
                PENDING_ACTION = "btn_download";
                showQualityDialog();
                break;
            case R.id.btn_shuffle:
                changeShuffleMode();
                break;
            case R.id.btn_repeat:
                changeRepeatMode();
                break;
            case R.id.btn_quality:
                PENDING_ACTION = "btn_quality";
                showQualityDialog();
                break;
            default:
                break;
        }

    }

    private void showQualityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The list shows the current track's qualities, and the position picked in the dialog
        // indexes that same list.
        builder.setAdapter(new QualityAdapter(mActivity, getPlayingMusic().getQualities()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice becomes the default quality whether the user is downloading or
                // switching playback.
                AppSetting.setDefaultQuality(mActivity, getPlayingMusic().getQualities().get(which).getQuality());
                QualityParcelable selectedQuality = getPlayingMusic().getQualities().get(which);
                // Any value other than the download marker, including the quality button's marker,
                // switches playback quality.
                if (PENDING_ACTION.equals("btn_download")) {
                    DownloadUtils.downloadQuality(mActivity, selectedQuality);
                } else {
                    changeQuality(selectedQuality);
                }

            }
        });
        builder.create().show();
    }

    private void notifyChangeRepeatAndShuffleMode() {
        // A bare local broadcast with no extras; receivers are expected to read the new modes from
        // AppSetting themselves.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("ACTION_CHANGE_SHUFFLE_REPEAT"));
    }

    private void changeShuffleMode() {
        // The setting is flipped first and then read back to pick the icon, so the icon always
        // matches the stored value.
        AppSetting.setShuffle(mActivity, !AppSetting.isShuffle(mActivity));
        btnShuffle.setImageResource(AppSetting.isShuffle(mActivity) ? R.drawable.ic_media_shuffle : R.drawable.ic_media_shuffle_disable);
        notifyChangeRepeatAndShuffleMode();
    }

    private void changeRepeatMode() {
        // cycles: no repeat (-1) -> repeat all (0) -> repeat one (1)
        int repeatMode = AppSetting.getRepeatMode(mActivity);
        // Steps -1 to 0, 0 to 1, and any other value back to -1, so an unexpected stored value
        // resets to no repeat.
        if (repeatMode == -1) {
            repeatMode = 0;
        } else if (repeatMode == 0) {
            repeatMode = 1;
        } else {
            repeatMode = -1;
        }
        AppSetting.setRepeatMode(mActivity, repeatMode);
        switch (repeatMode) {
            case -1:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat_disable);
                break;
            case 0:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat);
                break;
            case 1:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat_one);
                break;
        }
        notifyChangeRepeatAndShuffleMode();
    }

    private void changeQuality(QualityParcelable selectedQuality) {
        Intent intent = new Intent(mActivity, MusicService.class);
        // Restarts the current track at the chosen quality; the playlist goes along with it.
        intent.setAction("com.cyravan.csn.action.URL");
        intent.putExtra("EXTRA_PLAYING_MUSIC", getPlayingMusic());
        intent.putExtra("EXTRA_PLAYING_QUALITY", selectedQuality);
        intent.putParcelableArrayListExtra("EXTRA_PLAYLIST", playlist);
        mActivity.startService(intent);
    }

    private void updateUI(Intent data) {
        String state = data.getStringExtra("EXTRA_STATE");
        // Any state other than Playing, including a missing one, shows the play icon.
        btnPlay.setImageResource(MusicService.State.Playing.name().equals(state) ? R.drawable.ic_av_pause_circle_outline : R.drawable.ic_av_play_circle_outline);
        MusicParcelable playingMusic = data.getParcelableExtra("EXTRA_PLAYING_MUSIC");
        if (playingMusic != null) {
            textTitle.setText(playingMusic.getName());
            // Writes the new track back into the activity intent so that later getPlayingMusic
            // calls, here and in the information page, see it.
            mActivity.getIntent().putExtra("EXTRA_PLAYING_MUSIC", playingMusic);
        }
        QualityParcelable quality = data.getParcelableExtra("EXTRA_PLAYING_QUALITY");
        if (quality != null) {
            btnQuality.setText(quality.getQuality());
        }


        // Keeps the current duration when the broadcast has none, so a reply without a length does
        // not reset the seek bar.
        setDuration(data.getIntExtra("EXTRA_DURATION", duration));
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Minutes are not capped at 59: 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, shown
        // as "03:05", while 3720000 ms shows "62:00".
        String timeString = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        textDuration.setText(timeString);
        // The maximum is in milliseconds, the same unit updateTimer uses for progress.
        seekBar.setMax(duration);
    }

    private void updateTimer(int timer) {
        String timeString = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timer),
                TimeUnit.MILLISECONDS.toSeconds(timer) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timer))
        );
        textTimer.setText(timeString);
        // Progress uses the same millisecond scale as the maximum set in setDuration.
        seekBar.setProgress(timer);

    }

    /**
     * Builds the two pages: position 0 is the track information page and position 1 is the
     * playlist.
     */
    class PlayerPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are read at construction and indexed by page position, so the array needs at
         * least two entries.
         */
        private String[] titles = getResources().getStringArray(R.array.details_playlist);

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Bundle bundle = new Bundle();
            // Only positions 0 and 1 are handled, which matches the count of 2.
            switch (position) {
                case 0:
                    fragment = Fragment.instantiate(mActivity, WebViewInformationFragment.class.getName(), bundle);
                    break;
                case 1:
                    bundle.putParcelableArrayList("EXTRA_PLAYLIST", playlist);
                    fragment = Fragment.instantiate(mActivity, PlaylistFragment.class.getName(), bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
}
