/*
 * Tests of VPNService. Its notification text follows StateManager state and published byte counts.
 * Its traffic listener is added on start and removed on destroy. Its polling thread is replaced on
 * each start command and ended on destroy. StateManager's static history and listeners are cleared
 * before and after each test, under the class lock.
 */
package master.ds.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import dev.master.superudp.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import util.Strings;
import util.StringUtils;

import vpnstate.ConnectionState;
import vpnstate.StateManager;

@RunWith(RobolectricTestRunner.class)
public class VPNServiceTest {

    @Before
    @After
    public void reset() {
        synchronized (StateManager.class) {
            StateManager.history.clear();
            StateManager.listeners.clear();
        }
    }

    @Test
    public void notificationFollowsStateAndBytes() {
        // startCommand(0, 1) passes no flags and start id 1. The state notification is posted
        // under the hash of NOTIFICATION_CHANNEL_ID.
        ServiceController<VPNService> controller = Robolectric.buildService(VPNService.class, new Intent()).create().startCommand(0, 1);
        VPNService service = controller.get();
        ShadowNotificationManager manager = shadowOf(service.notificationManager);
        int id = VPNService.NOTIFICATION_CHANNEL_ID.hashCode();
        assertEquals(service.getString(R.string.connected), text(manager.getNotification(id)));

        StateManager.setState("", "", R.string.connecting, ConnectionState.CONNECTING);
        // While connecting, published stats leave the state text unchanged.
        StateManager.publishStats(2048, 1024);
        assertEquals(service.getString(R.string.connecting), text(manager.getNotification(id)));

        StateManager.setState("", "", R.string.connected, ConnectionState.CONNECTED);
        StateManager.publishStats(4096, 3072);
        // Once connected, stats produce a byte-count text under a second id. The format's first
        // argument is formatBytes(3072), the second value passed to publishStats.
        String bytes = String.format(Strings.reveal("", ""), StringUtils.formatBytes(3072), StringUtils.formatBytes(4096));
        assertEquals(bytes, text(manager.getNotification(Strings.reveal("", "").hashCode())));

        assertTrue(StateManager.listeners.contains(service.trafficListener));
        // Destroy removes the listener and cancels every notification, so the shadow manager ends
        // up empty.
        controller.destroy();
        assertFalse(StateManager.listeners.contains(service.trafficListener));
        assertEquals(0, manager.size());
    }

    @Test
    public void pollThreadEndsOnRestartAndDestroy() throws Exception {
        ServiceController<VPNService> controller = Robolectric.buildService(VPNService.class, new Intent()).create().startCommand(0, 1);
        Thread first = controller.get().pollThread;
        // A second start command ends the first polling thread; the join is bounded to five
        // seconds.
        controller.startCommand(0, 2);
        first.join(5000);
        assertFalse(first.isAlive());
        Thread second = controller.get().pollThread;
        controller.destroy();
        second.join(5000);
        assertFalse(second.isAlive());
    }

    /**
     * String.valueOf turns a missing text into "null" instead of throwing.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
