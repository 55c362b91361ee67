/*
 * Runs app startup at process launch: the platform creates content providers before the
 * application's onCreate, and onCreate reads this provider's own manifest metadata and hands it to
 * AppInitializer.discoverInitializers. The data methods do nothing: query, getType and insert
 * return null, and delete and update report zero rows.
 */
package app.startup;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.startup.StartupException;

public class InitializationProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        try {
            Bundle metadata = context.getPackageManager().getProviderInfo(new ComponentName(context, getClass()), PackageManager.GET_META_DATA).metaData;
            AppInitializer.getInstance(context).discoverInitializers(metadata);
        } catch (PackageManager.NameNotFoundException e) {
            // Without its own provider entry the metadata can't be read, so the failure is
            // rethrown as an unchecked StartupException and startup stops instead of going on with
            // no initializers run.
            throw new StartupException(e);
        }
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
