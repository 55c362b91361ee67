/*
 * Dialog button handler that starts an activity from an action and a category, through the client
 * activity.
 */
package app.vpn;

import android.content.DialogInterface;
import android.content.Intent;

import util.Strings;

public class LaunchIntentListener implements DialogInterface.OnClickListener {
    public final ClientHolder owner;

    public LaunchIntentListener(ClientHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Strings.decode("", ""));
        intent.addCategory(Strings.decode("", ""));
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on the client's
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.client.startActivity(intent);
    }
}
