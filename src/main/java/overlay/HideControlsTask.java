package overlay;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;

/** Hides the floating window's controls; posted after they are shown by a tap. */
public class HideControlsTask implements Runnable {

    public BgService service;

    public HideControlsTask(BgService service) {
        this.service = service;
    }

    @Override
    public void run() {
        BgService.hideControlsOf(service);
    }
}
