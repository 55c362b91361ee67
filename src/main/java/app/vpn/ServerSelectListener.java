/*
 * Handles server spinner selections: saves the chosen index, passes the entry's first field to the
 * client's settings as the region, and shows or hides a server options panel.
 */
package app.vpn;

import android.view.View;
import android.widget.AdapterView;

import app.core.AppSettings;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class ServerSelectListener implements AdapterView.OnItemSelectedListener {

    public final OpenVPNClient client;

    public ServerSelectListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        try {
            // An out-of-range index or any other failure in this block is dropped without a
            // message, and the block's remaining steps are skipped.
            String region = client.servers.get(index)[0];
            AppSettings.editor.putInt(Strings.decode("", ""), index).apply();
            client.settings.selectServer(region);
        } catch (Exception e) {
        }
        // This runs even when the block above failed, and it depends only on the position: only
        // index 1 shows the panel.
        if (index == 1) {
            client.serverOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            client.serverOptionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
