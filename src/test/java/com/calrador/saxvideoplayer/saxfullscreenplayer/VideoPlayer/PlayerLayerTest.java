/*
 * Drives ActivityVideoPlayer's playback through its ExoPlayer player, using WAV items whose
 * lengths are known. Covered are opening at a list index or from a bare file URI with the stored
 * speed, double taps and horizontal swipes that seek, the controller's play and pause, the end of
 * an item, and a file the player cannot read. Touches go to playerView with explicit times, so the
 * gesture timing is under the test's control, and await idles the main looper so the player's
 * clock moves.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer;

import static com.calrador.saxvideoplayer.saxfullscreenplayer.TestMedia.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.calrador.saxvideoplayer.saxfullscreenplayer.TestMedia;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import prefs.Preferences;
import store.HistoryStore;

/** The player screen's playback through the player layer on ExoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityVideoPlayer open(ArrayList<VideoModel> videos, int position) {
        // setup runs create, start, postCreate, resume and visible with no pause first, so the
        // screen starts playing.
        return Robolectric.buildActivity(ActivityVideoPlayer.class, TestMedia.playerIntent(app, videos, position)).setup().get();
    }

    /** Opened paused, ready at 0. */
    private ActivityVideoPlayer openPaused() throws Exception {
        ActivityVideoPlayer screen = TestMedia.openPaused(TestMedia.playerIntent(app, TestMedia.items(app, 1), 0));
        // Waiting for READY at 0 gives the gestures a known starting position and a known 20 s
        // duration.
        assertTrue(await(() -> screen.player.getPlaybackState() == Player.STATE_READY, 10_000));
        return screen;
    }

    private static void touch(ActivityVideoPlayer screen, long time, int action, float x) {
        // y is fixed at 200, so only x decides where a touch lands. The event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 200, 0);
        screen.playerView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void opensTheItemAtPositionWithTheStoredSpeed() throws Exception {
        Preferences.getInstance(app).setSpeed(1.5f);
        ArrayList<VideoModel> videos = TestMedia.items(app, 2);
        ActivityVideoPlayer screen = open(videos, 1);

        assertTrue(await(screen.player::isPlaying, 10_000));
        // Index 1 is the second item, 21 s long, so a duration of 21000 shows that the right item
        // was loaded.
        assertEquals(21_000, screen.player.getDuration());
        assertSame(screen.player, screen.playerView.getPlayer());
        assertEquals("clip1.wav", screen.titleText.getText().toString());
        assertEquals(1.5f, screen.player.getPlaybackParameters().speed, 0f);

        // An Intent with only a data URI and no Bundle still opens, and the title comes from the
        // file name.
        Intent fileOnly = new Intent(app, ActivityVideoPlayer.class).setData(Uri.parse(videos.get(0).url));
        ActivityVideoPlayer opened = Robolectric.buildActivity(ActivityVideoPlayer.class, fileOnly).setup().get();
        assertEquals(videos.get(0).url, opened.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("clip0.wav", opened.titleText.getText().toString());
    }

    private static void doubleTap(ActivityVideoPlayer screen, float x) {
        // Two taps 100 ms apart make a double tap. The 1 s idle lets the main-looper work from the
        // gesture finish before the next gesture starts.
        long t = SystemClock.uptimeMillis();
        touch(screen, t, MotionEvent.ACTION_DOWN, x);
        touch(screen, t + 30, MotionEvent.ACTION_UP, x);
        touch(screen, t + 100, MotionEvent.ACTION_DOWN, x);
        touch(screen, t + 130, MotionEvent.ACTION_UP, x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void controllerButtonsAndDoubleTapsActOnThePlayer() throws Exception {
        ActivityVideoPlayer screen = openPaused();

        doubleTap(screen, 300);
        doubleTap(screen, 20);
        assertEquals(10_000, screen.player.getCurrentPosition()); // +15 s on the right, -5 s on the left

        screen.findViewById(R.id.exo_play).performClick();
        assertTrue(screen.player.getPlayWhenReady());
        screen.findViewById(R.id.exo_pause).performClick();
        assertFalse(screen.player.getPlayWhenReady());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void doubleTapLeftOfTheMiddleRewindsWhenOpenedInLandscape() throws Exception {
        ActivityVideoPlayer screen = openPaused();
        // In the 640 dp wide landscape screen, x 250 lies left of the middle, so the double tap
        // rewinds 5 s: from 10000 to 5000.
        screen.player.seekTo(10_000);
        doubleTap(screen, 250);
        assertEquals(5_000, screen.player.getCurrentPosition());
    }

    @Test
    public void horizontalSwipeSeeksFromWhereItStarted() throws Exception {
        ActivityVideoPlayer screen = openPaused();
        screen.player.seekTo(2_000);
        float width = screen.playerView.getWidth();
        long t = SystemClock.uptimeMillis();
        // The swipe seeks by the fraction of the width moved times the time left when the swipe
        // began. From 2 s with 18 s left, half the width gives 2 + 9 = 11 s, and the delta label
        // reads +9s.
        touch(screen, t, MotionEvent.ACTION_DOWN, 10);
        for (int i = 1; i <= 5; i++) touch(screen, t + 20 * i, MotionEvent.ACTION_MOVE, 10 + width * i / 10);

        assertEquals(11_000, screen.player.getCurrentPosition()); // half of the 18 s left
        assertEquals("+9s", screen.seekDeltaText.getText().toString());
        // The position label ends in a slash, so together with the duration label it reads
        // 00:11/00:20.
        assertEquals("00:11/", screen.positionText.getText().toString());
        assertEquals("00:20", screen.durationText.getText().toString());

        touch(screen, t + 200, MotionEvent.ACTION_UP, 10 + width / 2);
        // The new swipe is measured from the new start. From 11 s with 9 s left, the last move at
        // a quarter width gives 11 + 2.25 = 13.25 s. The earlier move at an eighth is replaced,
        // not added.
        touch(screen, t + 400, MotionEvent.ACTION_DOWN, 10);
        touch(screen, t + 420, MotionEvent.ACTION_MOVE, 10 + width / 8);
        touch(screen, t + 440, MotionEvent.ACTION_MOVE, 10 + width / 4);
        assertEquals(13_250, screen.player.getCurrentPosition()); // a quarter of the 9 s left
    }

    @Test
    public void theEndOfTheItemSavesProgressAndCloses() throws Exception {
        ActivityVideoPlayer screen = open(TestMedia.items(app, 1), 0);
        // Letting the 20 s item play out finishes the screen and leaves a saved position for its
        // id.
        assertTrue(await(screen::isFinishing, 20_000));
        assertTrue(new HistoryStore(app).isWatched("v0"));
    }

    @Test
    public void anUnreadableFileSaysNotSupportedAndCloses() throws Exception {
        // A file of 4096 zero bytes that the player cannot read as media.
        File bad = new File(app.getCacheDir(), "bad.mp4");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write(new byte[4096]);
        }
        ArrayList<VideoModel> videos = new ArrayList<>();
        videos.add(TestMedia.item(bad, "bad"));
        ActivityVideoPlayer screen = open(videos, 0);

        assertTrue(await(screen::isFinishing, 10_000));
        // The read failure shows this toast and closes the screen.
        assertEquals("Video not supported", ShadowToast.getTextOfLatestToast());
    }
}
