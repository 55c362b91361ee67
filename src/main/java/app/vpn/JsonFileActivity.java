/*
 * Base activity that stores and loads JSON data in the app's private files directory, and shows
 * toasts. loadJsonObject reads a named entry from a zip file and passes it through Codec.decode.
 * loadJsonArray reads a plain file. Each falls back to a built-in string when its file does not
 * exist, and returns null on any failure. saveJsonArray overwrites the plain file that
 * loadJsonArray reads. loadNestedArray pulls one array out of the loaded object.
 */
package app.vpn;

import android.os.Bundle;
import android.widget.Toast;

import base.HostActivity;

import common.Strings;

import app.core.Codec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.lingala.zip4j.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class JsonFileActivity extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null rather than throwing when the zip, the entry, the decoding or the JSON parse
     * fails, so callers must check for null.
     */
    public JSONObject loadJsonObject() {
        //try reading from saved file
        File file = new File(getFilesDir(), Strings.decode("", ""));
        try {
            if (file.exists()) {
                ZipFile zipFile = new ZipFile(file);
                InputStream in = zipFile.getInputStream(zipFile.getFileHeader(Strings.decode("", "")));
                return new JSONObject(Codec.decode(readStream(in)));
            } else {
                // With no saved file, the object comes from a built-in string that goes through
                // the same Codec.decode step.
                return new JSONObject(Codec.decode(Strings.decode("", "")));
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike loadJsonObject, this file is read as plain text with no zip or Codec step. It returns
     * null on any failure.
     */
    public JSONArray loadJsonArray() {
        //try reading from saved file
        File file = new File(getFilesDir(), Strings.decode("", ""));
        try {
            if (file.exists()) {
                return new JSONArray(readStream(new FileInputStream(file)));
            } else {
                return new JSONArray(Strings.decode("", ""));
            }
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Reads the whole stream as text using the platform default charset, 1024 characters at a
     * time. The try-with-resources block closes the stream.
     */
    public String readStream(InputStream in) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            char[] buf = new char[1024];
            int num = 0;
            // The loop ends when read returns -1 at end of stream. A read error also ends it
            // silently, so the caller receives whatever text was read before the error.
            while ((num = reader.read(buf, 0, 1024)) > 0) {
                builder.append(buf, 0, num);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * Replaces the whole file with the array's JSON text. Returns false, after showing the error
     * as a toast, if writing fails.
     */
    public boolean saveJsonArray(JSONArray array) {
        try {
            FileOutputStream outWriter = new FileOutputStream(new File(getFilesDir(), Strings.decode("", "")));
            outWriter.write(array.toString().getBytes());
            outWriter.flush();
            outWriter.close();
            return true;
        } catch (Exception e) {
            showToast(e.toString());
            return false;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }



    /**
     * Returns null when the object cannot be loaded, because the null object throws and is caught,
     * and also when the key is missing or does not hold an array.
     */
    public JSONArray loadNestedArray() {
        try {
            return loadJsonObject().getJSONArray(Strings.decode("", ""));
        } catch (Exception e) {
            return null;

        }
    }

}
