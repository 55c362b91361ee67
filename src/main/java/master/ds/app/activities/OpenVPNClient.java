/*
 * Main VPN screen. onCreate binds the views and fills the server and profile lists from JSON read
 * through JsonFileActivity. It restores the saved protocol and option choice, wires listeners,
 * registers for VPN state and fetches a remote notice. Connecting goes through startVpn, which may
 * ask for VPN permission and resume in onActivityResult. Importing a config file also returns
 * through onActivityResult, which rewrites the stored file and reloads both lists. The state
 * listener and a one-second uptime timer outlive the view, so onDestroy cancels and removes them.
 */
package master.ds.app.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;
import app.core.Codec;
import app.core.FetchConfigTask;
import app.core.PreferenceStore;
import app.ui.NetworkAdapter;
import app.ui.ServerAdapter;
import app.vpn.AdapterSwitchListener;
import app.vpn.AlertCallbackListener;
import app.vpn.AutoSaveCheckListener;
import app.vpn.CheckedFieldsListener;
import app.vpn.ClientHolder;
import app.vpn.ConnectClickListener;
import app.vpn.DeleteClickListener;
import app.vpn.DescendingJsonComparator;
import app.vpn.JsonFileActivity;
import app.vpn.ProtocolRadioListener;
import app.vpn.SaveProfileListener;
import app.vpn.ServerSelectListener;
import app.vpn.UptimeTimerTask;
import app.vpn.VpnStateListener;
import app.vpn.VpnSwitchClickListener;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import common.Strings;

import dev.master.superudp.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import org.json.JSONArray;
import org.json.JSONObject;

import vpnstate.StateManager;

public class OpenVPNClient extends JsonFileActivity {
    /**
     * Request code for the VPN consent screen; onActivityResult tells it apart from 12, the code
     * it handles as a file import.
     */
    public static final int REQUEST_VPN = 11;

    /**
     * settings and config name one AppSettings object, created in onCreate.
     */
    public AppSettings settings, config;
    public PreferenceStore prefs;
    /**
     * Kept for the activity's lifetime; its changes stay pending until commit or apply is called
     * on it.
     */
    public PreferenceStore.Editor prefsEditor;
    public ClientHolder holder;
    public Spinner serverSpinner, profileSpinner, optionSpinner;
    /**
     * servers holds a two-string pair for each row of serverList at the same index, so one spinner
     * position picks both; element 0 is what updateSelectedServer passes to selectServer.
     */
    public final ArrayList<String[]> servers = new ArrayList<>();
    public final ArrayList<JSONObject> serverList = new ArrayList<>();
    /**
     * The profile spinner's positions index this list directly.
     */
    public final ArrayList<JSONObject> profiles = new ArrayList<>();
    public ServerAdapter serverAdapter;
    public NetworkAdapter profileAdapter;
    public Switch optionSwitch;
    public View optionLayout, websocketLayout, serverOptionsLayout;
    public EditText payloadInput;
    public TextView statusText, connectButtonText, uptimeText;
    public CircularProgressBar progressBar;
    public VpnStateListener stateListener;
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // prefs is read from a static field of AppSettings right after this constructor runs.
        settings = config = new AppSettings(this);
        prefs = AppSettings.preferences;
        prefsEditor = (PreferenceStore.Editor) prefs.edit();
        holder = new ClientHolder(this);
        statusText = findViewById(R.id.status_text);
        uptimeText = findViewById(R.id.uptime_text);
        progressBar = findViewById(R.id.progress_bar);
        serverOptionsLayout = findViewById(R.id.server_options_layout);
        websocketLayout = findViewById(R.id.websocket_layout);
        optionLayout = findViewById(R.id.option_layout);
        payloadInput = findViewById(R.id.payload_input);

        serverSpinner = findViewById(R.id.server_spinner);
        serverAdapter = new ServerAdapter(this, servers);
        serverSpinner.setAdapter(serverAdapter);
        // The adapter is attached before the list is filled, so the notifyDataSetChanged call
        // inside refreshServerList reaches the spinner.
        refreshServerList();
        serverSpinner.setOnItemSelectedListener(new ServerSelectListener(this));

        profileSpinner = findViewById(R.id.profile_spinner);
        profileAdapter = new NetworkAdapter(this, profiles);
        profileSpinner.setAdapter(profileAdapter);
        CheckBox customProfiles = findViewById(R.id.custom_profiles_check);
        // The same saved flag decides which source loadProfiles reads below, so the box is set
        // before the list loads.
        customProfiles.setChecked(prefs.getBoolean(Strings.decode("", ""), false));
        customProfiles.setOnCheckedChangeListener(new AutoSaveCheckListener(this));
        loadProfiles();
        updateProfileViews();

