/*
 * Counts down the sleep timer on the player activity. Each tick makes the countdown text visible
 * and shows the remaining milliseconds as formatted by the activity. On finish it calls the
 * activity's onPlaybackStopped().
 */
package handlers;

import android.os.CountDownTimer;
import android.view.View;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** Sleep timer: shows the time left each tick; at the end stops playback everywhere. */
public class SleepCountDownTimer extends CountDownTimer {

    public ActivityVideoPlayer activity;

    public SleepCountDownTimer(ActivityVideoPlayer activity, long millis, long interval) {
        super(millis, interval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.timerCountdownText.setVisibility(View.VISIBLE);
        activity.timerCountdownText.setText(activity.formatTime(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        activity.onPlaybackStopped();
    }
}
