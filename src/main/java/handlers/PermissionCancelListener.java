/*
 * Closes the overlay-permission dialog when its cancel button is pressed. Using cancel() rather
 * than dismiss() also fires any cancel listener set on that dialog.
 */
package handlers;

import android.content.DialogInterface;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** "Cancel" of the overlay permission dialog. */
public class PermissionCancelListener implements DialogInterface.OnClickListener {

    public ActivityVideoPlayer activity;

    public PermissionCancelListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
