/*
 * Builds a picker intent for any openable content and turns the picked URI into a file path.
 * getPath branches on the URI: document URIs by provider authority and id, plain content URIs, and
 * file URIs. Most branches end in getDataColumn, which reads the first row's _data column through
 * the ContentResolver.
 */
package com.renvovia.plugins.MultipleFileSelector;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Builds the file picker intent and turns the picked URIs into file paths.
 */
public class FileUtils {

    /**
     * Private, so the class holds only static helpers and is never instantiated.
     */
    private FileUtils() {
    }

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * The file path behind a file: URI, a content: URI with a _data column, or a document of the
     * external storage, downloads or media providers; null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids look like "<prefix>:<rest>"; for example "primary:Download/a.pdf"
            // splits into "primary" and "Download/a.pdf".
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equalsIgnoreCase(split[0])) {
                        // For example "primary:Download/a.pdf" becomes the external storage
                        // directory followed by "/Download/a.pdf".
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    // Volumes other than "primary" have no path worked out here.
                    return null;
                case "com.android.providers.downloads.documents":
                    // Newer providers give the path itself as "raw:<path>".
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    // Any other id is parsed as a numeric row id of the public downloads table; a
                    // non-numeric id makes Long.parseLong throw NumberFormatException.
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    // The prefix picks the MediaStore table and the rest is the row's _ID; for
                    // example "image:42" queries the Images table for _ID "42".
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        // Any other prefix falls back to the generic files table of the external
                        // volume.
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    // Other document providers: ask the document URI itself for a _data column.
                    return getDataColumn(context, uri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor; if query returns null, close is skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // Yields null when there is no cursor, no row, or the provider has no _data column
            // (getColumnIndex returns -1).
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
