/*
 * Plays a queue of videos full screen with an ExoPlayer-based player, taking the queue either from
 * a serialized list in the launching intent or from a single file or content address. Touches on
 * the player view feed a GestureDetector: horizontal drags seek, vertical drags change stream
 * volume on the right half and window brightness on the left, and double taps trigger the forward
 * or rewind control. Each drag records its starting volume, brightness or position in the saved*
 * fields, and resetGesture clears them back to -1. Buttons are dispatched by identity in onClick,
 * and helper listener objects are given this activity so they can call its public methods.
 * Playback progress is written to HistoryStore on back, next, previous and end of playback, and
 * leaving through background play also goes through onBackPressed.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import dialogs.ConfirmDialog;
import dialogs.PlaybackCallback;

import equalizer.EqualizerDialog;

import factory.PlayerFactory;

import handlers.MenuItemListener;
import handlers.NextDialogListener;
import handlers.PermissionCancelListener;
import handlers.PermissionSettingsListener;
import handlers.PlaylistAdapter;
import handlers.PlaylistItemListener;
import handlers.PrevDialogListener;
import handlers.SleepCountDownTimer;
import handlers.SpeedDownListener;
import handlers.SpeedUpListener;
import handlers.TimerTask;
import handlers.TouchListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import model.VideoModel;

import playback.PlaybackException;
import playback.Player;
import playback.PlayerCore;
import playback.PlayerListener;
import playback.TrackInfoHolder;

import popup.MenuPopupHelper;

import prefs.Preferences;

import store.CacheStore;
import store.HistoryStore;

import util.ServiceUtil;

public class ActivityVideoPlayer extends BaseActivity implements View.OnClickListener, PlaybackCallback, PlayerListener.PlayerListenerCallback {

    /**
     * Set to this in onCreate before the stores and services are created. It is passed to helpers
     * that take an Activity.
     */
    public Activity activity;
    public String tag = "VideoPlayer";

    /**
     * Play queue. onCreate either replaces it with the list from the intent bundle or adds one
     * item built from the intent's data address.
     */
    public ArrayList<VideoModel> videoList = new ArrayList<>();
    /**
     * Index into videoList of the item being played. Next and previous move it, and initPlayer and
     * switchVideo build their media source from it.
     */
    public int currentIndex;

    public Player player;

    public TextView timer15Text;
    public TextView timer30Text;
    public TextView timer45Text;
    public TextView timer60Text;
    public TextView timerOffText;
    public TextView titleText;
    public TextView speedText;
    public TextView volumeText;
    public TextView speedValueText;
    public TextView durationText;
    public TextView positionText;
    public TextView seekDeltaText;
    public TextView timerCountdownText;
    public AudioManager audioManager;

    public LinearLayout timerPanel;
    public LinearLayout volumeLayout;
    public LinearLayout brightnessLayout;
    public LinearLayout seekLayout;
    public RecyclerView playlistRecycler;

    public Timer saveTimer;
    public WindowManager.LayoutParams windowParams;
    public DisplayMetrics displayMetrics;
    public float defaultBrightness;
    /**
     * -1 means no brightness drag is in progress. adjustBrightness stores the window brightness at
     * the start of a drag here, and resetGesture sets it back to -1.
     */
    public float savedBrightness = -1;

    /**
     * While true, drag gestures do not seek or change volume or brightness, and onBackPressed does
     * nothing. This also blocks every exit that goes through onBackPressed.
     */
    public boolean controlsLocked = false;
    public int retryCount = 0;

    /**
     * Mirrors the player view's resize mode. onCreate sets FIT, and the resize button cycles FIT,
     * then FILL, then ZOOM, then FIT again.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
    public int maxVolume;
    /**
     * -1 means no volume drag is in progress. Otherwise it holds the stream volume at the start of
     * the drag, so the drag is applied relative to that value.
     */
    public int savedVolume = -1;
    /**
     * -1 means no seek drag is in progress. Otherwise it holds the playback position, in
     * milliseconds, at the start of the drag.
     */
    public long savedPosition = -1;
    /**
     * The short side of the display in portrait and the long side otherwise. Gestures use half of
     * it to decide left or right, and the title width is derived from it.
     */
    public int screenWidth;
    /**
     * Request codes for the overlay-permission screen. onActivityResult uses them to decide
     * whether to start video or music background play once permission is granted.
     */
    public int requestCodeVideo = 1234;
    public int requestCodeMusic = 1235;
    /**
     * Position in milliseconds that initPlayer and switchVideo seek to. The next and previous
     * paths set it to 0 before switching to an item that is not yet watched.
     */
    public long resumePosition = 0;

    public CacheStore cacheStore;
    public HistoryStore historyStore;
    public PlaylistAdapter playlistAdapter;
    /**
     * Queue size, captured once in onCreate. The next button compares the advanced index against
     * it.
     */
    public int videoCount;

    public ImageView backButton;
    public ImageView lockButton;
    public ImageView unlockButton;
    public ImageView nextButton;
    public ImageView prevButton;
    public ImageView resizeButton;
    public ImageView repeatButton;
    public ImageView forwardButton;
    public ImageView rewindButton;
    public ImageView rotateButton;
    public ImageView equalizerButton;
    public ImageView videoBackgroundButton;
    public ImageView musicBackgroundButton;
    public ImageView muteButton;
    public ImageView playlistButton;
    public ImageView menuButton;
    public ImageView touchLockIcon;
    public ImageView volumeIcon;

    /**
     * Speed as an integer percent, for example 125 for 1.25x. It is recreated from the stored
     * speed each time the speed dialog opens and is read by the speed listeners.
     */
    public AtomicInteger speedPercent;
    public float playbackSpeed;
    public PlaybackParameters playbackParameters;

    public PlayerView playerView;

    public CountDownTimer sleepTimer;
    /**
     * Length of the running sleep timer in minutes, or 0 when off. onTimerSet compares against it
     * so that choosing the same length again does not restart the countdown.
     */
    public int sleepMinutes = 0;

    public BgService bgService;
    public VideoMusicPlayInBg musicService;

    /**
     * Builds a fresh adapter on each call, so it receives currentIndex as it stands at that
     * moment. The list is laid out as a single horizontal row through a one-span
     * GridLayoutManager.
     */
    public final void setupPlaylist() {
        playlistAdapter = new PlaylistAdapter(activity, videoList, currentIndex, new PlaylistItemListener(this));

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setAdapter(playlistAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView. Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exo_player);

        playlistRecycler = findViewById(R.id.playlistRecycler);
        playerView = findViewById(R.id.player);
        equalizerButton = findViewById(R.id.audioTrack);
        titleText = findViewById(R.id.videoName);
        rotateButton = findViewById(R.id.rotateButton);
        lockButton = findViewById(R.id.lockButton);
        unlockButton = findViewById(R.id.unlockButton);
        resizeButton = findViewById(R.id.resizeButton);
        backButton = findViewById(R.id.backButton);
        speedText = findViewById(R.id.speedButton);
        repeatButton = findViewById(R.id.repeatButton);
        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);
        volumeIcon = findViewById(R.id.volumeIcon);
        brightnessText = findViewById(R.id.brightnessText);
        seekDeltaText = findViewById(R.id.seekDeltaText);
        durationText = findViewById(R.id.durationText);
        positionText = findViewById(R.id.positionText);
        volumeText = findViewById(R.id.volumeText);
        brightnessLayout = findViewById(R.id.brightnessLayout);
        seekLayout = findViewById(R.id.seekLayout);
        volumeLayout = findViewById(R.id.volumeLayout);
        rewindButton = findViewById(R.id.exo_rew);
        forwardButton = findViewById(R.id.exo_ffwd);

        muteButton = findViewById(R.id.muteButton);
        muteButton.setOnClickListener(this);

        playlistButton = findViewById(R.id.playlistButton);
        playlistButton.setOnClickListener(this);

        menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);

        touchLockIcon = findViewById(R.id.touchLockIcon);

        timerPanel = findViewById(R.id.timerPanel);

        timerOffText = findViewById(R.id.offbtn);
        timer15Text = findViewById(R.id.min15);
        timer30Text = findViewById(R.id.min30);
        timer45Text = findViewById(R.id.min45);
        timer60Text = findViewById(R.id.min60);
        timerCountdownText = findViewById(R.id.timerCountdown);
        timerCountdownText.setVisibility(View.GONE);

        videoBackgroundButton = findViewById(R.id.videoBg);
        videoBackgroundButton.setOnClickListener(this);
        musicBackgroundButton = findViewById(R.id.audioBg);
        musicBackgroundButton.setOnClickListener(this);

        // This field must be set before the stores, the service singletons and setupPlaylist, all
        // of which receive it.
        activity = this;
        cacheStore = new CacheStore(activity);
        historyStore = new HistoryStore(activity);
        bgService = BgService.getInstance(activity);

        // The music service's activity and instance are static and shared. If that service is
        // already running, it is sent a STOP_FOREGROUND start command before this player begins.
        VideoMusicPlayInBg.activity = activity;
        if (VideoMusicPlayInBg.instance == null) {
            VideoMusicPlayInBg.instance = new VideoMusicPlayInBg();
        }
        musicService = VideoMusicPlayInBg.instance;

        if (ServiceUtil.isServiceRunning(activity, musicService.getClass())) {
            Intent stopIntent = new Intent(activity, VideoMusicPlayInBg.class);
            stopIntent.setAction("STOP_FOREGROUND");
            startService(stopIntent);
        }

        // Defaults to the first item when the intent carries no position.
        currentIndex = getIntent().getIntExtra("position", 0);

        // Without the bundle, the intent must carry a data address; otherwise getData() returns
        // null and toString throws. The single item gets the address as both its id and its url.
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        if (bundle != null) {
            videoList = (ArrayList<VideoModel>) bundle.getSerializable("videos");
        } else {
            // opened on a file or content address alone: a list of that one item
            VideoModel video = new VideoModel();
            video.id = video.url = getIntent().getData().toString();
            videoList.add(video);
        }
        // Reads videoList at currentIndex, so the index from the intent must lie inside the list
        // that was just loaded.
        cacheStore.setCurrentVideo(videoList.get(currentIndex));

        videoCount = videoList.size();

        // These lines override the field default of ZOOM with FIT. Setting resizeMode keeps the
        // cycle in onClick in step with the view.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        resizeButton.setImageResource(R.drawable.ic_resize);
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

        // saved brightness, 0.5 when preferences are not ready
        String brightnessKey = Preferences.getInstance(this).brightnessKey;
        // If Preferences.context is still null, defaultBrightness falls back to 0.5. initPlayer
        // later applies this value to the window.
        Context prefsContext = Preferences.context;
        defaultBrightness = prefsContext != null
                ? prefsContext.getSharedPreferences(Preferences.prefsName, MODE_PRIVATE).getFloat(brightnessKey, 0.5f)
                : 0.5f;

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The stored speed is turned into PlaybackParameters with pitch 1, then written back to
        // preferences unchanged.
        playbackSpeed = Preferences.getInstance(this).getSpeed();
        playbackParameters = new PlaybackParameters(playbackSpeed, 1f);
        speedText.setText(String.format("%sX", playbackSpeed));
        Preferences.getInstance(getApplicationContext()).setSpeed(playbackSpeed);

        Display display = getWindowManager().getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including system bars. These metrics
        // are captured once here and reused by onConfigurationChanged.
        display.getRealMetrics(displayMetrics);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // initPlayer runs only after videoList, currentIndex, defaultBrightness and
        // playbackParameters are set, because it reads all of them.
        initPlayer();

        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);

        speedText.setText(String.format("%sX", playbackSpeed));

        // In portrait the title gets one seventh of the short side; otherwise it gets the full
        // long side.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            applyPartialTitleWidth();
        } else {
            screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            applyFullTitleWidth();
        }

        if (bundle != null) {
            titleText.setText(videoList.get(currentIndex).title);
        } else {
            String scheme = getIntent().getData().getScheme();
            String videoName;
            if (scheme.equals("file")) {
                videoName = getIntent().getData().getLastPathSegment();
            } else if (scheme.equals("content")) {
                Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    videoName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } else {
                    videoName = "";
                }
            } else {
                videoName = "";
            }
            videoList.get(currentIndex).title = videoName;
            titleText.setText(videoName);
        }

        player.core.addListener(this);

        // Both handlers share one detector. TouchListener receives the detector together with this
        // activity.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureHandler());
        gestureDetector.setOnDoubleTapListener(new DoubleTapHandler());

        playerView.setClickable(true);

        playerView.setOnTouchListener(new TouchListener(this, gestureDetector));

        // Runs the TimerTask helper every 60 seconds, starting 60 seconds from now. finish and
        // onDestroy cancel the timer.
        saveTimer = new Timer();
        saveTimer.scheduleAtFixedRate(new TimerTask(this), 60000, 60000);

        // The mute button is tinted grey when the music stream volume is zero and white otherwise.
        // onClick and adjustVolume apply the same rule.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            muteButton.setColorFilter(getResources().getColor(R.color.itemSubTxt));
        } else {
            muteButton.setColorFilter(getResources().getColor(R.color.white));
        }

        setupPlaylist();
    }

    /**
     * A double tap right of the horizontal middle clicks the forward control; any other double tap
     * clicks the rewind control. For example, with screenWidth 1080, a tap at x = 700 is past 540
     * and clicks forward.
     */
    private class DoubleTapHandler implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ImageView clickedView = e.getX() > screenWidth / 2f ? forwardButton : rewindButton;
            clickedView.performClick();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * The three flags are decided on the first scroll event of each touch and kept for the rest of
     * that drag. A drag that starts horizontal therefore keeps seeking even if it later turns
     * vertical.
     */
    private class GestureHandler implements GestureDetector.OnGestureListener {
        public boolean firstScroll, horizontalScroll, rightSide;

        @Override
        public boolean onDown(MotionEvent e) {
            firstScroll = true;

            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (playerView.isControllerVisible()) {
                    playerView.hideController();
                } else {
                    playerView.showController();
                }
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            timerPanel.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float scrollX = e1.getX() - e2.getX();
            float scrollY = e1.getY() - e2.getY();

            // The direction is chosen from the step distances of the first scroll event; ties
            // count as horizontal. The side is taken from the drag's starting x against half of
            // screenWidth.
            if (firstScroll) {
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                rightSide = e1.getX() > screenWidth / 2f;
                firstScroll = false;
            }

            if (horizontalScroll) {
                if (!controlsLocked) {
                    // scrollX is negative when the finger moves right, so it is negated to seek
                    // forward on a rightward drag. For example, a 500 px drag to the right on a
                    // 2000 px wide view passes 0.25.
                    seekByGesture(-scrollX / playerView.getWidth());
                }
            } else {
                // scrollY is positive when the finger moves up, so an upward drag raises volume or
                // brightness. For example, 200 px up on a 1000 px tall view gives 0.2.
                float scrollFraction = scrollY / playerView.getHeight();

                if (!controlsLocked) {
                    if (rightSide) {
                        adjustVolume(scrollFraction);
                    } else {
                        adjustBrightness(scrollFraction);
                    }
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e(tag, "onFling: ");
            return false;
        }
    }

    /**
     * Called after currentIndex and resumePosition have been set. It stops and releases the
     * current player, then builds a new one with the same renderer, track-selector and
     * load-control setup. It plays videoList at currentIndex from resumePosition at the current
     * speed.
     */
    public void switchVideo() {
        player.stop(false);
        player.release();
        player = PlayerFactory.create(activity, new DefaultRenderersFactory(getBaseContext()),
                new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, new AdaptiveTrackSelection.Factory()), new DefaultLoadControl());
        // The listener has to be attached again because this is a new player instance; the old one
        // was released above.
        player.core.addListener(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this);

        // The media item is always loaded as a progressive source through a
        // DefaultDataSourceFactory, whatever its address scheme.
        MediaSource source = new ProgressiveMediaSource
                .Factory(dataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(Uri.parse(videoList.get(currentIndex).url));
        player.ensureReady();
        player.analytics.reset();
        player.core.setMediaSource(source);
        player.prepare();
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.seekTo(resumePosition);
        player.setPlaybackParameters(playbackParameters);
        speedText.setText(String.format("%sX", playbackSpeed));
        titleText.setText(videoList.get(currentIndex).title);
    }

    /**
     * Applies defaultBrightness to the window, then creates and starts the first player the same
     * way switchVideo does, without releasing any earlier player. Any exception while setting the
     * title is swallowed.
     */
    public final void initPlayer() {
        windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = defaultBrightness;
        getWindow().setAttributes(windowParams);

        player = PlayerFactory.create(activity, new DefaultRenderersFactory(getBaseContext()),
                new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, new AdaptiveTrackSelection.Factory()), new DefaultLoadControl());
        player.core.addListener(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this);

        MediaSource source = new ProgressiveMediaSource
                .Factory(dataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(Uri.parse(videoList.get(currentIndex).url));

        player.ensureReady();
        player.analytics.reset();
        player.core.setMediaSource(source);
        player.prepare();
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.setPlaybackParameters(playbackParameters);
        player.seekTo(resumePosition);

        try {
            titleText.setText(videoList.get(currentIndex).title);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onBackPressed() {
        if (!controlsLocked) {
            historyStore.saveProgress(videoList.get(currentIndex).id, String.valueOf(player == null ? "0" : player.getCurrentPosition()));

            if (player != null) {
                player.release();
            }

            setResult(RESULT_OK);
            backDispatcher.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == lockButton) {
            // Locking hides the control, bottom, lock and timer panels and leaves only the unlock
            // button. unlockControls reverses exactly these steps.
            controlsLocked = true;
            final LinearLayout controlLayout = findViewById(R.id.controlPanel);
            final LinearLayout bottomLayout = findViewById(R.id.bottomLayout);
            final LinearLayout lockLayout = findViewById(R.id.lockLayout);
            final LinearLayout timerLayout = findViewById(R.id.timerLayout);
            controlLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            lockLayout.setVisibility(View.INVISIBLE);
            timerLayout.setVisibility(View.INVISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
        } else if (view == nextButton) {
            // Progress of the current item is saved before the index moves.
            final String videoId = videoList.get(currentIndex).id;
            final String videoPosition = String.valueOf(player.getCurrentPosition()); // Time
            historyStore.saveProgress(videoId, videoPosition);

            currentIndex++;
            // Past the end of the queue, playback stops and the activity finishes. For example,
            // with 3 videos, index 2 becomes 3, which is not below 3. For an already-watched item,
            // ConfirmDialog and NextDialogListener decide how to continue; otherwise the item
            // plays from 0.
            if (currentIndex < videoCount) {
                if (player != null) {
                    player.stop(false);
                }

                boolean watched = historyStore.isWatched(videoList.get(currentIndex).id);

                if (watched) {
                    new ConfirmDialog(activity, videoList.get(currentIndex).message, new NextDialogListener(this)).show();
                } else {
                    resumePosition = 0;
                    switchVideo();
                }
            } else {
                player.stop(false);
                finish();
            }
        } else if (view == prevButton) {
            final String videoId = videoList.get(currentIndex).id;
            final String videoPosition = String.valueOf(player.getCurrentPosition()); // Time
            historyStore.saveProgress(videoId, videoPosition);

            currentIndex = currentIndex - 1;

            if (player != null) {
                player.stop(false);
            }

            // The index is clamped at 0, so pressing previous on the first item reloads item 0,
            // through the same watched check, instead of leaving the queue.
            if (currentIndex < 0) currentIndex = 0;

            boolean watched = historyStore.isWatched(videoList.get(currentIndex).id);

            if (watched) {
                new ConfirmDialog(activity, videoList.get(currentIndex).message, new PrevDialogListener(this)).show();
            } else {
                resumePosition = 0;
                switchVideo();
            }
        } else if (view == unlockButton) {
            unlockControls();
        } else if (view == resizeButton) {
            // Each press moves to the next mode in the cycle and updates both the view and the
            // button icon to match.
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                resizeButton.setImageResource(R.drawable.ic_resize_fixed_width);
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                resizeButton.setImageResource(R.drawable.ic_resize_2);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                resizeButton.setImageResource(R.drawable.ic_resize);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }

        } else if (view == speedText) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.speedlayout);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final ImageButton incSpeedBtn = dialog.findViewById(R.id.increseSpeed);
            final ImageButton decSpeedBtn = dialog.findViewById(R.id.decreseSpeed);
            speedValueText = dialog.findViewById(R.id.textSpeed);

            // The stored speed is converted to a percent, so 1.25 becomes 125. The up and down
            // listeners receive this activity and work on speedPercent.
            speedPercent = new AtomicInteger((int) (Preferences.getInstance(this).getSpeed() * 100));
            speedValueText.setText(Integer.toString(speedPercent.get()));

            incSpeedBtn.setOnClickListener(new SpeedUpListener(this));
            decSpeedBtn.setOnClickListener(new SpeedDownListener(this));

            dialog.show();
        } else if (view == repeatButton) {
            // The branch is chosen by the stored repeat flag, not by the player's current mode.
            // Turning repeat-one on greys out next and previous and makes them unclickable;
            // turning it off restores them.
            if (Preferences.getInstance(getApplicationContext()).isRepeatOn(getApplicationContext())) {
                repeatButton.setImageResource(R.drawable.repeart_off);
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                nextButton.setColorFilter(getResources().getColor(R.color.white));
                prevButton.setColorFilter(getResources().getColor(R.color.white));
                nextButton.setClickable(true);
                prevButton.setClickable(true);

                Preferences.getInstance(getApplicationContext()).setRepeatOn(getApplicationContext(), false);
            } else {
                repeatButton.setImageResource(R.drawable.ic_repeat);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                nextButton.setColorFilter(getResources().getColor(R.color.itemTxt));
                prevButton.setColorFilter(getResources().getColor(R.color.itemTxt));
                prevButton.setClickable(false);
                nextButton.setClickable(false);
                Preferences.getInstance(getApplicationContext()).setRepeatOn(getApplicationContext(), true);
            }
        } else if (view == rotateButton) {
            // Requests the opposite sensor orientation. onConfigurationChanged then recomputes
            // screenWidth and the title width.
            int orientation = getResources().getConfiguration().orientation;
            setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (view == equalizerButton) {
            // An audio session id of 0 is treated as having no audio and only shows a toast.
            // Otherwise the equalizer's static colours are set before the dialog is created for
            // that session.
            final int id = player.audioSessionId;

            Log.e(tag, id + "");

            if (id == 0)
                Toast.makeText(this, "No Sound", Toast.LENGTH_SHORT).show();
            else {
                EqualizerDialog.EqualizerBuilder builder = EqualizerDialog.builder();
                builder.sessionId = id;
                EqualizerDialog.backgroundColor = ContextCompat.getColor(this, R.color.itemView);
                EqualizerDialog.highlightColor = ContextCompat.getColor(this, R.color.white);
                EqualizerDialog.setSliderColor(ContextCompat.getColor(this, R.color.secondsText));
                EqualizerDialog.setLabelColor(ContextCompat.getColor(this, R.color.secondsTextLabel));
                EqualizerDialog.textColor = ContextCompat.getColor(this, R.color.white);
                EqualizerDialog.create(builder.sessionId).show(getSupportFragmentManager(), "eq");
            }
        } else if (view == muteButton) {
            // Muting sets the music stream to 0. Unmuting restores the volume Preferences reports
            // as saved, or 100 when that value is 0.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                muteButton.setColorFilter(getResources().getColor(R.color.itemSubTxt));
            } else {
                muteButton.setColorFilter(getResources().getColor(R.color.white));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Preferences.getInstance(getApplicationContext()).getSavedVolume() == 0 ? 100 : Preferences.getInstance(getApplicationContext()).getSavedVolume(), 0);
            }
        } else if (view == playlistButton) {
            // The adapter is rebuilt before the row is shown so it reflects the current index.
            setupPlaylist();
            playlistRecycler.setVisibility(View.VISIBLE);
        } else if (view == menuButton) {
            MenuPopupHelper menuPopupHelper = new MenuPopupHelper(activity, menuButton);
            new MenuInflater(menuPopupHelper.menuContext).inflate(R.menu.popup_menu, menuPopupHelper.menu);

            // If tryShow reports failure, an IllegalStateException is thrown instead of ignoring
            // the failure silently.
            menuPopupHelper.itemClickListener = new MenuItemListener(this);
            // show the popup anchored to the menu button
            if (!menuPopupHelper.popup.tryShow()) {
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
        } else if (view == videoBackgroundButton) {
            // On API 23 and later, without the overlay permission, the system permission screen is
            // opened instead. onActivityResult resumes the action when the user returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCodeVideo);
            } else {
                startVideoBackground();
            }
        } else if (view == musicBackgroundButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCodeMusic);
            } else {
                startMusicBackground();
            }
        }
    }

    /**
     * A running video service is stopped through the shared instance's onDestroy. The service is
     * started with the current model and position, and the activity then leaves through
     * onBackPressed, which saves progress.
     */
    public final void startVideoBackground() {
        if (ServiceUtil.isServiceRunning(activity, bgService.getClass())) {
            bgService.onDestroy();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Intent fgIntent = new Intent(ActivityVideoPlayer.this, bgService.getClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoModel", videoList.get(currentIndex));
        fgIntent.putExtra("Bundle", bundle);
        fgIntent.putExtra("currentPosition", player.getCurrentPosition());
        startService(fgIntent);

        onBackPressed();
    }

    /**
     * Both background services are stopped first. The music service then receives the whole queue,
     * the current index and the position, with the START_FOREGROUND action.
     */
    public void startMusicBackground() {
        if (ServiceUtil.isServiceRunning(activity, bgService.getClass())) {
            bgService.onDestroy();
        }

        if (ServiceUtil.isServiceRunning(activity, musicService.getClass())) {
            musicService.onDestroy();
        }

        Intent fgIntent = new Intent(ActivityVideoPlayer.this, musicService.getClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoList", videoList);
        fgIntent.putExtra("Bundle", bundle);
        fgIntent.putExtra("videoPosition", currentIndex);
        fgIntent.putExtra("currentPosition", player.getCurrentPosition());
        fgIntent.setAction("START_FOREGROUND");
        startService(fgIntent);

        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeVideo) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                showPermissionDialog();
                return;
            }
        } else if (requestCode == requestCodeMusic) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                showPermissionDialog();
                return;
            }
            startMusicBackground();
            return;
        } else {
            return;
        }

        startVideoBackground();
    }

    /**
     * The dialog buttons are handled by listener objects that receive this activity.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GO TO SETTINGS", new PermissionSettingsListener(this));
        builder.setNegativeButton("Cancel", new PermissionCancelListener(this));
        builder.show();
    }

    /**
     * Any running countdown is cancelled first, so only one exists at a time. sleepMinutes must
     * already hold the new length; for example, 15 gives 900000 ms with a tick every 1000 ms.
     */
    public final void startSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        sleepTimer = new SleepCountDownTimer(this, TimeUnit.MINUTES.toMillis(sleepMinutes), 1000);
        sleepTimer.start();
    }

    public final void applyFullTitleWidth() {
        ViewGroup.LayoutParams lp = titleText.getLayoutParams();
        lp.width = screenWidth;
        titleText.setLayoutParams(lp);
    }

    /**
     * Integer division: a screenWidth of 1080 gives a title 154 px wide.
     */
    public final void applyPartialTitleWidth() {
        ViewGroup.LayoutParams lp = titleText.getLayoutParams();
        lp.width = screenWidth / 7;
        titleText.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            applyPartialTitleWidth();
        } else {
            screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            applyFullTitleWidth();
        }

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyFullTitleWidth();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPartialTitleWidth();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }

        if (saveTimer != null) {
            saveTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        if (controlsLocked) {
            unlockControls();
        }

        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Preferences.getInstance(getApplicationContext()).isRepeatOn(getApplicationContext());
    }

    @Override
    public void onPlaybackStopped() {
        ServiceUtil.stopAll();
    }

    /**
     * All five options are reset to white, then the chosen one is highlighted. Picking the length
     * that is already running only recolours it. Off cancels only when a timer exists. The panel
     * closes in every case.
     */
    public void onTimerSet(View v) {
        timerOffText.setTextColor(getResources().getColor(R.color.white));
        timer15Text.setTextColor(getResources().getColor(R.color.white));
        timer30Text.setTextColor(getResources().getColor(R.color.white));
        timer45Text.setTextColor(getResources().getColor(R.color.white));
        timer60Text.setTextColor(getResources().getColor(R.color.white));

        switch (v.getId()) {
            case R.id.min15:
                timer15Text.setTextColor(getResources().getColor(R.color.videoTimerUi));

                if (sleepMinutes != 15) {
                    sleepMinutes = 15;
                    startSleepTimer();
                }

                break;
            case R.id.min30:
                timer30Text.setTextColor(getResources().getColor(R.color.videoTimerUi));

                if (sleepMinutes != 30) {
                    sleepMinutes = 30;
                    startSleepTimer();
                }

                break;
            case R.id.min45:
                timer45Text.setTextColor(getResources().getColor(R.color.videoTimerUi));

                if (sleepMinutes != 45) {
                    sleepMinutes = 45;
                    startSleepTimer();
                }

                break;
            case R.id.min60:
                timer60Text.setTextColor(getResources().getColor(R.color.videoTimerUi));

                if (sleepMinutes != 60) {
                    sleepMinutes = 60;
                    startSleepTimer();
                }

                break;
            case R.id.offbtn:
                timerOffText.setTextColor(getResources().getColor(R.color.videoTimerUi));
                if (sleepTimer != null) {
                    sleepTimer.cancel();
                    sleepTimer = null;
                    timerCountdownText.setVisibility(View.GONE);
                    sleepMinutes = 0;
                }

                break;
        }

        timerPanel.setVisibility(View.GONE);
    }

    /**
     * Cancels the dialog and opens the overlay-permission screen for this package. Request code
     * 2084 is not one that onActivityResult acts on.
     */
    public void openOverlaySettings(DialogInterface dialog, int which) {
        dialog.cancel();

        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(intent, 2084);
    }

    public final void unlockControls() {
        controlsLocked = false;
        final LinearLayout controlLayout = findViewById(R.id.controlPanel);
        final LinearLayout bottomLayout = findViewById(R.id.bottomLayout);
        final LinearLayout lockLayout = findViewById(R.id.lockLayout);
        final LinearLayout timerLayout = findViewById(R.id.timerLayout);
        controlLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        lockLayout.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The volume at the start of the drag is captured once, and the drag is applied as a share of
     * the maximum, truncated and clamped to 0 to max. For example, max 15, start 6 and fraction
     * 0.2 give 6 + 3 = 9, shown as 60%. The resulting stream volume is then committed to
     * preferences under volumeKey.
     */
    public void adjustVolume(float scrollFraction) {
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume((AudioManager.STREAM_MUSIC));

            if (savedVolume < 0) {
                savedVolume = 0;
            }
        }

        int currentVol = savedVolume + (int) (scrollFraction * maxVolume);

        if (currentVol > maxVolume)
            currentVol = maxVolume;
        else if (currentVol < 0)
            currentVol = 0;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);

        int volPercent = (int) (currentVol * 1.0 / maxVolume * 100);
        String volumePercentText = volPercent + "%";
        String volume = (volPercent == 0 ? "off" : volumePercentText);

        volumeIcon.setImageResource(volPercent == 0 ? R.drawable.ic_volume_off_white_24dp : R.drawable.ic_volume_up_white_24dp);
        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        volumeText.setText(volume);

        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            muteButton.setColorFilter(getResources().getColor(R.color.itemSubTxt));
        } else {
            muteButton.setColorFilter(getResources().getColor(R.color.white));
        }

        Preferences prefs = Preferences.getInstance(getApplicationContext());
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String volumeKey = prefs.volumeKey;
        SharedPreferences.Editor editor = Preferences.context.getSharedPreferences(Preferences.prefsName, MODE_PRIVATE).edit();
        editor.putInt(volumeKey, streamVolume);
        editor.commit();
    }

    /**
     * Assigned in onCreate and written by adjustBrightness.
     */
    public TextView brightnessText;

    /**
     * A negative window brightness means no override is set, and like 0 it becomes 0.5. The drag
     * fraction is added directly and the result is clamped to 0.01 to 1; for example, 0.5 + 0.2
     * shows 70%. The result is saved under the brightnessKey that onCreate reads.
     */
    public void adjustBrightness(float scrollFraction) {
        if (savedBrightness < 0) {
            savedBrightness = getWindow().getAttributes().screenBrightness;

            if (savedBrightness <= 0.0f)
                savedBrightness = 0.5f;
            else if (savedBrightness < 0.01f)
                savedBrightness = 0.01f;
        }

        brightnessLayout.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams wm = getWindow().getAttributes();
        wm.screenBrightness = savedBrightness + scrollFraction;

        if (wm.screenBrightness > 1)
            wm.screenBrightness = 1;
        else if (wm.screenBrightness < 0.01f)
            wm.screenBrightness = 0.01f;

        brightnessText.setText((int) (wm.screenBrightness * 100) + "%");

        getWindow().setAttributes(wm);

        Preferences prefs = Preferences.getInstance(getApplicationContext());
        prefs.saveFloat(prefs.brightnessKey, wm.screenBrightness);
    }

    /**
     * The step is the drag fraction times the smaller of 50 s and the time remaining. For example,
     * at 60000 of 600000 ms, 0.25 gives 12500, so playback moves to 72500 and shows +12s, 01:12/
     * and 10:00.
     */
    public void seekByGesture(float scrollFraction) {
        if (savedPosition < 0)
            savedPosition = player.getCurrentPosition();
        long currentPos = savedPosition;

        // duration of the current ad or media item
        player.ensureReady();
        PlayerCore core = player.core;
        long duration;
        // During an ad, the duration comes from the ad's period entry and is converted from
        // microseconds. An empty timeline gives TIME_UNSET.
        if (core.isPlayingAd()) {
            TrackInfoHolder info = core.playbackInfo;
            MediaPeriodId periodId = info.periodId;
            info.timeline.getPeriodByUid(periodId.periodUid, core.period);
            duration = C.usToMs(core.period.getAdDurationUs(periodId.adGroupIndex, periodId.adIndexInAdGroup));
        } else {
            Timeline timeline = core.getCurrentTimeline();
            if (timeline.isEmpty()) {
                duration = C.TIME_UNSET;
            } else {
                duration = timeline.getWindow(core.getCurrentWindowIndex(), core.window).getDurationMs();
            }
        }

        long seekMilliSec = (long) (Math.min(50_000, duration - currentPos) * scrollFraction);
        long newPos = seekMilliSec + currentPos;

        // The position is clamped to 0 to duration. When clamped at 0, the shown delta becomes
        // minus the start position; for example, at 20000 a step of -25000 shows -20s. Because the
        // cap uses the remaining time, near the end even backward drags move only a little.
        if (newPos > duration) {
            newPos = duration;
        } else if (newPos <= 0) {
            newPos = 0;
            seekMilliSec = -currentPos;
        }

        // Moves shorter than one second neither seek nor show the overlay.
        int seekSec = (int) seekMilliSec / 1000;

        if (seekSec != 0) {
            seekLayout.setVisibility(View.VISIBLE);

            String seekSign = (seekSec > 0 ? "+" : "");
            seekDeltaText.setText(seekSign + seekSec + "s");
            positionText.setText(formatTime(newPos) + "/");
            durationText.setText(formatTime(duration));

            player.seekTo(newPos);
        }
    }

    /**
     * Hours appear only when non-zero. For example, 3725000 ms gives 01:02:05 and 72500 ms gives
     * 01:12.
     */
    public final String formatTime(long millis) {
        int seconds = (int) (millis / 1000);
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;

        if (hour > 0)
            return String.format("%02d:%02d:%02d", hour, minute, second);
        else
            return String.format("%02d:%02d", minute, second);
    }

    /**
     * Returns the three saved* fields to -1 so the next drag captures fresh starting values, and
     * hides all three gesture overlays.
     */
    public void resetGesture() {
        savedVolume = -1;
        savedBrightness = -1;
        savedPosition = -1;
        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);
    }

    /**
     * At or below 100 the step is 5, and a step that would go below 24 is undone, so 25 stays 25.
     * Above 100 the step is 10, so 110 becomes 100.
     */
    public final void decreaseSpeed(AtomicInteger currentSpeed, View view) {
        if (currentSpeed.get() <= 100) {
            currentSpeed.set(currentSpeed.get() - 5);
            if (currentSpeed.get() < 24) {
                currentSpeed.set(currentSpeed.get() + 5);
            }
        } else {
            currentSpeed.set(currentSpeed.get() - 10);
        }

        applySpeed(currentSpeed.get());
    }

    /**
     * When playback ends, the controls are unlocked first so that onBackPressed is not blocked.
     * Progress is saved, the panels are hidden, and both branches then leave through
     * onBackPressed; the else branch also shows a toast.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playback ended
        if (playbackState == Player.STATE_ENDED) {
            unlockControls();

            final String videoId = videoList.get(currentIndex).id;
            final String videoPosition = String.valueOf(player == null ? "0" : player.getCurrentPosition());
            historyStore.saveProgress(videoId, videoPosition);

            final LinearLayout controlLayout = findViewById(R.id.controlPanel);
            final LinearLayout bottomLayout = findViewById(R.id.bottomLayout);
            final LinearLayout lockLayout = findViewById(R.id.lockLayout);
            final LinearLayout timerLayout = findViewById(R.id.timerLayout);
            controlLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            lockLayout.setVisibility(View.INVISIBLE);
            timerLayout.setVisibility(View.INVISIBLE);

            if (currentIndex < videoList.size()) {

                onBackPressed();

            } else {
                Toast.makeText(bgService, "No More Videos In Queue", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (player != null) {
            player.release();
        }

        if (saveTimer != null) {
            saveTimer.cancel();
            saveTimer = null;
        }
    }

    @Override
    public void onLockToggled() {
        // stored lock flag, false when preferences are not ready
        String lockKey = Preferences.getInstance(this).lockKey;
        Context prefsContext = Preferences.context;
        boolean locked = prefsContext != null
                ? prefsContext.getSharedPreferences(Preferences.prefsName, MODE_PRIVATE).getBoolean(lockKey, false)
                : false;

        if (locked) {
            touchLockIcon.setVisibility(View.GONE);
            Preferences.getInstance(this).setLocked(false);
        } else {
            touchLockIcon.setVisibility(View.VISIBLE);
            Preferences.getInstance(this).setLocked(true);
        }
    }

    /**
     * Below 100 the step is 5. From 100 the step is 10, and a result above 401 is undone, so 400
     * stays 400.
     */
    public final void increaseSpeed(AtomicInteger currentSpeed, View view) {
        if (currentSpeed.get() < 100) {
            currentSpeed.set(currentSpeed.get() + 5);
        } else {
            currentSpeed.set(currentSpeed.get() + 10);
            if (currentSpeed.get() > 401) {
                currentSpeed.set(currentSpeed.get() - 10);
            }
        }

        applySpeed(currentSpeed.get());
    }

    /**
     * Turns the percent into a speed factor, so 150 becomes 1.5 and shows 1.5X, keeping pitch at
     * 1, and stores it. speedValueText is set only once the speed dialog has been opened.
     */
    public final void applySpeed(int currentSpeed) {
        speedValueText.setText(Integer.toString(currentSpeed));
        playbackSpeed = currentSpeed / 100.0f;
        speedText.setText(String.format("%sX", playbackSpeed));
        playbackParameters = new PlaybackParameters(playbackSpeed, 1f);
        player.setPlaybackParameters(playbackParameters);
        Preferences.getInstance(getApplicationContext()).setSpeed(playbackSpeed);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e(tag, "onPlayerError: ", error);
        Toast.makeText(activity, "Video not supported", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }
}
