/*
 * Builds a profile as a JSON object from the editor dialog's fields, writes it into the client's
 * stored JSON array and refreshes the profile UI. In edit mode the object replaces the entry at
 * the profile spinner's current position; otherwise it is appended. The dialog closes only after
 * saveJsonArray reports success.
 */
package app.vpn;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.core.Codec;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONObject;

import util.Strings;

public class SaveProfileListener implements View.OnClickListener {
    public final OpenVPNClient client;
    public final EditText hostField, portField, keyField;
    public final Spinner modeSpinner;
    public final Switch authSwitch;
    public final EditText usernameField, passwordField;
    /**
     * True when the dialog edits the selected profile rather than adding a new one.
     */
    public final boolean editMode;
    public final AlertDialog dialog;

    @Override
    public void onClick(View view) {
        JSONObject j = new JSONObject();
        try {
            j.put(Strings.decode("", ""), hostField.getText().toString());
            j.put(Strings.decode("", ""), portField.getText().toString());
            // The payload is read from the client's own input field, not from this dialog, and is
            // passed through Codec.encode like the key.
            j.put(Strings.decode("", ""), Codec.encode(client.payloadInput.getText().toString()));
            j.put(Strings.decode("", ""), Codec.encode(keyField.getText().toString()));
            // Spinner positions map to the stored mode values
            if (modeSpinner.getSelectedItemPosition() == 0) {
                // The mapping is not positional: 0→0, 1→3, 2→2, 3→4, 4→5, so picking the second
                // entry stores 3. Any other position, including -1 when nothing is selected,
                // leaves the mode out.
                j.put(Strings.decode("", ""), 0);
            } else if (modeSpinner.getSelectedItemPosition() == 1) {
                j.put(Strings.decode("", ""), 3);
            } else if (modeSpinner.getSelectedItemPosition() == 2) {
                j.put(Strings.decode("", ""), 2);
            } else if (modeSpinner.getSelectedItemPosition() == 3) {
                j.put(Strings.decode("", ""), 4);
            } else if (modeSpinner.getSelectedItemPosition() == 4) {
                j.put(Strings.decode("", ""), 5);
            }
            JSONObject userObj = new JSONObject();
            // With the switch on, fixed values from Strings.decode are stored in place of the
            // username and password fields.
            if (authSwitch.isChecked()) {
                userObj.put(Strings.decode("", ""), Codec.encode(Strings.decode("", "")));
                userObj.put(Strings.decode("", ""), Strings.decode("", ""));
            } else {
                userObj.put(Strings.decode("", ""), Codec.encode(usernameField.getText().toString()));
                // The username goes through Codec.encode, but the password is stored as typed.
                userObj.put(Strings.decode("", ""), passwordField.getText().toString());
            }
            j.put(Strings.decode("", ""), userObj);

            boolean saved;
            if (editMode) {
                // JSONArray.put(index, value) overwrites the entry at the spinner position, and a
                // position of -1 throws JSONException, which the catch reports as a toast.
                saved = client.saveJsonArray(client.loadJsonArray().put(client.profileSpinner.getSelectedItemPosition(), j));
            } else {
                saved = client.saveJsonArray(client.loadJsonArray().put(j));
            }
            // saveJsonArray has shown its error: keep the dialog open
            if (!saved) return;

            client.showToast(Strings.decode("", ""));
            client.loadProfiles();
            // After an append the new profile is last in the reloaded list, so size()-1 selects
            // it; in edit mode no selection is set here.
            if (!editMode) client.profileSpinner.setSelection(client.profiles.size() - 1);
            client.updateProfileViews();
            // Dismissing last means any failure above leaves the user's input in place for another
            // try.
            dialog.dismiss();
        } catch (Exception e) {
            // Any exception, including JSON errors, is reported only by its message, and the
            // dialog stays open.
            client.showToast(e.getMessage());
        }
    }

    public SaveProfileListener(OpenVPNClient client, EditText hostField, EditText portField, EditText keyField, Spinner modeSpinner, Switch authSwitch, EditText usernameField, EditText passwordField, boolean editMode, AlertDialog dialog) {
        this.client = client;
        this.hostField = hostField;
        this.portField = portField;
        this.keyField = keyField;
        this.modeSpinner = modeSpinner;
        this.authSwitch = authSwitch;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.editMode = editMode;
        this.dialog = dialog;
    }
}
