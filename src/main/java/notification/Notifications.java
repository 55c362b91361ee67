/*
 * Posts a notification with the launcher icon through the static context that NotificationChannels
 * sets. A later call with the same id replaces it, and the channel applies only on Android 8.0 and
 * later.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import dev.master.superudp.vpn.R;

public class Notifications {
    public static Context context;

    public static void show(String title, String text, int id, String channel) {
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channel);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
