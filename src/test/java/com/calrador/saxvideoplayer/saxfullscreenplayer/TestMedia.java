package com.calrador.saxvideoplayer.saxfullscreenplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.ActivityVideoPlayer;
import com.google.android.exoplayer2.ExoPlayer;

import model.VideoModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Media files, the player screen's Intent and waiting, for the tests. */
public final class TestMedia {

    /** Idles the main looper (fake clock +10 ms) until cond holds; real sleeps let ExoPlayer's thread run. */
    public static boolean await(BooleanSupplier cond, long realMs) throws InterruptedException {
        long end = System.currentTimeMillis() + realMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return true;
            Thread.sleep(2);
        }
        return cond.getAsBoolean();
    }

    /**
     * A-law mono WAV, 8 kHz, `seconds` long. ExoPlayer reads and times it, but Robolectric has no
     * decoder for it, so it plays on the player's clock, which moves only while a test idles the main
     * looper (PCM would be played out at once by Robolectric's AudioTrack).
     */
    public static File wav(File f, int seconds) throws Exception {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 6).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0xD5); // A-law silence
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        return f;
    }

    public static VideoModel item(File f, String id) {
        VideoModel v = new VideoModel();
        v.id = id;
        v.title = f.getName();
        v.url = Uri.fromFile(f).toString();
        v.category = "test";
        v.message = "Resume " + f.getName() + "?";
        return v;
    }

    /** The Intent the player screen is started with: "position" and the Bundle of "videos". */
    public static Intent playerIntent(Context context, ArrayList<VideoModel> videos, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("videos", videos);
        return new Intent(context, ActivityVideoPlayer.class).putExtra("position", position).putExtra("Bundle", bundle);
    }

    /** Opens the player screen paused at 0 (the clock moves a little while the screen starts). */
    public static ActivityVideoPlayer openPaused(Intent intent) {
        return pausedController(intent).get();
    }

    /** As openPaused, keeping the controller (for configuration changes). */
    public static ActivityController<ActivityVideoPlayer> pausedController(Intent intent) {
        ActivityController<ActivityVideoPlayer> controller = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).create();
        controller.get().player.setPlayWhenReady(false);
        controller.get().player.seekTo(0);
        return controller.start().postCreate(null).resume().visible();
    }

    /** True once the player's playback thread has ended, as release ends it. */
    public static boolean released(ExoPlayer player) throws InterruptedException {
        Thread thread = player.getPlaybackLooper().getThread();
        return await(() -> !thread.isAlive(), 5_000);
    }

    /** `count` WAV items of 20 s, 21 s, 22 s ... in the cache dir, ids "v0", "v1" ... */
    public static ArrayList<VideoModel> items(Context context, int count) throws Exception {
        ArrayList<VideoModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(item(wav(new File(context.getCacheDir(), "clip" + i + ".wav"), 20 + i), "v" + i));
        }
        return list;
    }
}
