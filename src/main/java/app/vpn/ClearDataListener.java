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
            ActivityManager amm = (ActivityManager) client.getSystemService(Strings.decode("", ""));
            amm.clearApplicationUserData();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
