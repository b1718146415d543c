package com.priribex.yuyin.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Maps document and tree URIs of external storage to the file paths they name.
 */
public class FileDirectory {
    public static final FileDirectory INSTANCE = new FileDirectory();

    /**
     * Document id primary:&lt;rel&gt; gives &lt;shared storage&gt;/&lt;rel&gt;; another volume's
     * &lt;vol&gt;:&lt;rel&gt; gives /storage/&lt;vol&gt;/&lt;rel&gt;.
     */
    public String getAbsolutePath(Context context, Uri uri) {
        String documentId = DocumentsContract.isTreeUri(uri) && uri.getPathSegments().size() < 4
                ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
        String[] segment = documentId.split(":", 2);
        String relative = segment.length > 1 ? segment[1] : "";
        File volume = "primary".equalsIgnoreCase(segment[0])
                ? Environment.getExternalStorageDirectory() : new File("/storage", segment[0]);
        return new File(volume, relative).getAbsolutePath();
    }
}
