/*
 * Tests of app startup through the initializer content provider and through metadata discovery.
 * The provider path must create the default notification channel and hand the application to
 * Notifications. Discovery must reject initializers that depend on each other. First and Second
 * form a two-class dependency loop used only by the cycle test.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import dev.master.superudp.vpn.R;

import java.util.Collections;
import java.util.List;

import notification.NotificationChannels;
import notification.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /**
     * An initializer whose only dependency is Second. Second inherits create and names First back,
     * closing the loop.
     */
    public static class First implements Initializer<Object> {
        public Object create(Context context) {
            return null;
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Second.class);
        }
    }

    public static class Second extends First {
        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(First.class);
        }
    }

    @Test
    public void providerRunsInitializer() {
        // Robolectric keeps statics between tests and does not install manifest providers itself
        AppInitializer.instance = null;
        // Creating the provider runs its onCreate, which runs the initializers against the
        // application.
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(NotificationChannels.DEFAULT_CHANNEL));
        assertSame(app, Notifications.context);
        // The app name resource doubles as the notification id, so the shadow can look the
        // notification up by that id and check its channel.
        Notifications.show("", "", R.string.app_name, NotificationChannels.DEFAULT_CHANNEL);
        assertEquals(NotificationChannels.DEFAULT_CHANNEL, shadowOf(manager).getNotification(R.string.app_name).getChannelId());
    }

    @Test
    public void dependencyCycleFails() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metadata = new Bundle();
        // Metadata maps an initializer's class name to the androidx_startup string, which is how
        // discovery picks out an entry to run.
        metadata.putString(First.class.getName(), app.getString(R.string.androidx_startup));
        try {
            new AppInitializer(app).discoverInitializers(metadata);
            fail();
        } catch (StartupException e) {
            // The cycle error may be wrapped in several StartupExceptions. Walking to the
            // innermost cause reaches the IllegalStateException itself.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals(IllegalStateException.class, cause.getClass());
            assertTrue(cause.getMessage().contains("Cycle detected"));
        }
    }
}
