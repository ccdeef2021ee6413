/*
 * Shows a video in a floating overlay window drawn over other apps and controls it from icons
 * inside that window. onCreate measures the display, sizes the window from ScreenMode.mode (mode
 * 0: full width by one third of the height; mode 1: three quarters of each), inflates the layout
 * and wires every icon to onClick. onStartCommand attaches the window at the top left, installs a
 * touch listener, and builds a fresh player for the video taken from the intent at the given
 * offset. hideControls and showControls switch the icons off and on, and the Handler and
 * HideControlsTask exposed by the static accessors support hiding them later. Teardown, which
 * releases the player and detaches the window, runs from onDestroy, from the close icon, and for a
 * stop or null intent.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService;

import source.ProgressiveMediaSource;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import settings.ScreenMode;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import model.VideoModel;

import factory.PlayerFactory;

import overlay.HideControlsTask;
import overlay.PlayerListener;
import overlay.TouchListener;

import player.Player;

import prefs.Preferences;

/**
 * Implements the click listener so that one switch in onClick handles every control icon.
 */
public class BgService extends Service implements View.OnClickListener {

    /**
     * Assigned in onCreate, and overwritten by each getInstance call.
     */
    public static Context appContext;
    public static BgService instance;

    public LinearLayout rootView, bottomBar;
    /**
     * Display size in pixels, read once in onCreate.
     */
    public int screenHeight, screenWidth;
    public PlayerView playerView;
    /**
     * On API 26 and up, the application-overlay type; on older versions, TYPE_PHONE.
     */
    public int windowType;
    public Player player;
    public long playbackPosition;
    public PlaybackParameters playbackParameters;
    public VideoModel videoModel;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public ImageView volumeIcon, closeIcon, rewindIcon, playIcon, pauseIcon, forwardIcon, resizeIcon;
    /**
     * Set to true by showControls and to false by hideControls.
     */
    public boolean controlsVisible = false;
    public Handler handler;
    /**
     * Posted to handler elsewhere; hideControls removes any pending post of it.
     */
    public Runnable hideControlsTask;
    public AudioManager audioManager;
    /**
     * fullWidth and thirdHeight are the base size; windowWidth and windowHeight are the current
     * size. For example, on a 1080 by 1920 display, thirdHeight is 640, so mode 1 gives 1080 - 270
     * = 810 by 640 - 160 = 480.
     */
    public int fullWidth, thirdHeight, windowWidth, windowHeight;

    @Override
    public void onCreate() {

        // get context
        appContext = getApplicationContext();

        super.onCreate();

        windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        fullWidth = screenWidth;
        thirdHeight = screenHeight / 3;


        // If mode is neither 0 nor 1, both sizes stay 0.
        if (ScreenMode.mode == 0){
            windowWidth = fullWidth;
            windowHeight = thirdHeight;
        }
        if (ScreenMode.mode == 1){
            windowWidth = fullWidth - fullWidth / 4;
            windowHeight = thirdHeight - thirdHeight / 4;
        }
        // NOT_FOCUSABLE sends key input to the windows behind; WATCH_OUTSIDE_TOUCH delivers
        // touches outside the window as ACTION_OUTSIDE; NO_LIMITS lets the window extend past the
        // screen edges.
        layoutParams = new WindowManager.LayoutParams(windowWidth, windowHeight, windowType, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; its size comes from layoutParams when the window manager adds
        // it.
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.bg_service_layout, null, false);

        playerView = rootView.findViewById(R.id.bgPlayerView);

        volumeIcon = rootView.findViewById(R.id.volume_icon);
        volumeIcon.setOnClickListener(this);
        closeIcon = rootView.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);
        rewindIcon = rootView.findViewById(R.id.rewind_icon);
        rewindIcon.setOnClickListener(this);
        playIcon = rootView.findViewById(R.id.play_icon);
        playIcon.setOnClickListener(this);
        pauseIcon = rootView.findViewById(R.id.pause_icon);
        pauseIcon.setOnClickListener(this);
        forwardIcon = rootView.findViewById(R.id.forward_icon);
        forwardIcon.setOnClickListener(this);
        resizeIcon = rootView.findViewById(R.id.resize_icon);
        resizeIcon.setOnClickListener(this);
        // The icon follows the current mode, using the same pairing that the resize branch of
        // onClick applies.
        if (ScreenMode.mode == 0) resizeIcon.setImageResource(R.drawable.full_screen_btn);
        else resizeIcon.setImageResource(R.drawable.resize_normal_btn);

        bottomBar = rootView.findViewById(R.id.bottomBar);

        // Created in onCreate, so it posts to the main thread's looper.
        handler = new Handler();

        hideControlsTask = new HideControlsTask(BgService.this);

