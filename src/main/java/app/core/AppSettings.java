/*
 * Wraps one preference store behind typed getters and setters, each reading or writing a single
 * fixed key. The constructor fills the static preferences and shared editor, so every getter and
 * setter depends on an AppSettings having been constructed first, normally through getInstance.
 * Setters commit with apply(), which updates the in-memory values at once and writes to disk in
 * the background. Getters fall back to an empty string, false or 0 when a key is absent.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import util.Strings;

public class AppSettings {

    public final String PREFS_NAME = Strings.decode("", "");

    public Context context;
    /**
     * Cached by getInstance, so the Context passed on first creation is the one kept and later
     * calls ignore their argument.
     */
    public static AppSettings instance;

    /**
     * Static, so constructing another AppSettings directly replaces the store and editor that
     * every instance uses.
     */
    public static PreferenceStore preferences;
    public static SharedPreferences.Editor editor;

    static {
        Strings.decode("", "");
    }

    public AppSettings(Context context) {

        Strings.decode("", "");
        Strings.decode("", "");
        this.context = context;
        preferences = new PreferenceStore(context);
        editor = preferences.edit();
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }


    /**
     * Appends one decoded piece per character of the input, so the output length is the input
     * length times that piece's length and none of the input's own characters appear in it; a null
     * argument throws NullPointerException.
     */
    public static String mask(String string) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            sb.append(Strings.decode("", ""));
        }
        return sb.toString();
    }

    public void storeStringA(String string) {
        // Like every setter here, this reuses the single shared editor and applies at once, so
        // each call is persisted on its own rather than batched.
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeStringB(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeInt(int value) {
        editor.putInt(Strings.decode("", ""), value).apply();
    }

    public void storeFlag(boolean value) {
        editor.putBoolean(Strings.decode("", ""), value).apply();
    }

    public boolean isEnabled() {
        return preferences.getBoolean(Strings.decode("", ""), false);
    }

    public String getStringC() {
        return preferences.getString(Strings.decode("", ""), "");
    }
    public String getStringD() {
        return preferences.getString(Strings.decode("", ""), "");
    }
    public String getStringE() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    /**
     * Returns the stored string with every occurrence of a fixed substring removed; an absent key
     * gives an empty string.
     */
    public String getStringWithoutMarks() {
        return preferences.getString(Strings.decode("", ""), "").replace(Strings.decode("", ""), "");
    }
    public String getStringG() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    /**
     * An absent key yields the default empty string, and Integer.parseInt then throws
     * NumberFormatException, as it does for any non-numeric stored text.
     */
    public int getIntFromString() {
        return Integer.parseInt(preferences.getString(Strings.decode("", ""), ""));
    }

    public String getStringI() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    public int getIntJ() {
        return preferences.getInt(Strings.decode("", ""), 0);
    }

    public String getStringK() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    public boolean isFlagM() {
        return preferences.getBoolean(Strings.decode("", ""), false);
    }

    public boolean isMarked() {
        return preferences.getBoolean(Strings.decode("", ""), false);
    }

    public void storeStringO(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeFlagP(boolean flag) {
        editor.putBoolean(Strings.decode("", ""), flag).apply();
    }
    public void storeFlagQ(boolean flag) {
        editor.putBoolean(Strings.decode("", ""), flag).apply();
    }

    public void storeStringR(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }
    public void storeStringS(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeFlagT(boolean flag) {
        editor.putBoolean(Strings.decode("", ""), flag).apply();
    }

    public void storeStringU(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeStringV(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeStringW(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeStringX(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeStringY(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public void storeStringZ(String string) {
        editor.putString(Strings.decode("", ""), string).apply();
    }

    public String getConfig() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    public String getUsername() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    public String getPassword() {
        return preferences.getString(Strings.decode("", ""), "");
    }

    public void saveHostAddress(String host) {
        editor.putString(Strings.decode("", ""), host).apply();
    }

    public void selectServer(String server) {
        editor.putString(Strings.decode("", ""), server).apply();
    }

    /**
     * True when the stored int is 0 or the key is absent, since the default is 0; any other stored
     * value, such as 1, gives false.
     */
    public boolean isUdpMode() {
        return preferences.getInt(Strings.decode("", ""), 0) == 0;
    }

}
