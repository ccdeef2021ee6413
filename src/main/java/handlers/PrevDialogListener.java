package handlers;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;

/**
 * Answer to the resume question after previous: the same choice as after next, "Resume" plays
 * the item from its saved position, the other choice from the start.
 */
public class PrevDialogListener extends NextDialogListener {

    public PrevDialogListener(ActivityVideoPlayer activity) {
        super(activity);
    }
}