        playbackParameters = new PlaybackParameters(Preferences.getInstance(appContext).getSpeed(), 1f);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * Hides every icon except bottomBar and cancels any pending hide task, so a later post cannot
     * fire on controls that are already hidden.
     */
    public final void hideControls() {
        volumeIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        rewindIcon.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.GONE);
        forwardIcon.setVisibility(View.GONE);
        resizeIcon.setVisibility(View.GONE);
        controlsVisible = false;
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Shows pause while playing and play otherwise, never both. The player must be non-null. It
     * schedules no automatic hide.
     */
    public final void showControls() {
        volumeIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
        rewindIcon.setVisibility(View.VISIBLE);
        if (player.isPlaying()) pauseIcon.setVisibility(View.VISIBLE);
        else playIcon.setVisibility(View.VISIBLE);
        forwardIcon.setVisibility(View.VISIBLE);
        resizeIcon.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    /**
     * Releases the player and removes the window only while it is attached, because a null window
     * token means it was never added or was already removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop(false);
            }
            player.release();
            player = null;
        }
        if (windowManager != null && rootView.getWindowToken() != null)
            windowManager.removeView(rootView);
        stopSelf();
    }


    /**
     * Returns the stored instance, creating one with the constructor on the first call, and
     * replaces appContext with the given context on every call.
     */
    public static BgService getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new BgService();
        }
        return instance;
    }

    /**
     * These static helpers act on the instance passed in.
     */
    public static void hideControlsOf(BgService service) {
        service.hideControls();
    }

    public static Player getPlayer(BgService service) {
        return service.player;
    }

    public static LinearLayout getRootView(BgService service) {
        return service.rootView;
    }

    public static void showControlsOf(BgService service) {
        service.showControls();
    }

    public static Runnable getHideControlsTask(BgService service) {
        return service.hideControlsTask;
    }

    public static Handler getHandler(BgService service) {
        return service.handler;
    }

    public static WindowManager getWindowManager(BgService service) {
        return service.windowManager;
    }

    public static int getWindowWidth(BgService service) {
        return service.windowWidth;
    }

    public static int getWindowHeight(BgService service) {
        return service.windowHeight;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The window is removed only while attached, as removing a view that is not attached
        // throws. A sticky restart brings a null intent and no video, so it stops too.
        if (intent == null || intent.getAction() == "STOP_FOREGROUND") {
            if (player != null) {
                player.stop(false);
                player.release();
                player = null;
            }
            if (windowManager != null && rootView.getWindowToken() != null)
                windowManager.removeView(rootView);
            stopSelf();
            return START_STICKY;
        }

        // Controls start hidden each time a new video is shown.
        hideControls();

        // With top-left gravity, x and y are pixel offsets from that corner: flush left and 10
        // pixels down.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 10;
        // Adding a view that is already attached throws, so it is removed first; re-adding also
        // applies any changed layoutParams.
        if (rootView.getWindowToken() != null) windowManager.removeView(rootView);
        windowManager.addView(rootView, layoutParams);

        rootView.setOnTouchListener(new TouchListener(BgService.this));

        // The "Bundle" extra must hold the video under "videoModel".
        videoModel = (VideoModel) intent.getBundleExtra("Bundle").getSerializable("videoModel");
        playbackPosition = intent.getLongExtra("currentPosition", 0);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // A start command that arrives while a video is playing releases the old player before
        // creating the new one.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop(false);
            }
            player.release();
            player = null;
        }

        player = PlayerFactory.create(appContext);
        String userAgent = Util.getUserAgent(appContext, "TikTok");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext, userAgent);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri uri = Uri.parse(videoModel.url);
        MediaItem.PlaybackProperties properties = Assertions.checkNotNull(MediaItem.fromUri(uri).playbackProperties);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource(properties.uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 0x100000, properties.tag);
        player.prepare(mediaSource);
        // Attaches the player to the view so that the video is rendered in the overlay.
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.setPlaybackParameters(playbackParameters);
        player.seekTo(playbackPosition);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(new PlayerListener(BgService.this));

        playerView.setClickable(true);


        // Chooses the speaker icon from the current music-stream volume, where 0 shows the muted
        // icon.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0)
            volumeIcon.setImageResource(R.drawable.sound_icon_mute);
        else volumeIcon.setImageResource(R.drawable.sound_icon);

        return START_STICKY;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_icon:
                // Checking isPlaying first means a repeated click leaves both the state and the
                // icons unchanged.
                if (!player.isPlaying()) {
                    player.setPlayWhenReady(true);
                    playIcon.setVisibility(View.GONE);
                    pauseIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pause_icon:
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                    pauseIcon.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rewind_icon:
                // Rewind and forward move 10000 ms from the current position.
                player.seekTo(player.getCurrentPosition() - 10000);
                break;
            case R.id.forward_icon:
                player.seekTo(player.getCurrentPosition() + 10000);
                break;
            case R.id.volume_icon:
                // Toggles mute. A non-zero volume is set to 0; a zero volume is restored to the
                // saved level, or to 100 when the saved level is 0. The flags argument of 0 shows
                // no system volume UI.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            0, 0);
                    volumeIcon.setImageResource(R.drawable.sound_icon_mute);
                } else {
                    volumeIcon.setImageResource(R.drawable.sound_icon);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            Preferences.getInstance(getApplicationContext()).getSavedVolume() == 0 ? 100 : Preferences.getInstance(getApplicationContext()).getSavedVolume(), 0);
                }
                break;
            case R.id.resize_icon:
                // Toggles between the two modes, recomputes the size as onCreate does, and applies
                // it to the attached window with updateViewLayout.
                if (ScreenMode.mode == 0) {
                    resizeIcon.setImageResource(R.drawable.resize_normal_btn);
                    windowWidth = fullWidth - fullWidth / 4;
                    windowHeight = thirdHeight - thirdHeight / 4;
                    ScreenMode.mode = 1;
                } else {
                    resizeIcon.setImageResource(R.drawable.full_screen_btn);
                    windowWidth = fullWidth;
                    windowHeight = thirdHeight;
                    ScreenMode.mode = 0;
                }
                layoutParams.width = windowWidth;
                layoutParams.height = windowHeight;
                windowManager.updateViewLayout(rootView, layoutParams);
                break;
            case R.id.close_icon:
                // Uses the same teardown as destruction: releases the player, detaches the window
                // and calls stopSelf.
                onDestroy();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
