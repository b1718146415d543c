// Stand-in for FSAF's SnapshotFileManager: the listing of a folder read once, with its sub-folders
// when asked, so that later listings make no more queries.
package com.github.k1rakishou.fsaf.manager;

import androidx.documentfile.provider.DocumentFile;

import com.github.k1rakishou.fsaf.file.AbstractFile;
import com.github.k1rakishou.fsaf.file.ExternalFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapshotFileManager {
    private final Map<String, List<ExternalFile>> children = new HashMap<>();

    public SnapshotFileManager(AbstractFile dir, boolean includeSubDirs) {
        read(dir.getDocumentFile(), includeSubDirs);
    }

    private void read(DocumentFile dir, boolean includeSubDirs) {
        List<ExternalFile> files = new ArrayList<>();
        for (DocumentFile child : dir.listFiles()) {
            files.add(new ExternalFile(child));
            if (includeSubDirs && child.isDirectory()) {
                read(child, true);
            }
        }
        children.put(dir.getUri().toString(), files);
    }

    /** The children of dir as read in the snapshot; none for a folder it did not read. */
    public List<ExternalFile> listFiles(AbstractFile dir) {
        List<ExternalFile> files = children.get(dir.getFullPath());
        return files == null ? new ArrayList<>() : files;
    }
}
