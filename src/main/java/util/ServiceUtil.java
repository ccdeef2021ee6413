package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.MusicPlayService.VideoMusicPlayInBg;
import com.calrador.saxvideoplayer.saxfullscreenplayer.VideoPlayer.VideoBackService.BgService;

/** Running background services of the app, and stopping them all. */
public class ServiceUtil {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends STOP_FOREGROUND to the video and the music service that are running and closes the
     * player screen (VideoMusicPlayInBg.activity).
     */
    public static void stopAll() {
        Activity activity = VideoMusicPlayInBg.activity;

        if (isServiceRunning(activity, BgService.class)) {
            activity.startService(new Intent(activity, BgService.class).setAction("STOP_FOREGROUND"));
        }

        if (isServiceRunning(activity, VideoMusicPlayInBg.class)) {
            activity.startService(new Intent(activity, VideoMusicPlayInBg.class).setAction("STOP_FOREGROUND"));
        }

        activity.finish();
    }
}