        RadioGroup protocols = findViewById(R.id.protocol_group);
        // The saved int is a child position in the radio group, 0 when unset, so the order of the
        // buttons in the layout fixes its meaning.
        RadioButton protocol = (RadioButton) protocols.getChildAt(prefs.getInt(Strings.decode("", ""), 0));
        protocol.setChecked(true);
        // setChecked runs before the change listener is attached, so restoring the saved choice
        // triggers no listener; websocket fields show only for the SSL websocket button.
        websocketLayout.setVisibility(protocol.getId() == R.id.ssl_websocket_btn ? View.VISIBLE : View.GONE);
        protocols.setOnCheckedChangeListener(new ProtocolRadioListener(this));

        optionLayout.setVisibility(prefs.getBoolean(Strings.decode("", ""), false) ? View.VISIBLE : View.GONE);
        optionSwitch = findViewById(R.id.option_switch);
        optionSpinner = findViewById(R.id.option_spinner);
        ArrayList<String> installed = new ArrayList<>();
        // Package names of every installed app; AdapterSwitchListener receives this list and the
        // single all-apps entry, and switches the spinner between them.
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            installed.add(info.packageName);
        }
        ArrayAdapter<String> fallback = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[] {getString(R.string.all_apps)});
        optionSpinner.setAdapter(fallback);
        // The option spinner starts disabled.
        onOptionToggled(false);
        optionSwitch.setOnClickListener(new AdapterSwitchListener(this,
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, installed), fallback));

        // This one toggle switch is shared by the connect, VPN and delete listeners.
        Switch toggle = findViewById(R.id.toggle_switch);
        connectButtonText = findViewById(R.id.connect_button);
        connectButtonText.setOnClickListener(new ConnectClickListener(this, toggle));
        findViewById(R.id.vpn_button).setOnClickListener(new VpnSwitchClickListener(this, toggle));
        findViewById(R.id.delete_button).setOnClickListener(new DeleteClickListener(this, toggle));
        findViewById(R.id.add_button).setOnClickListener(v -> showProfileDialog(false));
        findViewById(R.id.edit_button).setOnClickListener(v -> showProfileDialog(true));
        findViewById(R.id.option_button).setOnClickListener(v -> holder.showOptionDialog());
        findViewById(R.id.menu_button).setOnClickListener(v -> holder.showMenuDialog());

        stateListener = new VpnStateListener(this);
        // StateManager keeps its listeners statically, so this registration outlives the activity
        // unless onDestroy removes it.
        StateManager.addListener(stateListener);
        timer = new Timer();
        // First tick after one second, then every second.
        timer.schedule(new UptimeTimerTask(this), 1000, 1000);
        fetchNotice();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so no further uptime task is scheduled once the activity
        // is gone.
        timer.cancel();
        synchronized (StateManager.class) {
            // The listener list is changed directly while holding the StateManager class lock.
            StateManager.listeners.remove(stateListener);
        }
        super.onDestroy();
    }

    /**
     * Builds a new task on every call; RetryListener calls this again to retry.
     */
    public void fetchNotice() {
        FetchConfigTask task = new FetchConfigTask(this);
        task.listener = new AlertCallbackListener(this);
        // The cast passes the array as the varargs list itself, so the task gets the URL as its
        // one parameter.
        task.execute((Object[]) new String[] {FetchConfigTask.CONFIG_URL});
    }

    // Connects with the service the protocol names; a running connection is stopped instead,
    // after asking when confirmStop is set.
    public static void startVpn(OpenVPNClient client, boolean confirmStop) {
        if (StateManager.isActive()) {
            if (confirmStop) {
                client.holder.showDisconnectDialog();
            } else {
                client.disconnect();
            }
            return;
        }
        // prepare returns null once VPN rights are granted; otherwise its intent shows the consent
        // screen, and on success onActivityResult calls startVpn again.
        Intent permission = VpnService.prepare(client);
        if (permission != null) {
            client.startActivityForResult(permission, REQUEST_VPN);
            return;
        }
        client.startService(new Intent(client, client.config.isUdpMode() ? UDPService.class : VPNService.class));
    }

    /**
     * Both services are stopped because nothing records which one was started; stopService on a
     * service that isn't running only returns false.
     */
    public void disconnect() {
        stopService(new Intent(this, UDPService.class));
        stopService(new Intent(this, VPNService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped for both request codes, so a refused VPN permission leaves
        // the connection off.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_VPN) {
            startVpn(this, false);
        } else if (requestCode == 12 && data != null) {
            // the picked file becomes the config that loadJsonObject reads
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // FileOutputStream truncates any earlier file of that name, so an import replaces
                // the previous config.
                FileOutputStream out = new FileOutputStream(new File(getFilesDir(), Strings.decode("", "")));
                byte[] buf = new byte[1024];
                int num;
                while ((num = in.read(buf)) > 0) {
                    out.write(buf, 0, num);
                }
                out.close();
                in.close();
                // The reloads run only after the whole copy succeeds, in onCreate's order:
                // servers, then profiles, then the payload of the selected profile; any error
                // shows as a toast instead.
                refreshServerList();
                loadProfiles();
                updateProfileViews();
            } catch (Exception e) {
                showToast(e.toString());
            }
        }
    }

    /**
     * Both lists are cleared first, so repeated calls never duplicate rows; a null array leaves
     * them empty.
     */
    public void refreshServerList() {
        servers.clear();
        serverList.clear();
        JSONArray saved = loadJsonArray();
        for (int i = 0; saved != null && i < saved.length(); i++) {
            JSONObject server = saved.optJSONObject(i);
            serverList.add(server);
            servers.add(new String[] {server.optString(Strings.decode("", "")), server.optString(Strings.decode("", ""))});
        }
        serverAdapter.notifyDataSetChanged();
    }

    /**
     * Positions out of range, such as -1 when nothing is selected, are ignored.
     */
    public void updateSelectedServer() {
        int index = serverSpinner.getSelectedItemPosition();
        if (index >= 0 && index < servers.size()) {
            settings.selectServer(servers.get(index)[0]);
        }
    }

    // Custom profiles are the saved rows, in their saved order; else the imported config's rows.
    public void loadProfiles() {
        profiles.clear();
        boolean custom = prefs.getBoolean(Strings.decode("", ""), false);
        // The flag here is the same one the check box in onCreate shows; only config rows are
        // reordered below.
        JSONArray rows = custom ? loadJsonArray() : loadNestedArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            profiles.add(rows.optJSONObject(i));
        }
        if (!custom) {
            Collections.sort(profiles, new DescendingJsonComparator(this));
        }
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * -1 or a stale position past the end falls back to 0; with an empty list 0 is still out of
     * range, so callers must check the size.
     */
    public int selectedProfileIndex() {
        int index = profileSpinner.getSelectedItemPosition();
        return index >= 0 && index < profiles.size() ? index : 0;
    }

    public void updateProfileViews() {
        int index = profileSpinner.getSelectedItemPosition();
        if (index >= 0 && index < profiles.size()) {
            // The stored payload is Base64 text and is shown decoded; with no valid selection the
            // field keeps its old text.
            payloadInput.setText(Codec.decode(profiles.get(index).optString(Strings.decode("", ""))));
        }
    }

    /**
     * Fields are prefilled only when editing a valid selection, with the key shown decoded from
     * Base64.
     */
    public void showProfileDialog(boolean edit) {
        View view = getLayoutInflater().inflate(R.layout.dialog_profile, null);
        EditText host = view.findViewById(R.id.host_input);
        EditText port = view.findViewById(R.id.port_input);
        EditText key = view.findViewById(R.id.key_input);
        EditText username = view.findViewById(R.id.username_input);
        EditText password = view.findViewById(R.id.password_input);
        Switch auth = view.findViewById(R.id.auth_switch);
        auth.setOnCheckedChangeListener(new CheckedFieldsListener(this, username, password));
        int index = profileSpinner.getSelectedItemPosition();
        if (edit && index >= 0 && index < profiles.size()) {
            JSONObject profile = profiles.get(index);
            host.setText(profile.optString(Strings.decode("", "")));
            port.setText(profile.optString(Strings.decode("", "")));
            key.setText(Codec.decode(profile.optString(Strings.decode("", ""))));
        }
        // create rather than show, so the save listener can be given the dialog before it appears.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(edit ? R.string.edit : R.string.add).setView(view).create();
        // SaveProfileListener receives every field, the mode spinner, the auth switch, the edit
        // flag and the dialog.
        view.findViewById(R.id.save_button).setOnClickListener(new SaveProfileListener(this, host, port, key,
                (Spinner) view.findViewById(R.id.mode_spinner), auth, username, password, edit, dialog));
        dialog.show();
    }

    public void onOptionToggled(boolean enabled) {
        optionSpinner.setEnabled(enabled);
    }

    /**
     * Enables or disables the server, profile, protocol and payload controls and the profile
     * buttons together.
     */
    public void setControlsEnabled(boolean enabled) {
        int[] ids = {R.id.server_spinner, R.id.profile_spinner, R.id.udp_btn, R.id.ssl_websocket_btn,
                R.id.payload_input, R.id.add_button, R.id.edit_button, R.id.delete_button};
        for (int id : ids) {
            findViewById(id).setEnabled(enabled);
        }
    }

    public void onConnected() {
        uptimeText.setText(R.string.uptime);
    }

    // After a status message the controls follow whether a connection is still up.
    public void handleStatusMessage() {
        setControlsEnabled(!StateManager.isActive());
    }
}
