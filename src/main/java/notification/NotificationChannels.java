/*
 * androidx.startup initializer that stores the application context for Notifications. On Android
 * 8.0 and later it also registers the default channel under the app's name with default
 * importance. Notifications.show relies on that context, so this must run before any notification
 * is shown; it depends on no other initializer.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.startup.Initializer;

import dev.master.superudp.vpn.R;

import java.util.Collections;
import java.util.List;

import util.Strings;

public class NotificationChannels implements Initializer<Context> {
    public static final String DEFAULT_CHANNEL = Strings.decode("", "");

    @Override
    public Context create(Context context) {
        Notifications.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return Notifications.context;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
