/*
 * Links a checkbox to two credential fields. Ticking it fills the username field with text from
 * Strings.decode and disables both fields. Unticking it clears only the username and enables both
 * fields again.
 */
package app.vpn;

import android.widget.CompoundButton;
import android.widget.EditText;

import common.Strings;

import master.ds.app.activities.OpenVPNClient;

public class CheckedFieldsListener implements CompoundButton.OnCheckedChangeListener {

    public final EditText usernameField;
    public final EditText passwordField;

    public CheckedFieldsListener(OpenVPNClient client, EditText usernameField, EditText passwordField) {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        usernameField.setText(isChecked ? Strings.decode("", "") : "");
        usernameField.setEnabled(!isChecked);
        passwordField.setEnabled(!isChecked);

    }

}
