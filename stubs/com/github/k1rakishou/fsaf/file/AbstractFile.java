// Stand-in for FSAF's AbstractFile: a file or folder of a document tree, over androidx
// DocumentFile.
package com.github.k1rakishou.fsaf.file;

import androidx.documentfile.provider.DocumentFile;

public abstract class AbstractFile {
    final DocumentFile documentFile;

    AbstractFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    /** The document's URI as text. */
    public String getFullPath() {
        return documentFile.getUri().toString();
    }
}
