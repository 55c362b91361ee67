/*
 * Dialog button listener that asks for the notice again by calling fetchNotice on the activity,
 * which starts a new FetchConfigTask.
 */
package app.vpn;

import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

public class RetryListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public RetryListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        client.fetchNotice();
    }
}
