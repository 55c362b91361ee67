package app.vpn;

import android.os.Bundle;
import android.widget.Toast;

import archive.ZipArchive;

import archiveerror.ArchiveException;

import archivemodel.ArchiveModel;

import archiveutil.HeaderUtil;

import base.HostActivity;

import common.Strings;

import app.core.Codec;

import util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class JsonFileActivity extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public JSONObject loadJsonObject() {
        //try reading from saved file
        File file = new File(getFilesDir(), Strings.decode("", ""));
        try {
            if (file.exists()) {
                ZipArchive file2 = new ZipArchive(file);
                String entryName = Strings.decode("", "");
                if (!StringUtils.isNotEmpty(entryName)) {
                    throw new ArchiveException("input file name is emtpy or null, cannot get FileHeader");
                }
                file2.readArchiveInfo();
                ArchiveModel model = file2.model;
                InputStream in = file2.getInputStream(
                        model != null && model.centralDirectory != null ? HeaderUtil.findHeader(model, entryName) : null);
                String content = Codec.decode(readStream(in));
                JSONObject saved = new JSONObject(content);
                return saved;
            } else {
                return new JSONObject(Codec.decode(Strings.decode("", "")));
            }
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray loadJsonArray() {
        //try reading from saved file
        File file = new File(getFilesDir(), Strings.decode("", ""));
        try {
            if (file.exists()) {
                JSONArray saved = new JSONArray(readStream(new FileInputStream(file)));
                return saved;
            } else {
                return new JSONArray(Strings.decode("", ""));
            }
        } catch (Exception e) {

            return null;
        }
    }

    public String readStream(InputStream in) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader read = new BufferedReader(new InputStreamReader(in))) {
            char[] buf = new char[1024];
            int num = 0;
            while ((num = read.read(buf, 0, 1024)) > 0) {
                builder.append(buf, 0, num);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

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
        Toast.makeText(JsonFileActivity.this, msg, Toast.LENGTH_LONG).show();
    }



    public JSONArray loadNestedArray() {
        try {
            return loadJsonObject().getJSONArray(Strings.decode("", ""));
        } catch (Exception e) {
            return null;

        }
    }

}
