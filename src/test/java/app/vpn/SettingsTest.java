/*
 * Tests of stored settings, saved profiles and the text codec. AppSettings and PreferenceStore are
 * exercised directly. Client subclasses the main screen so its files folder can be pointed at one
 * temporary file, letting profile saving and config loading run against known contents. Codec is
 * checked to round-trip non-ASCII text through Base64.
 */
package app.vpn;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;
import app.core.Codec;
import app.core.PreferenceStore;

import dev.master.superudp.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A fresh temporary folder for each test, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The screen with its files folder swapped for one file, so the hidden file name "" meets a file. */
    public static class Client extends OpenVPNClient {
        /**
         * Static because Robolectric instantiates the activity itself. Each test sets it before
         * building or constructing a Client.
         */
        static File store;

        @Override
        public File getFilesDir() {
            return store;
        }
    }

    @Test
    public void settingsShareTheOneHiddenKey() {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(app);
        settings.storeStringA("{\"a\":1}");
        assertEquals("{\"a\":1}", settings.getConfig());
        settings.selectServer("Asia");
        assertEquals("Asia", settings.getUsername());
        settings.saveHostAddress("host.test");
        // A separate PreferenceStore on the same context sees the value saveHostAddress wrote, so
        // both read the same stored data.
        assertEquals("host.test", new PreferenceStore(app).getString("", null));
        assertEquals("host.test", settings.getPassword());
        try {
            settings.isUdpMode();
            fail();
        } catch (ClassCastException expected) {
            // the protocol index shares its key with the strings
        }
        // Edits go through the static preferences handle that AppSettings reads; commit returns
        // true once the write is done.
        PreferenceStore.Editor editor = (PreferenceStore.Editor) AppSettings.preferences.edit();
        assertTrue(editor.putInt("", 1).commit());
        // With an int 1 stored, isUdpMode is false. After clear, it is true and getConfig falls
        // back to an empty string.
        assertFalse(settings.isUdpMode());
        editor.clear().apply();
        assertTrue(settings.isUdpMode());
        assertEquals("", settings.getConfig());
    }

    @Test
    public void profileSavedAndReadBack() throws Exception {
        // The files folder becomes a single file holding an empty JSON array, so the first save
        // adds the only row.
        Client.store = tmp.newFile();
        Files.write(Client.store.toPath(), "[]".getBytes());
        // setup runs create, start and resume, so the add button exists before it is clicked.
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
        Client client = controller.get();
        client.findViewById(R.id.add_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username_input)).setText("user");
        ((EditText) dialog.findViewById(R.id.password_input)).setText("pw");
        dialog.findViewById(R.id.save_button).performClick();
        // An empty toast text together with a closed dialog marks a successful save.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // every field goes under the hidden key "": the login object, put last, is the row
        JSONArray saved = client.loadJsonArray();
        assertEquals(1, saved.length());
        assertEquals("pw", saved.getJSONObject(0).getJSONObject("").getString(""));
        controller.destroy();
    }

    @Test
    public void codecRoundTrip() {
        String text = "Grüße, мир €";
        String encoded = Codec.encode(text);
        // The output uses only the Base64 alphabet, so the text is encoded from its bytes. "ü" is
        // the two UTF-8 bytes C3 BC, which Base64 turns into w7w= with one pad character.
        assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
        assertEquals(text, Codec.decode(encoded));
        assertEquals("w7w=", Codec.encode("ü"));
    }

    @Test
    public void configZipAndItsErrors() throws Exception {
        File zip = tmp.newFile("config.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry holds Codec-encoded JSON, the form loadJsonObject decodes.
            out.putNextEntry(new ZipEntry(""));
            out.write(Codec.encode("{\"name\":\"Grüße\"}").getBytes());
        }
        Client.store = zip;
        // Constructed directly instead of through Robolectric, because only getFilesDir and the
        // loading methods are used.
        Client reader = new Client();
        // the entry name asked for is hidden (""), which loadJsonObject refuses before opening
        assertNull(reader.loadJsonObject());
        // no file: the built-in config is hidden too, and "" is no JSON
        Client.store = new File(tmp.getRoot(), "missing");
        assertNull(reader.loadJsonObject());
    }
}
