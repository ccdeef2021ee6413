/*
 * Plays a list of videos in the background from a started service and controls them through a
 * custom notification. A START_FOREGROUND intent supplies the list, the index and a start offset;
 * initPlayer then builds a player for the current item and showNotification builds the
 * notification. Each notification button sends an intent with its own action back to this same
 * service, and onStartCommand handles it. Next and previous wrap the index around the list and
 * rebuild the player; play and pause change play-when-ready and swap the icons. onCreate must run
 * first, because initPlayer and showNotification use the notificationView and playbackParameters
 * it creates.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService;

import compat.NotificationBuilder;

import source.ProgressiveMediaSource;

import prefs.Preferences;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import model.VideoModel;

import factory.PlayerFactory;

import music.NotificationArtworkCallback;
import music.PlayerArtworkCallback;
import music.PlayerListener;

import java.util.ArrayList;

import helper.ServiceUtil;

import player.Player;

public class VideoMusicPlayInBg extends Service {

    public Player player;
    /**
     * Filled only by START_FOREGROUND; next and previous index into it, so they need it to be
     * non-null and non-empty.
     */
    public ArrayList<VideoModel> videoList;
    public int videoPosition;
    /**
     * Start offset in milliseconds. initPlayer seeks every newly built player to it, and only
     * START_FOREGROUND assigns it.
     */
    public long playbackPosition;
    /**
     * Created once in onCreate and reused for the notification; initPlayer and the play and pause
     * actions change which of its play and pause icons is visible.
     */
    public RemoteViews notificationView;
    public Notification notification;
    public NotificationBuilder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * User-visible name of the channel, which is created only on API 26 and up.
     */
    public static final CharSequence CHANNEL_NAME = "Player Notification";
    public String channelId;

    public static Context appContext;
    /**
     * Speed comes from the stored preference; pitch stays at 1.
     */
    public PlaybackParameters playbackParameters;

    public static VideoMusicPlayInBg instance;
    public static Activity activity;

    /**
     * Fetches the current item's thumbnail without blocking and passes this service to the artwork
     * callback that receives the result.
     */
    public final void loadCurrentVideo() {

        // load thumbnail
        ServiceUtil.fetchThumbnail(appContext, Uri.parse(videoList.get(videoPosition).url), new PlayerArtworkCallback(VideoMusicPlayInBg.this));
    }

    /**
     * Replaces any existing player: it is stopped only if it is playing, but it is always released
     * and cleared before a new one is created. The list must hold an item at videoPosition.
     */
    public final void initPlayer() {

        if (player != null) {
            if (player.isPlaying()) {
                player.stop(false);
            }
            player.release();
            player = null;
        }

        player = PlayerFactory.create(appContext);
        String userAgent = Util.getUserAgent(appContext, "TikTok");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext, userAgent, null);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri uri = Uri.parse(videoList.get(videoPosition).url);
        // checkNotNull throws if the MediaItem built from the uri has no playback properties.
        MediaItem.PlaybackProperties properties = Assertions.checkNotNull(MediaItem.fromUri(uri).playbackProperties);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource(properties.uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 0x100000, properties.tag);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        // Shows pause and hides play, because playback was just requested with
        // setPlayWhenReady(true).
        notificationView.setViewVisibility(R.id.play_icon, View.GONE);
        notificationView.setViewVisibility(R.id.pause_icon, View.VISIBLE);
        player.setPlaybackParameters(playbackParameters);
        // The seek comes after prepare, so the new source starts at the saved offset and not at
        // zero.
        player.seekTo(playbackPosition);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        // Each new player gets a fresh listener bound to this service.
        player.addListener(new PlayerListener(VideoMusicPlayInBg.this));
    }

    @Override
    public void onCreate() {

        // get context
        appContext = getApplicationContext();

        super.onCreate();

        // Needs appContext, which is assigned at the start of onCreate.
        playbackParameters = new PlaybackParameters(Preferences.getInstance(appContext).getSpeed(), 1f);

        notificationView = new RemoteViews(getPackageName(), R.layout.player_notification);
    }

    /**
     * On API 26 and up, creates a channel whose id is the package name, then configures the
     * builder and attaches notificationView as the content view. Each button gets a PendingIntent
     * that restarts this service with a distinct action. The method itself does not post the
     * notification; it ends by starting the thumbnail fetch with a callback that receives this
     * service.
     */
    public void showNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        channelId = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, CHANNEL_NAME, importance);
            mChannel.setDescription("Player Notifications");
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder = new NotificationBuilder(appContext, channelId);
        notificationBuilder.notification.icon = R.drawable.splash_logo;
        notificationBuilder.priority = Notification.PRIORITY_HIGH;
        notificationBuilder.category = Notification.CATEGORY_SERVICE;
        notificationBuilder.setOngoing(false);
        notificationBuilder.notification.when = System.currentTimeMillis();
        Notification notification = notificationBuilder.notification;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.contentView = notificationView;

        Intent buttonIntent;
        // One Intent object is reused; setAction changes its action before each getService call.
        buttonIntent = new Intent(VideoMusicPlayInBg.this, VideoMusicPlayInBg.class);


        PendingIntent pendingPrevIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent.setAction("ACTION_PREV_PLAY"), 0);
        notificationView.setOnClickPendingIntent(R.id.prev_btn, pendingPrevIntent);

        PendingIntent pendingPlayIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent.setAction("ACTION_PLAY"), 0);
        notificationView.setOnClickPendingIntent(R.id.play_icon, pendingPlayIntent);

        PendingIntent pendingPauseIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent.setAction("ACTION_PAUSE"), 0);
        notificationView.setOnClickPendingIntent(R.id.pause_icon, pendingPauseIntent);

        PendingIntent pendingNextIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent.setAction("ACTION_NEXT_PLAY"), 0);
        notificationView.setOnClickPendingIntent(R.id.next_btn, pendingNextIntent);

        PendingIntent pendingCloseIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent.setAction("STOP_FOREGROUND"), 0);
        notificationView.setOnClickPendingIntent(R.id.close_btn, pendingCloseIntent);

        ServiceUtil.fetchThumbnail(appContext, Uri.parse(videoList.get(videoPosition).url), new NotificationArtworkCallback(VideoMusicPlayInBg.this));

    }

    /**
     * Dispatches on the intent action; an action that matches none of the branches leaves the
     * state unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // a sticky restart brings no intent and no list to play
            stopSelf();
        } else if (intent.getAction() == "START_FOREGROUND") {

            // The "Bundle" extra must be present and must hold the list under "videoList";
            // otherwise getSerializable is called on null.
            videoList = (ArrayList<VideoModel>) intent.getBundleExtra("Bundle").getSerializable("videoList");
            videoPosition = intent.getIntExtra("videoPosition", 0);
            playbackPosition = intent.getLongExtra("currentPosition", 0);
            initPlayer();
            showNotification();
        } else if (intent.getAction() == "ACTION_NEXT_PLAY") {
            // Wraps forward. For example, with 3 items, index 2 becomes 3, which is reset to 0.
            videoPosition++;
            if (videoPosition >= videoList.size()) {
                videoPosition = 0;
            }
            initPlayer();
            loadCurrentVideo();
        } else if (intent.getAction() == "ACTION_PLAY") {
            if (player != null) {
                player.setPlayWhenReady(true);
                notificationView.setViewVisibility(R.id.play_icon, View.GONE);
                notificationView.setViewVisibility(R.id.pause_icon, View.VISIBLE);
                loadCurrentVideo();
            }
        } else if (intent.getAction() == "ACTION_PAUSE") {
            if (player != null) {
                player.setPlayWhenReady(false);
                notificationView.setViewVisibility(R.id.pause_icon, View.GONE);
                notificationView.setViewVisibility(R.id.play_icon, View.VISIBLE);
                loadCurrentVideo();
            }
        } else if (intent.getAction() == "ACTION_PREV_PLAY") {
            // Wraps backward. For example, with 3 items, index 0 becomes -1, which is reset to 2.
            videoPosition--;
            if (videoPosition < 0) {
                videoPosition = videoList.size() - 1;
            }
            initPlayer();
            loadCurrentVideo();
        } else if (intent.getAction() == "STOP_FOREGROUND") {
            if (player != null) {
                player.stop(false);
                player.release();
                player = null;
            }
            stopForeground(true);
            stopSelf();
            stopService(new Intent(this, VideoMusicPlayInBg.class));
        }
        // Sticky, so the system may restart the service with a null intent, and the first branch
        // handles that case.
        return START_STICKY;
    }

    /**
     * Stores the notification on the given service and returns the same object.
     */
    public static Notification setNotification(VideoMusicPlayInBg service, Notification notification) {
        service.notification = notification;
        return notification;
    }

    /**
     * These static accessors read fields of the instance passed in, not of a shared one.
     */
    public static Player getPlayer(VideoMusicPlayInBg service) {
        return service.player;
    }

    public static int getVideoPosition(VideoMusicPlayInBg service) {
        return service.videoPosition;
    }

    public static ArrayList getVideoList(VideoMusicPlayInBg service) {
        return service.videoList;
    }

    public static RemoteViews getNotificationView(VideoMusicPlayInBg service) {
        return service.notificationView;
    }

    public static Notification getNotification(VideoMusicPlayInBg service) {
        return service.notification;
    }

    public static NotificationBuilder getNotificationBuilder(VideoMusicPlayInBg service) {
        return service.notificationBuilder;
    }

    public static NotificationManager getNotificationManager(VideoMusicPlayInBg service) {
        return service.notificationManager;
    }

    /**
     * Binding is not supported; the service is driven only by started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
