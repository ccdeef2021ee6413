/*
 * Handles the popup menu's items for the player screen. The sleep-timer item reveals the
 * activity's timer panel, and the touch-lock item calls the activity's onLockToggled().
 */
package handlers;

import android.view.MenuItem;
import android.view.View;

import com.calrador.saxvideoplayer.saxfullscreenplayer.R;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** Items of the player's popup menu: the sleep timer shows its panel, touch lock toggles. */
public class MenuItemListener implements MenuItem.OnMenuItemClickListener {

    public ActivityVideoPlayer activity;

    public MenuItemListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sleepTimer:
                activity.timerPanel.setVisibility(View.VISIBLE);
                return true;
            case R.id.touchLock:
                activity.onLockToggled();
                return true;
        }
        // Any other item returns false, so the click is not marked as consumed.
        return false;
    }
}
