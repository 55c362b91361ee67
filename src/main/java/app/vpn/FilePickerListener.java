/*
 * Dialog button handler that starts an activity for a result, built from an action string and a
 * MIME type.
 */
package app.vpn;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;

import util.Strings;

public class FilePickerListener implements DialogInterface.OnClickListener {
    public final ClientHolder owner;

    public FilePickerListener(ClientHolder owner) {
        this.owner = owner;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Strings.decode("", ""));
        intent.setType(Strings.decode("", ""));
        // Request code 12 is how the client's onActivityResult tells this result apart from other
        // results.
        owner.client.startActivityForResult(intent, 12);
    }
}
