package com.lanvedor.chat.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked image's URI.
 */
public class FilePathResolver {

    /**
     * Returns the path of a file: URI, or the media store's data column for a content: URI; null
     * when there is none (the resolver finds no provider for other schemes).
     */
    public static String resolve(Context context, Uri uri) {
        // A file: URI carries the path itself, so there is nothing to query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. getColumnIndexOrThrow throws IllegalArgumentException if
            // the provider has no data column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            // The cursor is closed on every path, including when the column lookup throws.
            cursor.close();
        }
    }
}
