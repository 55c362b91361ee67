/*
 * Timer task that refreshes the uptime label. Each tick posts work to the UI thread. While
 * StateManager reports an active connection, it shows the time since the start time of the UDP
 * service or the VPN service, depending on the client's mode. Otherwise the last text stays.
 */
package app.vpn;

import android.os.SystemClock;

import common.Strings;

import java.util.TimerTask;

import vpnstate.StateManager;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

public class UptimeTimerTask extends TimerTask  {

    public final OpenVPNClient client;

    public UptimeTimerTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The timer runs on its own thread, so the view update is posted to the UI thread.
        client.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StateManager.isActive()) {
                    int seconds;
                    if (client.config.isUdpMode()) {
                        seconds = (int)(SystemClock.elapsedRealtime() - UDPService.startTime) / 1000;
                    } else {
                        seconds = (int)(SystemClock.elapsedRealtime() - VPNService.startTime) / 1000;
                    }
                    // Splits whole seconds into hours, minutes and seconds. For example, 3725 s
                    // gives 1 h, 2 min and 5 s. Hours are not wrapped at 24.
                    int sec = seconds % 60;
                    int min = (seconds / 60) % 60;
                    int hrs = seconds / 3600;
                    client.uptimeText.setText(String.format(Strings.decode("", ""), hrs, min, sec));
                }
            }
        });
    }
}
