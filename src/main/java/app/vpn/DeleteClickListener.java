/*
 * Deletes the selected server entry after the user confirms. It requires the toggle to be checked,
 * otherwise it shows a toast, and a non-empty server list, otherwise it does nothing. On
 * confirmation it removes the spinner's selected index from the stored JSON array and saves the
 * array. It then refreshes the list, moves the selection back by one and updates the selected
 * server.
 */
package app.vpn;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import common.Strings;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONArray;

public class DeleteClickListener implements View.OnClickListener{

    public final OpenVPNClient client;
    public final Switch toggle;

    public DeleteClickListener(OpenVPNClient client, Switch toggle) {
        this.client = client;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        if (!toggle.isChecked()) {
            Toast.makeText(client, Strings.decode("", ""), Toast.LENGTH_SHORT).show();
            return;
        }
        if (client.serverList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(client);
            builder.setTitle(Strings.decode("", ""));
            builder.setPositiveButton(Strings.decode("", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        int selectedIndex = client.serverSpinner.getSelectedItemPosition();
                        // If the array cannot be loaded, loadJsonArray returns null. The resulting
                        // exception is caught below and shown as a toast.
                        JSONArray servers = client.loadJsonArray();
                        // JSONArray.remove returns null for an index outside the array. That case
                        // is turned into an exception so the catch block reports it.
                        if (servers.remove(selectedIndex) == null) throw new IndexOutOfBoundsException(String.valueOf(selectedIndex));
                        // saveJsonArray has already shown its own error toast, so a failed save
                        // just stops here, before the list is refreshed.
                        if (!client.saveJsonArray(servers)) return;
                        client.refreshServerList();
                        // Moves the selection to the entry before the deleted one. Deleting entry
                        // 2 selects entry 1.
                        client.serverSpinner.setSelection(selectedIndex - 1);
                        client.updateSelectedServer();
                        client.showToast(Strings.decode("", ""));
                    } catch (Exception e) {
                        client.showToast(e.toString());
                    }
                }
            });
            builder.setNegativeButton(Strings.decode("", ""), null);
            builder.show();
        }
    }
}
