// Stand-in for FSAF's ExternalFile: a file reached through the Storage Access Framework.
package com.github.k1rakishou.fsaf.file;

import androidx.documentfile.provider.DocumentFile;

public class ExternalFile extends AbstractFile {
    public ExternalFile(DocumentFile documentFile) {
        super(documentFile);
    }
}
