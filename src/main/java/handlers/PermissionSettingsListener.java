/*
 * Forwards the settings button of the overlay-permission dialog to the player activity, passing
 * the dialog and the pressed button's id on unchanged.
 */
package handlers;

import android.content.DialogInterface;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** "Go to settings" of the overlay permission dialog. */
public class PermissionSettingsListener implements DialogInterface.OnClickListener {

    public ActivityVideoPlayer activity;

    public PermissionSettingsListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openOverlaySettings(dialog, which);
    }
}
