/*
 * Dialog button handler that wipes the app's user data through
 * ActivityManager.clearApplicationUserData.
 */
package app.vpn;

import android.app.ActivityManager;
import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class ClearDataListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ClearDataListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Any failure here, including a failed cast of the looked-up service, is printed and
            // otherwise ignored.
            ActivityManager activityManager = (ActivityManager) client.getSystemService(Strings.decode("", ""));
            // On success the system clears the app's data and stops its process.
            activityManager.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
