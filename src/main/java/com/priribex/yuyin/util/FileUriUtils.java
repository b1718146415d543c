package com.priribex.yuyin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Opens the system folder picker on a folder of the shared storage, asking for a persistable
 * read and write grant of the tree the user picks.
 */
public class FileUriUtils {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /** Opens the picker at the storage root. */
    public static void startForRoot(Activity context, int requestCode) {
        start(context, requestCode, "primary:");
    }

    /** Opens the picker at the folder that path names below the storage root. */
    public static void startFor(String path, Activity context, int requestCode) {
        String relative = path.replaceFirst("^/storage/[^/]+/", "").replaceAll("/+$", "");
        start(context, requestCode, "primary:" + relative);
    }

    private static void start(Activity context, int requestCode, String documentId) {
        Uri uri = DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, documentId);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        context.startActivityForResult(intent, requestCode);
    }
}
