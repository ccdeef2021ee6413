package handlers;

import android.view.View;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/** Plays the playlist item tapped, from its start, and hides the list. */
public class PlaylistItemListener {

    public ActivityVideoPlayer activity;

    public PlaylistItemListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    public void onItemClick(int position) {
        activity.currentIndex = position;
        activity.resumePosition = 0;
        activity.switchVideo();
        activity.playlistRecycler.setVisibility(View.GONE);
    }
}
