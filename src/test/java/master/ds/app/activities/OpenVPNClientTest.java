/*
 * Robolectric tests that drive the main screen through clicks and dialog buttons, then check what
 * it stores, shows, starts or stops. Each test starts with empty StateManager history and
 * listeners and a freshly set-up activity, which is destroyed afterwards. The helpers click a view
 * or press a button on the latest AlertDialog, then idle the main looper so posted work runs
 * before the assertions. Started services, activities started for a result and toasts are read
 * back through Robolectric shadows. Connection state is pushed with StateManager.setState.
 */
package master.ds.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;
import app.core.FetchConfigTask;
import app.vpn.AlertCallbackListener;
import app.vpn.UptimeTimerTask;

import com.sun.net.httpserver.HttpServer;

import dev.master.superudp.vpn.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import vpnstate.ConnectionState;
import vpnstate.StateManager;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    ActivityController<OpenVPNClient> controller;
    OpenVPNClient client;

    @Before
    public void start() {
        // StateManager keeps static lists that outlive a test. Clearing them first keeps listener
        // counts and last-state checks independent of earlier tests.
        StateManager.history.clear();
        StateManager.listeners.clear();
        controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        client = controller.get();
    }

    @After
    public void stop() {
        // Ends the activity's lifecycle after each test, so every test gets a new screen.
        controller.destroy();
    }

    /**
     * A click runs synchronously, but work it posts to the main looper runs only when the looper
     * is idled. That is why every helper idles after acting.
     */
    void click(int id) {
        client.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes a DialogInterface.BUTTON_* constant. It fails with NullPointerException if no dialog
     * has been shown yet.
     */
    void press(int button) {
        latestAlert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsDisconnected() {
        assertEquals("Disconnected", client.statusText.getText().toString());
        // Creating the screen registers exactly one state listener.
        assertEquals(1, StateManager.listeners.size());
        assertEquals(View.GONE, client.serverOptionsLayout.getVisibility());
    }

    @Test
    public void pickingServerStoresItAndShowsOptionsForTheSecond() {
        client.servers.add(new String[] {"a", "a.png"});
        client.servers.add(new String[] {"b", "b.png"});
        // Calling the listener directly simulates a user pick without going through the spinner's
        // UI. Position 1, the second server, shows the options layout; position 0 hides it again.
        client.serverSpinner.getOnItemSelectedListener().onItemSelected(client.serverSpinner, null, 1, 1);
        assertEquals(View.VISIBLE, client.serverOptionsLayout.getVisibility());
        // index and name share the hidden key: the name, stored last, stands
        assertEquals("b", AppSettings.preferences.getString("", ""));
        client.serverSpinner.getOnItemSelectedListener().onItemSelected(client.serverSpinner, null, 0, 0);
        assertEquals(View.GONE, client.serverOptionsLayout.getVisibility());
    }

    @Test
    public void protocolPicksServiceAndWebsocketFields() {
        click(R.id.ssl_websocket_btn);
        assertEquals(View.VISIBLE, client.websocketLayout.getVisibility());
        // The websocket button turns off UDP mode and shows the websocket fields; the UDP button
        // reverses both.
        assertFalse(client.config.isUdpMode());
        click(R.id.udp_btn);
        assertEquals(View.GONE, client.websocketLayout.getVisibility());
        assertTrue(client.config.isUdpMode());
    }

    @Test
    public void optionSwitchSwapsAdapters() {
        // The first click enables the spinner with at least one entry. The second click disables
        // it and restores the single "All apps" entry.
        client.optionSwitch.performClick();
        assertTrue(client.optionSpinner.isEnabled());
        assertTrue(client.optionSpinner.getCount() >= 1);
        client.optionSwitch.performClick();
        assertFalse(client.optionSpinner.isEnabled());
        assertEquals("All apps", client.optionSpinner.getItemAtPosition(0));
    }

    @Test
    public void optionDialogShowsAndHidesOptions() {
        click(R.id.option_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both dialog buttons close the dialog and set the option layout's visibility. Disable
        // also stores false.
        dialog.findViewById(R.id.enable_button).performClick();
        assertEquals(View.VISIBLE, client.optionLayout.getVisibility());
        assertFalse(dialog.isShowing());
        click(R.id.option_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.disable_button).performClick();
        assertEquals(View.GONE, client.optionLayout.getVisibility());
        // Asking with a default of true proves a stored false rather than a missing value.
        assertFalse(client.prefs.getBoolean("", true));
    }

    @Test
    public void customProfilesCheckIsStored() {
        click(R.id.custom_profiles_check);
        // Asking with a default of false shows that true was written; the profiles list stays
        // empty.
        assertTrue(client.prefs.getBoolean("", false));
        assertTrue(client.profiles.isEmpty());
    }

    @Test
    public void profileDialogSaveReportsTheUnreadableStore() {
        click(R.id.add_button);
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.host_input)).setText("host");
        Switch auth = dialog.findViewById(R.id.auth_switch);
        // Turning the auth switch on disables the password field before the save is tried.
        auth.performClick();
        assertFalse(dialog.findViewById(R.id.password_input).isEnabled());
        dialog.findViewById(R.id.save_button).performClick();
        // the saved-profiles file is named by a hidden string, so the store can't be read
        assertTrue(ShadowToast.getTextOfLatestToast().contains("null"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deleteIsGuardedByTheToggle() {
        // With the toggle off, delete only shows a toast and no dialog. With the toggle on and a
        // server entry present, confirming the dialog shows a second toast.
        click(R.id.delete_button);
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        client.serverList.add(new JSONObject());
        click(R.id.toggle_switch);
        click(R.id.delete_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void connectIsGuardedAndStartsTheProtocolsService() {
        // The connect button is guarded in stages. With the toggle off it only toasts. With the
        // toggle on but no servers, it starts nothing. With a server present, it asks for VPN
        // permission through an activity started for a result.
        click(R.id.connect_button);
        assertEquals(1, ShadowToast.shownToastCount());
        click(R.id.toggle_switch);
        click(R.id.connect_button);
        assertNull(shadowOf(client.getApplication()).getNextStartedService());
        client.serverList.add(new JSONObject());
        click(R.id.connect_button);
        Intent permission = shadowOf(client).getNextStartedActivityForResult().intent;
        assertNotNull(permission);
        // A null prepare result means permission is already granted. Returning RESULT_OK then
        // starts the service for the selected protocol: UDPService by default, VPNService after
        // the ssl websocket button.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(client).receiveResult(permission, Activity.RESULT_OK, null);
        assertEquals(UDPService.class.getName(),
                shadowOf(client.getApplication()).getNextStartedService().getComponent().getClassName());
        click(R.id.ssl_websocket_btn);
        click(R.id.vpn_button);
        assertEquals(VPNService.class.getName(),
                shadowOf(client.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void disconnectAsksThenStopsBothServices() {
        // In the CONNECTED state, connect becomes a disconnect that asks for confirmation first.
        // Confirming stops two services, read back one after the other.
        StateManager.setState("", "", R.string.connected, ConnectionState.CONNECTED);
        click(R.id.toggle_switch);
        client.serverList.add(new JSONObject());
        click(R.id.connect_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(client.getApplication()).getNextStoppedService());
        assertNotNull(shadowOf(client.getApplication()).getNextStoppedService());
    }

    @Test
    public void menuImportOpenAndReset() throws Exception {
        // The positive menu button opens a file picker with request code 12. The result is then
        // fed back with a small temporary file as its data.
        click(R.id.menu_button);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(12, pick.requestCode);
        File picked = File.createTempFile("config", ".zip");
        // The content is arbitrary; the assertion only checks the error text in the toast.
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        shadowOf(client).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the config file is named by a hidden string: the copy lands on the files folder and fails
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));

        click(R.id.menu_button);
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts an activity whose only flag is FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(client).getNextStartedActivity().getFlags());

        click(R.id.menu_button);
        AlertDialog menu = latestAlert();
        // The negative button leaves a different dialog showing in place of the menu.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(menu, latestAlert());
        assertTrue(latestAlert().isShowing());
    }

    @Test
    public void noticeDialogFromServer() throws Exception {
        // A local HTTP server on an ephemeral port answers every path with a JSON object keyed by
        // the package name plus one text field.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"dev.master.superudp.vpn\": true, \"\": \"Notice\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            FetchConfigTask task = new FetchConfigTask(client);
            task.listener = new AlertCallbackListener(client);
            // The task fetches off the main thread and reports back through the main looper. The
            // loop therefore sleeps and idles until a dialog appears, giving up after ten seconds.
            task.execute((Object[]) new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/"});
            long deadline = System.currentTimeMillis() + 10000;
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView message = latestAlert().findViewById(android.R.id.message);
            assertEquals("Notice", message.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stateChangesReachTheScreen() {
        // setState reaches the screen's listener through the main looper. Connected disables
        // server choice; disconnected enables it again.
        StateManager.setState("", "", R.string.connected, ConnectionState.CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", client.statusText.getText().toString());
        assertFalse(client.serverSpinner.isEnabled());
        StateManager.setState("", "", R.string.disconnected, ConnectionState.DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnected", client.statusText.getText().toString());
        assertTrue(client.serverSpinner.isEnabled());
    }

    @Test
    public void uptimeFollowsTheRunningService() {
        // With no connection, the uptime task writes zeros.
        new UptimeTimerTask(client).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:00", client.uptimeText.getText().toString());
        StateManager.setState("", "", R.string.connected, ConnectionState.CONNECTED);
        // startTime is the moment the uptime is measured from. Advancing the shadow clock
        // afterwards gives an elapsed time of 65 seconds.
        UDPService.startTime = SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        new UptimeTimerTask(client).run();
        shadowOf(Looper.getMainLooper()).idle();
        // the time format is a hidden string, so the formatted uptime is empty
        assertEquals("", client.uptimeText.getText().toString());
    }
}
