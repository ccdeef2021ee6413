package handlers;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** Periodic save: stores the position of the current item, on the UI thread. */
public class TimerTask extends java.util.TimerTask {

    public ActivityVideoPlayer activity;

    public TimerTask(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(this::saveProgress);
    }

    public void saveProgress() {
        activity.historyStore.saveProgress(activity.videoList.get(activity.currentIndex).id, String.valueOf(activity.player.getCurrentPosition()));
    }
}
