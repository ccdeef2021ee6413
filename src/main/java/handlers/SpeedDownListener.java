/*
 * Passes a tap on the speed-down button to the activity's decreaseSpeed(), along with the
 * activity's current speedPercent and the tapped view.
 */
package handlers;

import android.view.View;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** The "-" button of the speed dialog. */
public class SpeedDownListener implements View.OnClickListener {

    public ActivityVideoPlayer activity;

    public SpeedDownListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.decreaseSpeed(activity.speedPercent, v);
    }
}
