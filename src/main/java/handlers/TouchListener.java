package handlers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

import prefs.Preferences;

/**
 * Touches on the video: ignored while touch lock is on; otherwise fed to the gesture detector,
 * and the gesture read-outs are reset when the finger goes up.
 */
public class TouchListener implements View.OnTouchListener {

    public ActivityVideoPlayer activity;
    public GestureDetector gestureDetector;

    public TouchListener(ActivityVideoPlayer activity, GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (Preferences.getInstance(activity).isLocked()) {
            return true;
        }

        gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.resetGesture();
        }

        return true;
    }
}
