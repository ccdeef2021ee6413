package compat;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.Builder with the template that the music service fills in place
 * (icon, when, defaults, flags, contentView) and public priority and category; build() hands
 * them to the library builder.
 */
public class NotificationBuilder extends NotificationCompat.Builder {

    public Notification notification = new Notification();
    public int priority = NotificationCompat.PRIORITY_DEFAULT;
    public String category;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    @Override
    public Notification build() {
        setSmallIcon(notification.icon);
        setWhen(notification.when);
        setDefaults(notification.defaults);
        setContent(notification.contentView);
        setPriority(priority);
        setCategory(category);
        Notification built = super.build();
        built.flags |= notification.flags;
        return built;
    }
}
