/*
 * Tests BgService (the floating video window) and VideoMusicPlayInBg (music with a notification)
 * by building them under Robolectric with the same Intents the player screen sends. The tests then
 * check window layout, player position and speed, notification views, button actions and how each
 * service stops. Services are started by calling onStartCommand directly, so the first assertions
 * see the player before any main-looper task has run. Later steps idle the looper or use await to
 * let the player's clock move.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer;

import static com.calrador.saxvideoplayer.saxfullscreenplayer.TestMedia.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.calrador.saxvideoplayer.saxfullscreenplayer.TestMedia;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;
import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.ArrayList;

import model.VideoModel;
import prefs.Preferences;
import settings.ScreenMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating video window and the background music service, started as the player screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    Application app;
    ArrayList<VideoModel> items;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Three items are needed so the music tests can step forward and back and wrap at both
        // ends.
        items = TestMedia.items(app, 3);
        // ScreenMode.mode is a static that lives across tests in the same JVM, and bgButtons
        // changes it. Resetting it keeps the first window-width checks on full width.
        ScreenMode.mode = 0;
    }

    /** The Intent of ActivityVideoPlayer.startVideoBackground. */
    ServiceController<BgService> startBg(long position) {
        // BgService reads the item from a Bundle extra named "Bundle" under "videoModel", and the
        // start position in ms from the long extra "currentPosition".
        Intent fgIntent = new Intent(app, BgService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoModel", items.get(0));
        fgIntent.putExtra("Bundle", bundle);
        fgIntent.putExtra("currentPosition", position);
        return start(Robolectric.buildService(BgService.class, fgIntent).create(), fgIntent);
    }

    /** The Intent of ActivityVideoPlayer.startMusicBackground. */
    ServiceController<VideoMusicPlayInBg> startMusic(int index, long position) {
        // The music service gets the whole list, the index to start at and the position, with the
        // START_FOREGROUND action, as the player screen sends them.
        Intent fgIntent = new Intent(app, VideoMusicPlayInBg.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoList", items);
        fgIntent.putExtra("Bundle", bundle);
        fgIntent.putExtra("videoPosition", index);
        fgIntent.putExtra("currentPosition", position);
        fgIntent.setAction("START_FOREGROUND");
        return start(Robolectric.buildService(VideoMusicPlayInBg.class, fgIntent).create(), fgIntent);
    }

    /** Starts without idling the main looper, so the player is still where it was started. */
    static <T extends android.app.Service> ServiceController<T> start(ServiceController<T> controller, Intent intent) {
        // Start id 1 stands for the first start. Tests that send further commands through the
        // controller pass 2, 3 and up, in order.
        controller.get().onStartCommand(intent, 0, 1);
        return controller;
    }

    static String uri(Player player) {
        // Gives the URI of the item the player holds now, which the tests compare with an item's
        // url string.
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    View views(Notification n) {
        // Inflates the notification's RemoteViews into a real view tree, so the shown text can be
        // read with findViewById.
        return n.contentView.apply(app, null);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends a single-pointer event at (x, y) in the view's own coordinates through normal
        // touch dispatch, so the service's touch handling sees it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static boolean shown(BgService s) {
        // The window counts as shown only while the shadow window manager still lists the
        // service's root view. Closing or stopping removes it, which makes this false.
        return ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews().contains(s.rootView);
    }

    static int icon(ImageView v) {
        // Reports which drawable resource the icon was last set from, since a Drawable does not
        // carry its resource id itself.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bgWindowPlaysItemFromPosition() throws Exception {
        // The speed stored before the start is the one the service must apply to its player.
        Preferences.getInstance(app).setSpeed(1.5f);
        ServiceController<BgService> c = startBg(5000);
        BgService s = c.get();
        assertTrue(shown(s));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.rootView.getLayoutParams();
        // In mode 0 the window starts at x 0, y 10, at full screen width and a third of the screen
        // height. For example, a 1080 x 1920 screen gives a 1080 x 640 window.
        assertArrayEquals(new int[]{0, 10, s.screenWidth, s.screenHeight / 3}, new int[]{lp.x, lp.y, lp.width, lp.height});
        assertSame(s.player, s.playerView.getPlayer());
        assertEquals(items.get(0).url, uri(s.player));
        // The position is exactly 5000 because no looper task has run since the start.
        assertEquals(5000, s.player.getCurrentPosition());
        assertEquals(1.5f, s.player.getPlaybackParameters().speed, 0f);
        assertTrue(s.player.getPlayWhenReady());
        // Controls start hidden and the pause icon is gone even though playWhenReady is already
        // true.
        assertFalse(s.controlsVisible);
        assertEquals(View.GONE, s.pauseIcon.getVisibility());

        shadowOf(Looper.getMainLooper()).idle(); // attaches the window
        var first = s.player;
        // The first player is paused so it cannot advance. A second start command with the same
        // Intent must then replace it, and released confirms that its playback thread has ended.
        first.setPlayWhenReady(false);
        c.startCommand(0, 2);
        assertTrue(TestMedia.released(first));
    }

    @Test
    public void bgEndShowsPlayTapTogglesControlsDragMovesWindow() throws Exception {
        BgService s = startBg(0).get();
        // The 20 s clip plays to its end on the player's clock. await keeps idling until the ended
        // state and visible controls hold at once.
        assertTrue(await(() -> s.player.getPlaybackState() == Player.STATE_ENDED && s.controlsVisible, 10000));
        // At the end the play icon is offered, not pause.
        assertEquals(View.VISIBLE, s.playIcon.getVisibility());
        assertEquals(View.GONE, s.pauseIcon.getVisibility());
        // Taps land at the window's horizontal middle, 2 px from its top.
        float x = s.windowWidth / 2f;
        // A down followed by an up with no move counts as a tap and hides the shown controls. The
        // next tap shows them again.
        touch(s.rootView, MotionEvent.ACTION_DOWN, x, 2);
        touch(s.rootView, MotionEvent.ACTION_UP, x, 2);
        assertFalse(s.controlsVisible);
        touch(s.rootView, MotionEvent.ACTION_DOWN, x, 2);
        touch(s.rootView, MotionEvent.ACTION_UP, x, 2);
        assertTrue(s.controlsVisible);
        // Controls shown by a tap hide themselves within 3 s with no further touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(s.controlsVisible);
        touch(s.rootView, MotionEvent.ACTION_DOWN, x, 2);
        // A drag of +50 px in x and +80 px in y moves the window by the same amount: x from 0 to
        // 50 and y from 10 to 90. A drag is not taken as a tap, so the controls stay hidden.
        touch(s.rootView, MotionEvent.ACTION_MOVE, x + 50, 82);
        touch(s.rootView, MotionEvent.ACTION_UP, x + 50, 82);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.rootView.getLayoutParams();
        assertEquals(50, lp.x);
        assertEquals(90, lp.y);
        assertFalse(s.controlsVisible);
    }

    @Test
    public void bgButtons() throws Exception {
        BgService s = startBg(5000).get();
        // Pausing and then waiting for READY makes the icon clicks below change playWhenReady from
        // a known state, at a position that no longer moves.
        s.player.setPlayWhenReady(false);
        assertTrue(await(() -> s.player.getPlaybackState() == Player.STATE_READY, 10000));
        s.playIcon.performClick();
        assertTrue(s.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, s.pauseIcon.getVisibility());
        s.pauseIcon.performClick();
        assertFalse(s.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, s.playIcon.getVisibility());
        assertEquals(View.GONE, s.pauseIcon.getVisibility());
        long at = s.player.getCurrentPosition();
        // Forward adds 10 s and rewind takes 10 s off, so the two clicks return to the starting
        // position: at, at + 10000, then at again.
        s.forwardIcon.performClick();
        assertEquals(at + 10000, s.player.getCurrentPosition());
        s.rewindIcon.performClick();
        assertEquals(at, s.player.getCurrentPosition());

        AudioManager am = s.audioManager;
        Preferences p = Preferences.getInstance(app);
        // 9 is stored under the Preferences volume key while the stream is at 0, which shows the
        // mute icon. Each click toggles between 0 and that stored value, switching the icon to
        // match.
        p.prefs().edit().putInt(p.volumeKey, 9).commit();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.sound_icon_mute, icon(s.volumeIcon));
        s.volumeIcon.performClick();
        assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.sound_icon, icon(s.volumeIcon));
        s.volumeIcon.performClick();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.sound_icon_mute, icon(s.volumeIcon));

        // Resize toggles ScreenMode between 0 and 1. Mode 1 takes a quarter off the width, so a
        // 1080 px screen gives 1080 - 270 = 810 px, and the icon changes to the one for going
        // back.
        s.resizeIcon.performClick();
        assertEquals(1, ScreenMode.mode);
        assertEquals(s.screenWidth - s.screenWidth / 4, s.rootView.getLayoutParams().width);
        assertEquals(R.drawable.resize_normal_btn, icon(s.resizeIcon));
        s.resizeIcon.performClick();
        assertEquals(0, ScreenMode.mode);
        assertEquals(s.screenWidth, s.rootView.getLayoutParams().width);
        assertEquals(R.drawable.full_screen_btn, icon(s.resizeIcon));

        // Close removes the window and clears the player field.
        s.closeIcon.performClick();
        assertFalse(shown(s));
        assertNull(s.player);
        ServiceController<BgService> c2 = startBg(0);
        shadowOf(Looper.getMainLooper()).idle(); // attaches the window
        c2.get().player.setPlayWhenReady(false);
        // A STOP_FOREGROUND action sent to a running service removes the window, clears the player
        // and makes the service stop itself.
        BgService s2 = c2.withIntent(new Intent(app, BgService.class).setAction("STOP_FOREGROUND")).startCommand(0, 2).get();
        assertFalse(shown(s2));
        assertTrue(shadowOf(s2).isStoppedBySelf());
        assertNull(s2.player);

        BgService restarted = Robolectric.buildService(BgService.class).create().get();
        restarted.onStartCommand(null, 0, 1); // a sticky restart brings no intent
        // With a null intent the service stops itself rather than staying alive with nothing to
        // play.
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void musicPlaysItemAndPostsNotification() throws Exception {
        Preferences.getInstance(app).setSpeed(1.5f);
        // Index 1 at 4000 ms selects the second item. As with the window, the stored speed is
        // applied.
        VideoMusicPlayInBg s = startMusic(1, 4000).get();
        assertEquals(items.get(1).url, uri(s.player));
        assertEquals(4000, s.player.getCurrentPosition());
        assertEquals(1.5f, s.player.getPlaybackParameters().speed, 0f);
        // await runs the main looper until the service has posted its foreground notification.
        assertTrue(await(() -> shadowOf(s).getLastForegroundNotification() != null, 5000));
        View v = views(shadowOf(s).getLastForegroundNotification());
        assertEquals(items.get(1).title, ((TextView) v.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void musicActionsAndNextAtEnd() throws Exception {
        ServiceController<VideoMusicPlayInBg> c = startMusic(0, 0);
        VideoMusicPlayInBg s = c.get();
        // Starting at item 0 and waiting for the index to change shows that the end of the 20 s
        // item moves on to the next one by itself.
        assertTrue(await(() -> s.videoPosition != 0, 10000));
        assertEquals(1, s.videoPosition);
        assertEquals(items.get(1).url, uri(s.player));

        // ACTION_NEXT_PLAY switches the player to item 2 within the command, with no looper run.
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("ACTION_NEXT_PLAY")).startCommand(0, 2);
        assertEquals(items.get(2).url, uri(s.player));
        // The notification for the new item is posted under id 1, and exactly one is active, so it
        // replaces the old one instead of adding another.
        assertTrue(await(() -> s.notificationManager.getActiveNotifications().length == 1 && items.get(2).title.equals(
                ((TextView) views(shadowOf(s.notificationManager).getNotification(1)).findViewById(R.id.title)).getText().toString()), 5000));

        // ACTION_PAUSE and ACTION_PLAY set playWhenReady and swap the play and pause icons in the
        // RemoteViews that the service keeps in notificationView.
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("ACTION_PAUSE")).startCommand(0, 3);
        assertFalse(s.player.getPlayWhenReady());
        View v = s.notificationView.apply(app, null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.pause_icon).getVisibility());
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("ACTION_PLAY")).startCommand(0, 4);
        assertTrue(s.player.getPlayWhenReady());
        v = s.notificationView.apply(app, null);
        assertEquals(View.GONE, v.findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.pause_icon).getVisibility());

        // STOP_FOREGROUND takes the service out of the foreground and stops it.
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("STOP_FOREGROUND")).startCommand(0, 5);
        assertTrue(shadowOf(s).isForegroundStopped());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void musicNextAndPrevWrapAtBothEnds() throws Exception {
        ServiceController<VideoMusicPlayInBg> c = startMusic(0, 0);
        VideoMusicPlayInBg s = c.get();
        var first = s.player;
        // Previous from index 0 wraps to the last index, 2, on a new player, and the old player is
        // released.
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("ACTION_PREV_PLAY")).startCommand(0, 2);
        assertTrue(TestMedia.released(first));
        assertEquals(2, s.videoPosition);
        assertEquals(items.get(2).url, uri(s.player));
        // Next from the last index wraps to 0.
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("ACTION_NEXT_PLAY")).startCommand(0, 3);
        assertEquals(0, s.videoPosition);
        assertEquals(items.get(0).url, uri(s.player));

        s.player.setPlayWhenReady(false);
        // After a pause, STOP_FOREGROUND clears the player field.
        c.withIntent(new Intent(app, VideoMusicPlayInBg.class).setAction("STOP_FOREGROUND")).startCommand(0, 4);
        assertNull(s.player);
        VideoMusicPlayInBg restarted = Robolectric.buildService(VideoMusicPlayInBg.class).create().get();
        restarted.onStartCommand(null, 0, 1); // a sticky restart brings no intent
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
