/*
 * Handles drags and taps on the floating video window. ACTION_DOWN records the window's position
 * and the finger's raw screen point, and ACTION_MOVE moves the window by the finger's offset from
 * that point. ACTION_UP treats any movement within the touch slop as a tap that toggles the
 * controls.
 */
package overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;

/**
 * Touches on the floating window: a drag moves the window, a tap shows the controls (hidden
 * again after HIDE_DELAY ms) or hides them when they are shown.
 */
public class TouchListener implements View.OnTouchListener {

    public static final long HIDE_DELAY = 3000;

    public BgService service;
    public int initialX, initialY;
    public float initialTouchX, initialTouchY;

    public TouchListener(BgService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View rootView = BgService.getRootView(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootView.getLayoutParams();
        // Computed before the switch, from the last down point. Only MOVE and UP use these values,
        // because DOWN replaces that point.
        int dx = (int) (event.getRawX() - initialTouchX);
        int dy = (int) (event.getRawY() - initialTouchY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves under the finger. For
                // example, a down at (100, 400) with the window at (20, 50), followed by a move to
                // (130, 380), places the window at (50, 30).
                params.x = initialX + dx;
                params.y = initialY + dy;
                BgService.getWindowManager(service).updateViewLayout(rootView, params);
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Both axes must stay under the slop, so a drag that ends away from its start
                // leaves the controls alone.
                if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    if (!service.controlsVisible) {
                        BgService.showControlsOf(service);
                        BgService.getHandler(service).postDelayed(BgService.getHideControlsTask(service), HIDE_DELAY);
                    } else {
                        BgService.hideControlsOf(service);
                    }
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, are not consumed.
        return false;
    }
}
