package com.bramerel.vault.video.hidden.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MyFileUtils {

    private static final String UNKNOWN_MIME = "application/octet-stream";

    /**
     * The MIME type from the file's extension. A leading dot marks a hidden name, not an
     * extension, so ".a.jpg" gives "image/jpeg". Never null: an unknown or missing extension gives
     * "application/octet-stream".
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return UNKNOWN_MIME;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return mime == null ? UNKNOWN_MIME : mime;
    }

    /**
     * The file behind a picker's Uri: a file: Uri, a document of the primary shared storage, or a
     * content: Uri whose provider answers the _data column. Null when there is none.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                return new File(Environment.getExternalStorageDirectory(), split[1]);
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    return path == null ? null : new File(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
