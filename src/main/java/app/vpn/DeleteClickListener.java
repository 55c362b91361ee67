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
            AlertDialog.Builder dailog = new AlertDialog.Builder(client);
            dailog.setTitle(Strings.decode("", ""));
            String positiveText = Strings.decode("", "");
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        int sel_idx = client.serverSpinner.getSelectedItemPosition();
                        JSONArray jArray = client.loadJsonArray();
                        if (jArray.remove(sel_idx) == null) throw new IndexOutOfBoundsException(String.valueOf(sel_idx));
                        if (!client.saveJsonArray(jArray)) return;
                        client.refreshServerList();
                        client.serverSpinner.setSelection(sel_idx - 1);
                        client.updateSelectedServer();
                        client.showToast( Strings.decode("", ""));
                    } catch (Exception e) {
                        client.showToast(e.toString());
                    }
                }
            };
            dailog.setPositiveButton(positiveText, positiveListener);
            dailog.setNegativeButton(Strings.decode("", ""), null);
            dailog.show();
        }
    }
}
