/*
 * Passes a tap on the speed-up button to the activity's increaseSpeed(), along with the activity's
 * current speedPercent and the tapped view.
 */
package handlers;

import android.view.View;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** The "+" button of the speed dialog. */
public class SpeedUpListener implements View.OnClickListener {

    public ActivityVideoPlayer activity;

    public SpeedUpListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.increaseSpeed(activity.speedPercent, v);
    }
}
