/*
 * Builds the main screen's dialogs on the OpenVPNClient it holds, using that activity as context
 * and the app's dialog style. Each button gets a listener built with this holder, which reaches
 * the activity through client. Negative buttons with a null listener just close the dialog.
 */
package app.vpn;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import dev.master.superudp.vpn.R;

import master.ds.app.activities.OpenVPNClient;

public class ClientHolder {
    public final OpenVPNClient client;

    public ClientHolder(OpenVPNClient client) {
        this.client = client;
    }

    /**
     * Shown by OpenVPNClient.startVpn when a connection is up and confirmation was asked; only the
     * positive button acts.
     */
    public void showDisconnectDialog() {
        new AlertDialog.Builder(client, R.style.master_dialog)
                .setTitle(R.string.disconnect)
                .setPositiveButton(R.string.disconnect, new DisconnectListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void showMenuDialog() {
        new AlertDialog.Builder(client, R.style.master_dialog)
                .setTitle(R.string.menu)
                .setPositiveButton(R.string.import_config, new FilePickerListener(this))
                .setNeutralButton(R.string.open_settings, new LaunchIntentListener(this))
                .setNegativeButton(R.string.reset_data, new ResetDataDialogListener(this))
                .show();
    }

    /**
     * A plain Dialog with a custom layout rather than an AlertDialog, so both button listeners are
     * given the dialog as well as this holder.
     */
    public void showOptionDialog() {
        Dialog dialog = new Dialog(client, R.style.master_dialog);
        dialog.setContentView(R.layout.dialog_option);
        dialog.findViewById(R.id.enable_button).setOnClickListener(new EnableOptionListener(this, dialog));
        dialog.findViewById(R.id.disable_button).setOnClickListener(new DisableOptionListener(this, dialog));
        dialog.show();
    }
}
