/*
 * Shows fetch-task messages as a modal alert over the client activity, with a single positive
 * button handled by RetryListener.
 */
package app.vpn;

import androidx.appcompat.app.AlertDialog;

import app.core.FetchConfigTask;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class AlertCallbackListener implements FetchConfigTask.Listener {
    public final OpenVPNClient client;

    public AlertCallbackListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void showMessage(boolean shouldShow, String message) {
        // A false flag drops the message, and no dialog is built.
        if (!shouldShow) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(client);
        builder.setTitle(Strings.decode("", ""));
        builder.setMessage(message);
        // Not cancelable, so back or an outside tap cannot close it; the user must press the
        // positive button.
        builder.setCancelable(false);
        builder.setPositiveButton(Strings.decode("", ""), new RetryListener(client));
        builder.show();
    }
}
