/*
 * Opens the player screen under Robolectric on the files named by the media system property, each
 * as one list item whose id is the file's name. A listener is attached after create but before the
 * screen is started, so it catches the first switch into playing and records the duration at that
 * moment. The test then waits up to 20 s of real time and prints the title, the state and that
 * duration.
 */
package com.calrador.saxvideoplayer.saxfullscreenplayer;

import android.content.Intent;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.util.ArrayList;

import model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of the README's start command (not part of `mvn test`): opens the player screen
 * on the media files given as -Dmedia=a.wav,b.mp4, as a caller would, and prints what it shows
 * once the player plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHost {

    @Test
    public void start() throws Exception {
        ArrayList<VideoModel> videos = new ArrayList<>();
        // With no property set, the empty default splits into one empty path, which
        // getAbsoluteFile resolves to the working directory.
        for (String path : System.getProperty("media", "").split(",")) {
            File file = new File(path).getAbsoluteFile();
            videos.add(TestMedia.item(file, file.getName()));
        }
        Intent intent = TestMedia.playerIntent(RuntimeEnvironment.getApplication(), videos, 0);

        ActivityController<ActivityVideoPlayer> controller = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).create();
        ActivityVideoPlayer screen = controller.get();
        // A one-element array lets the anonymous listener write a value that the test method
        // reads; TIME_UNSET means playing has not been seen yet.
        long[] durationWhenPlaying = {C.TIME_UNSET};
        screen.player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) durationWhenPlaying[0] = screen.player.getDuration();
            }
        });
        // The listener is already in place here, before start, postCreate, resume and visible run.
        controller.start().postCreate(null).resume().visible();
        // This is false if playing was never reached within 20 s. The state line then prints the
        // raw playback state number instead.
        boolean playing = TestMedia.await(() -> durationWhenPlaying[0] != C.TIME_UNSET, 20_000);

        System.out.println("title: " + screen.titleText.getText());
        System.out.println("state: " + (playing ? "ready, playing" : "not playing, state " + screen.player.getPlaybackState()));
        System.out.println("duration: " + durationWhenPlaying[0] + " ms");
    }
}
