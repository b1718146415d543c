// Stand-in for Android's external-storage documents provider (authority
// com.android.externalstorage.documents), which Robolectric lacks: serves the files under
// Environment.getExternalStorageDirectory() by document id primary:<relative path>, answering the
// document, children and open-file requests that DocumentFile and DocumentFileCompat make. A plain
// ContentProvider, as the system would register it: the example and the tests register it.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.List;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** tree/T/document/D[/children] names D, tree/T and document/D name their second segment. */
    private static String documentId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.get(segments.size() >= 4 ? 3 : 1);
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        // Only primary: ids map to files here, and other ids such as "1A2B-3C4D:Music" throw
        // FileNotFoundException. The system provider also serves other mounted volumes by their
        // own ids.
        if (!documentId.startsWith("primary:")) {
            throw new FileNotFoundException("no volume for " + documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    private static String mimeType(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    private static void addRow(MatrixCursor cursor, String[] projection, String documentId, File file) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case Document.COLUMN_DOCUMENT_ID: row[i] = documentId; break;
                case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                case Document.COLUMN_MIME_TYPE: row[i] = mimeType(file); break;
                case Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                case Document.COLUMN_SIZE: row[i] = file.length(); break;
                case Document.COLUMN_FLAGS: row[i] = file.isDirectory()
                        ? Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_DELETE
                        : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE; break;
                default: row[i] = null;
            }
        }
        cursor.addRow(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String documentId = documentId(uri);
        File file;
        try {
            file = fileOf(documentId);
        } catch (FileNotFoundException e) {
            return cursor;
        }
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            String prefix = documentId.endsWith(":") ? documentId : documentId + "/";
            for (File child : children == null ? new File[0] : children) {
                addRow(cursor, columns, prefix + child.getName(), child);
            }
        } else if (file.exists()) {
            addRow(cursor, columns, documentId, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(documentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeType(fileOf(documentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Here insert answers null, and delete and update below answer 0, changing nothing. The system
     * provider, a DocumentsProvider, rejects all three calls with UnsupportedOperationException.
     */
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
