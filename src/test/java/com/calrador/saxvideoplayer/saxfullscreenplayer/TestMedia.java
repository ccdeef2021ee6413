package com.calrador.saxvideoplayer.saxfullscreenplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import model.VideoModel;

/** Media files and waiting for the tests: WAV files that ExoPlayer plays under Robolectric. */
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

    /** 16-bit mono PCM WAV, 8 kHz, `seconds` long. */
    public static File wav(File f, int seconds) throws Exception {
        int rate = 8000, n = rate * seconds, data = n * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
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

    /** `count` WAV items of 20 s, 21 s, 22 s ... in the cache dir, ids "v0", "v1" ... */
    public static ArrayList<VideoModel> items(Context context, int count) throws Exception {
        ArrayList<VideoModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(item(wav(new File(context.getCacheDir(), "clip" + i + ".wav"), 20 + i), "v" + i));
        }
        return list;
    }
}
