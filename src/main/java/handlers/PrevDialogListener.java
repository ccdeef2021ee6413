package handlers;

import android.content.DialogInterface;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/**
 * Answer to the resume question after previous: "Resume" plays the item from its saved position,
 * the other choice from the start.
 */
public class PrevDialogListener implements DialogInterface.OnClickListener {

    public ActivityVideoPlayer activity;

    public PrevDialogListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.resumePosition = activity.historyStore.getProgress(activity.videoList.get(activity.currentIndex).id);
        } else {
            activity.resumePosition = 0;
        }
        activity.switchVideo();
    }
}
