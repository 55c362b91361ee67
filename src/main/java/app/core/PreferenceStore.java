/*
 * Wraps one private SharedPreferences file, opened once in the constructor, with typed getters
 * that return the given default when a key is absent. edit() hands out a wrapper whose put, remove
 * and clear calls forward one to one to a platform editor and return the wrapper, so chained calls
 * keep this type. Changes reach the file only when commit() or apply() runs on that same wrapper.
 * Each edit() call starts a separate editor, so pending changes on one are not seen through
 * another.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import util.Strings;

public class PreferenceStore {

    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(Strings.decode("", ""), Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * A new platform editor is wrapped on every call, so a caller that keeps one Editor must save
     * through that Editor.
     */
    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor implements SharedPreferences.Editor {

        public final SharedPreferences.Editor editor;

        public Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        /**
         * commit writes synchronously and reports success, while apply returns at once and writes
         * in the background, as the platform defines them.
         */
        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
