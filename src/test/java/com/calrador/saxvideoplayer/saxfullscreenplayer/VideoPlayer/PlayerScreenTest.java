/*
 * Exercises ActivityVideoPlayer's controls one at a time, mostly on a screen opened paused at 0 so
 * that playback does not move under the assertions. Vertical swipes are fed straight to the player
 * view's touch listener. Alert buttons, popups, toasts and the started services and activities are
 * reached through Robolectric's shadows. What the screen stores is read back from Preferences,
 * HistoryStore and the "cache" preferences. The audio manager and the media stream are shared by
 * the volume and mute tests.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.calrador.saxvideoplayer.saxfullscreenplayer.TestMedia;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;

import equalizer.EqualizerDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import prefs.Preferences;
import store.HistoryStore;

/** The player screen's controls, each from its view, on the screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final int stream = AudioManager.STREAM_MUSIC;

    /** Equalizer with a level range (-1500..1500 mB), which Robolectric's lacks. */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        /**
         * The request's first int is the parameter id. Id 1 is answered with the level range as
         * two native-order shorts, minimum then maximum; id 2 gets two zero bytes; any other id
         * goes to Robolectric's default.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            int id = AudioEffect.byteArrayToInt(param.array());
            // flip sets the limit to the four bytes written and the position back to 0, so the
            // reader sees them from the start.
            if (id == 1) return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).flip());
            return id == 2 ? Optional.of(ByteBuffer.wrap(new byte[2])) : super.getDefaultParameter(param);
        }
    }

    /** Opens the screen paused at 0. */
    private ActivityVideoPlayer open(int count, int position) throws Exception {
        return TestMedia.openPaused(TestMedia.playerIntent(app, TestMedia.items(app, count), position));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Vertical swipe between fractions of the video's height, then finger up. */
    private static void swipe(ActivityVideoPlayer a, boolean right, float from, float to) {
        // Calling the listener itself bypasses view dispatch. x is 10 px from the right edge for
        // volume or from the left edge for brightness. The four y values are start, midpoint, end,
        // and end again for the up event, each a fraction of the view's height, with the events 20
        // ms apart.
        View.OnTouchListener touch = shadowOf(a.playerView).getOnTouchListener();
        float x = right ? a.screenWidth - 10 : 10, h = a.playerView.getHeight();
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {ACTION_DOWN, ACTION_MOVE, ACTION_MOVE, ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) touch.onTouch(a.playerView, MotionEvent.obtain(t, t + 20 * i, actions[i], x, ys[i] * h, 0));
    }

    /** Presses a button of the latest alert; runs the main looper until it acts, then pauses. */
    private static void answer(ActivityVideoPlayer a, int which) {
        // The click may only post work, so the loop runs main-looper tasks one at a time until the
        // screen swaps its player or the dialog closes. The new player is then paused so it stays
        // where the answer put it.
        var d = ShadowAlertDialog.getLatestAlertDialog();
        var old = a.player;
        d.getButton(which).performClick();
        while (a.player == old && d.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();
        a.player.setPlayWhenReady(false);
    }

    private void menuItem(ActivityVideoPlayer a, int index) {
        // The menu is a popup window holding a ListView, and the click picks a row by index.
        a.menuButton.performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, index, 0);
    }

    @Test
    public void swipesSetVolumeAndBrightnessWithinBounds() throws Exception {
        var a = open(1, 0);
        int max = audio.getStreamMaxVolume(stream);
        // From 0, a swipe up over half the height (0.7 to 0.2) sets about half the maximum, with
        // one step of slack: a maximum of 15 gives 7 or 8.
        audio.setStreamVolume(stream, 0, 0);
        swipe(a, true, 0.7f, 0.2f);
        int volume = audio.getStreamVolume(stream);
        assertEquals(max / 2, volume, 1);
        // The label is volume * 100 / max in integer division, so 7 of 15 reads 46%.
        assertEquals(volume * 100 / max + "%", text(a.volumeText));
        // The new volume is stored in Preferences, and the volume panel is gone once the finger
        // lifts.
        assertEquals(volume, Preferences.getInstance(app).getSavedVolume());
        assertEquals(View.GONE, a.volumeLayout.getVisibility());
        // A swipe down over twice the height stops at 0, shown as "off". A swipe up over twice the
        // height stops at the maximum, shown as 100%.
        swipe(a, true, 0, 2);
        assertEquals("off", text(a.volumeText));

        swipe(a, true, 1, -1);
        assertEquals("100%", text(a.volumeText));
        // Brightness on the left side stops at 100% at the top and at 1%, not 0, at the bottom.
        swipe(a, false, 1, -1);
        assertEquals("100%", text(a.brightnessText));
        swipe(a, false, 0, 2);
        assertEquals("1%", text(a.brightnessText));
        assertEquals(View.GONE, a.brightnessLayout.getVisibility());
        // A newly opened screen starts at brightness 0.01, so the last swipe's value was kept.
        assertEquals(0.01f, open(1, 0).getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void nextAndPreviousAskOnlyForWatchedItems() throws Exception {
        // Only v0 has a saved position, 7000 ms, so only v0 counts as watched when the test
        // starts.
        new HistoryStore(app).saveProgress("v0", "7000");
        var a = open(3, 1);
        var first = a.player;
        // Previous from index 1 goes to v0 and asks with that item's message. Yes resumes at 7000
        // on a new player after the old one has been released.
        a.prevButton.performClick();
        assertEquals("Resume clip0.wav?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestMedia.released(first));
        assertEquals(0, a.currentIndex);
        assertEquals(7000, a.player.getCurrentPosition());

        a.nextButton.performClick();
        // Answering No starts the next item from 0.
        answer(a, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, a.player.getCurrentPosition());

        // v2 has no saved position, so Next moves to it without a new alert: the latest alert is
        // still the same object.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        a.nextButton.performClick();
        a.player.setPlayWhenReady(false);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("clip2.wav", text(a.titleText));
        assertFalse(a.isFinishing());
        // Next on the last item closes the screen.
        a.nextButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockHidesPanelsAndIgnoresBack() throws Exception {
        var a = open(1, 0);
        View panel = a.findViewById(R.id.controlPanel);
        // Lock hides the control panel and shows the unlock button, and back is ignored while
        // locked. Unlocking reverses both.
        a.lockButton.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, a.unlockButton.getVisibility());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.unlockButton.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, a.unlockButton.getVisibility());
    }

    @Test
    public void resizeCyclesAndRotateAsksOtherOrientation() throws Exception {
        var a = open(1, 0);
        int[] modes = {3, 4, 0};
        int[] icons = {R.drawable.ic_resize_fixed_width, R.drawable.ic_resize_2, R.drawable.ic_resize};
        // Three clicks cycle the resize mode through 3, 4 and back to 0, with the icon changing on
        // each click.
        for (int i = 0; i < 3; i++) {
            a.resizeButton.performClick();
            assertEquals(modes[i], a.playerView.getResizeMode());
            assertEquals(icons[i], shadowOf(a.resizeButton.getDrawable()).getCreatedFromResId());
        }
        a.rotateButton.performClick();
        // Rotate from the default portrait asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void panelButtonsStayOnScreenAfterRotating() throws Exception {
        // The controller is kept so the configuration change goes through the same screen. The
        // qualifiers then switch to 640 x 360 landscape, and idle lets the new layout run.
        var c = TestMedia.pausedController(TestMedia.playerIntent(app, TestMedia.items(app, 1), 0));
        var a = c.get();
        a.rotateButton.performClick();
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        c.configurationChange();
        idle(Duration.ZERO);
        int width = a.getWindow().getDecorView().getWidth();
        assertEquals(640, width);
        for (View v : List.of(a.backButton, a.speedText, a.equalizerButton, a.muteButton, a.videoBackgroundButton,
                a.musicBackgroundButton, a.playlistButton, a.menuButton, a.resizeButton, a.prevButton, a.rewindButton,
                a.findViewById(R.id.exo_play), a.forwardButton, a.nextButton, a.repeatButton, a.rotateButton)) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            String name = a.getResources().getResourceEntryName(v.getId());
            // Each panel button must be shown and lie wholly within 0..width. The failure message
            // names the view and its x.
            assertTrue(name + " at " + at[0], v.isShown() && at[0] >= 0 && at[0] + v.getWidth() <= width);
        }
    }

    @Test
    public void speedStepsWithinBounds() throws Exception {
        var a = open(1, 0);
        a.speedText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View up = dialog.findViewById(R.id.increseSpeed), down = dialog.findViewById(R.id.decreseSpeed);
        TextView value = dialog.findViewById(R.id.textSpeed);
        // From 100, one step up reads 110 and two steps down read 95. The screen's label shows
        // that as the factor 0.95X.
        up.performClick();
        assertEquals("110", text(value));
        down.performClick();
        down.performClick();
        assertEquals("95", text(value));
        assertEquals("0.95X", text(a.speedText));
        // At 400, a step up stays at 400. At 25, a step down stays at 25, and 0.25 is applied to
        // the player and stored.
        a.speedPercent.set(400);
        up.performClick();
        assertEquals("400", text(value));
        a.speedPercent.set(25);
        down.performClick();
        assertEquals(0.25f, a.player.getPlaybackParameters().speed, 0.001f);
        assertEquals(0.25f, Preferences.getInstance(app).getSpeed(), 0.001f);
    }

    @Test
    public void repeatDisablesNextAndPrevious() throws Exception {
        var a = open(2, 0);
        // Repeat sets Player.REPEAT_MODE_ONE (1) on the player and stores the setting.
        a.repeatButton.performClick();
        assertEquals(1, a.player.getRepeatMode());
        assertTrue(Preferences.getInstance(app).isRepeatOn(app));
        long t = SystemClock.uptimeMillis();
        // A real down and up is used rather than performClick, which would call the listener even
        // on an unclickable view. The index staying at 0 shows that Next did nothing while repeat
        // was on.
        a.nextButton.dispatchTouchEvent(MotionEvent.obtain(t, t, ACTION_DOWN, 5, 5, 0));
        a.nextButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, ACTION_UP, 5, 5, 0));
        idle(Duration.ofMillis(100));
        assertEquals(0, a.currentIndex);
        a.repeatButton.performClick();
        assertEquals(0, a.player.getRepeatMode());
        assertFalse(Preferences.getInstance(app).isRepeatOn(app));
        // Turning repeat off makes Next and Previous clickable again.
        assertTrue(a.nextButton.isClickable() && a.prevButton.isClickable());
    }

    @Test
    @Config(shadows = RangedEqualizer.class)
    public void equalizerSlidersSetBandsOfTheSession() throws Exception {
        var a = open(1, 0);
        a.equalizerButton.performClick();
        // idle lets the fragment transaction run, so the dialog is attached and shown.
        idle(Duration.ZERO);
        EqualizerDialog eq = (EqualizerDialog) a.getSupportFragmentManager().findFragmentByTag("eq");
        assertTrue(eq.getDialog().isShowing());
        ViewGroup layout = (ViewGroup) eq.getView();
        int bands = eq.equalizer.getNumberOfBands();
        // The layout has one child plus two per band. The child at 2 * bands is the last band's
        // slider, and its maximum maps to the top of the range, 1500.
        assertEquals(1 + 2 * bands, layout.getChildCount());
        SeekBar last = (SeekBar) layout.getChildAt(2 * bands);
        last.setProgress(last.getMax());
        assertEquals(1500, eq.equalizer.getBandLevel((short) (bands - 1)));

        // With audio session 0 the button shows a toast instead of opening the equalizer.
        a.player.audioSessionId = 0;
        a.equalizerButton.performClick();
        assertEquals("No Sound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteRestoresStoredVolume() throws Exception {
        var a = open(1, 0);
        audio.setStreamVolume(stream, 5, 0);
        // 9 is stored directly in the preferences file while the stream is at 5. Unmuting restores
        // the stored 9, not the 5 it had before muting.
        app.getSharedPreferences(Preferences.prefsName, 0).edit().putInt(Preferences.getInstance(app).volumeKey, 9).commit();
        a.muteButton.performClick();
        assertEquals(0, audio.getStreamVolume(stream));
        a.muteButton.performClick();
        assertEquals(9, audio.getStreamVolume(stream));
    }

    @Test
    public void playlistMarksCurrentAndPlaysTapped() throws Exception {
        var a = open(2, 0);
        a.playlistButton.performClick();
        assertEquals(View.VISIBLE, a.playlistRecycler.getVisibility());
        // idle lets the RecyclerView lay out its rows.
        idle(Duration.ofMillis(100));
        TextView first = (TextView) a.playlistRecycler.getChildAt(0), second = (TextView) a.playlistRecycler.getChildAt(1);
        assertEquals("clip0.wav", text(first));
        // The current item's row uses the videoTimerUi color and the other rows white.
        assertEquals(app.getColor(R.color.videoTimerUi), first.getCurrentTextColor());
        assertEquals(app.getColor(R.color.white), second.getCurrentTextColor());
        // Tapping a row switches to that item and hides the list.
        second.performClick();
        assertEquals(1, a.currentIndex);
        assertEquals(View.GONE, a.playlistRecycler.getVisibility());
    }

    @Test
    public void menuShowsTimerPanelAndTogglesTouchLock() throws Exception {
        var a = open(1, 0);
        // Menu item 0 shows the timer panel and item 1 toggles the touch lock. While it is locked,
        // a full swipe up leaves the volume at 5.
        menuItem(a, 0);
        assertEquals(View.VISIBLE, a.timerPanel.getVisibility());
        menuItem(a, 1);
        assertEquals(View.VISIBLE, a.touchLockIcon.getVisibility());
        audio.setStreamVolume(stream, 5, 0);
        swipe(a, true, 1, -1);
        assertEquals(5, audio.getStreamVolume(stream));
        menuItem(a, 1);
        assertEquals(View.GONE, a.touchLockIcon.getVisibility());
    }

    @Test
    public void sleepTimerCountsDownAndStopsEverything() throws Exception {
        var a = open(1, 0);
        a.timer15Text.performClick();
        // Two seconds into the 15-minute timer, the countdown reads 14:5x.
        idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, a.timerCountdownText.getVisibility());
        assertTrue(text(a.timerCountdownText).startsWith("14:5"));
        // Off cancels the timer, so 16 minutes pass without the screen closing.
        a.timerOffText.performClick();
        idle(Duration.ofMinutes(16));
        assertFalse(a.isFinishing());

        var bg = new ActivityManager.RunningServiceInfo();
        var music = new ActivityManager.RunningServiceInfo();
        bg.service = new ComponentName(app, BgService.class);
        music.service = new ComponentName(app, VideoMusicPlayInBg.class);
        // Both services are reported as running, so when the 30-minute timer fires it sends
        // STOP_FOREGROUND first to BgService and then to the music service, and it closes the
        // screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(bg, music));
        a.timer30Text.performClick();
        idle(Duration.ofMinutes(31));
        assertTrue(a.isFinishing());
        for (var info : List.of(bg, music)) {
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(info.service, stop.getComponent());
            assertEquals("STOP_FOREGROUND", stop.getAction());
        }
    }

    @Test
    public void backgroundNeedsOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        var a = open(2, 1);
        // With overlay permission, video background starts BgService with the current item (index
        // 1, v1) and a position, and closes the screen.
        a.videoBackgroundButton.performClick();
        Intent video = shadowOf(app).getNextStartedService();
        assertEquals(BgService.class.getName(), video.getComponent().getClassName());
        assertEquals("v1", ((VideoModel) video.getBundleExtra("Bundle").getSerializable("videoModel")).id);
        assertTrue(video.hasExtra("currentPosition") && a.isFinishing());

        a = open(2, 1);
        // Music background sends the whole list, the index and the position with START_FOREGROUND,
        // and closes the screen.
        a.musicBackgroundButton.performClick();
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals("START_FOREGROUND", music.getAction());
        assertEquals(2, ((List<?>) music.getBundleExtra("Bundle").getSerializable("videoList")).size());
        assertTrue(music.getIntExtra("videoPosition", 0) == 1 && music.hasExtra("currentPosition") && a.isFinishing());

        ShadowSettings.setCanDrawOverlays(false);
        a = open(1, 0);
        // Without the permission, the screen opens the overlay settings. A result of 0 coming back
        // brings up an alert, and Yes opens the settings again.
        a.videoBackgroundButton.performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(a).receiveResult(ask, 0, null);
        answer(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void backAndPeriodicSaveStorePosition() throws Exception {
        var a = open(2, 1);
        // Opening the screen records the item in the "cache" preferences under "id".
        assertEquals("v1", app.getSharedPreferences("cache", 0).getString("id", null));
        a.player.seekTo(3000);
        // One run of TimerTask stands for one periodic save and stores 3000 for v1.
        new handlers.TimerTask(a).run();
        assertEquals(3000, new HistoryStore(app).getProgress("v1"));
        a.player.seekTo(4000);
        // Back saves the current 4000 before finishing.
        a.onBackPressed();
        assertEquals(4000, new HistoryStore(app).getProgress("v1"));
        assertTrue(a.isFinishing());
    }
}
