package org;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the "org" SDK's start-up provider (the SDK is not served): the app wraps it in
 * AppInitProvider, which attaches it on first use; its onCreate is the SDK's start, counted here.
 * It serves no data: queries find nothing and changes change nothing.
 */
public class AppContentProvider extends ContentProvider {
    private static int created;

    /** How many of these providers have started in this process. */
    public static synchronized int createdCount() {
        return created;
    }

    @Override
    public boolean onCreate() {
        synchronized (AppContentProvider.class) {
            created++;
        }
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
