/*
 * Dialog button handler that calls the client's disconnect and then shows a toast.
 */
package app.vpn;

import android.content.DialogInterface;

import util.Strings;

public class DisconnectListener implements DialogInterface.OnClickListener {
    public final ClientHolder owner;

    public DisconnectListener(ClientHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The toast comes after disconnect returns, so an exception thrown there skips it.
        owner.client.disconnect();
        owner.client.showToast(Strings.decode("", ""));
    }
}
