/*
 * Adds a confirmation step before the data wipe: clicking the first dialog's button opens a
 * second, styled alert whose positive button runs ClearDataListener.
 */
package app.vpn;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dev.master.superudp.vpn.R;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class ResetDataDialogListener implements DialogInterface.OnClickListener {
    public final ClientHolder owner;

    public ResetDataDialogListener(ClientHolder owner) {
        this.owner = owner;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        OpenVPNClient client = owner.client;
        // The alert is built on the client activity with the master_dialog style and the app icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(client, R.style.master_dialog);
        builder.setIcon(R.drawable.app_icon);
        builder.setTitle(Strings.decode("", ""));
        builder.setMessage(Strings.decode("", ""));
        builder.setPositiveButton(Strings.decode("", ""), new ClearDataListener(client));
        // A null listener makes the negative button only dismiss the alert and leave the data
        // untouched.
        builder.setNegativeButton(Strings.decode("", ""), null);
        builder.show();
    }
}
