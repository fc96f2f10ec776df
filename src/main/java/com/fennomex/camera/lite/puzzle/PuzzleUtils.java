/*
 * Small helpers for the collage screen: they render a PuzzleView into a bitmap, check that a path
 * names an existing file, and resolve a content Uri to a file path through the media DATA column.
 */
package com.fennomex.camera.lite.puzzle;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.fennomex.camera.lite.puzzle.view.PuzzleView;

import java.io.File;

public class PuzzleUtils {

    public static Bitmap viewToBitmap(PuzzleView view) {
        view.prepareForDraw();
        // invalidate may only be called on the main thread, so other threads use postInvalidate;
        // the draw below runs at once into the new bitmap either way.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.invalidate();
        } else {
            view.postInvalidate();
        }
        // The bitmap has the view's current size; a view not yet laid out has width or height 0,
        // and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return new File(path).exists();
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read; any failure reading the column is caught and leaves path
        // null.
        if (cursor.moveToFirst()) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaColumns.DATA);
                path = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed on every path that opened it; a null cursor returns early above.
        cursor.close();
        return path;
    }

}
