// Stand-in for FSAF's FileManager (the storage access library): reaches the files of registered
// document trees through androidx DocumentFile.
package com.github.k1rakishou.fsaf;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.github.k1rakishou.fsaf.file.AbstractFile;
import com.github.k1rakishou.fsaf.file.ExternalFile;
import com.github.k1rakishou.fsaf.manager.SnapshotFileManager;
import com.github.k1rakishou.fsaf.manager.base_directory.BaseDirectory;
import com.github.k1rakishou.fsaf.manager.base_directory.DirectoryManager;

import java.util.ArrayList;
import java.util.List;

public class FileManager {
    private final Context context;
    private final DirectoryManager directoryManager;

    /**
     * The strategy argument is ignored in this stub, while FSAF's FileManager uses it to decide
     * what happens to bad symbols in file names.
     */
    public FileManager(Context context, BadPathSymbolResolutionStrategy strategy, DirectoryManager directoryManager) {
        this.context = context;
        this.directoryManager = directoryManager;
    }

    public <T extends BaseDirectory> void registerBaseDir(Class<T> clazz, T baseDir) {
        directoryManager.registerBaseDir(clazz, baseDir);
    }

    /** The document at uri, or null when uri lies in no registered base directory. */
    public ExternalFile fromUri(Uri uri) {
        if (!directoryManager.isUnderBaseDir(uri)) {
            return null;
        }
        // From the tree's root down to the document, by name.
        String treeId = DocumentsContract.getTreeDocumentId(uri);
        String documentId = uri.getPathSegments().size() >= 4 ? DocumentsContract.getDocumentId(uri) : treeId;
        DocumentFile file = DocumentFile.fromTreeUri(context, DocumentsContract.buildTreeDocumentUri(uri.getAuthority(), treeId));
        for (String name : documentId.substring(treeId.length()).split("/")) {
            if (!name.isEmpty() && file != null) {
                file = file.findFile(name);
            }
        }
        return file == null ? null : new ExternalFile(file);
    }

    public SnapshotFileManager createSnapshot(AbstractFile dir, boolean includeSubDirs) {
        return new SnapshotFileManager(dir, includeSubDirs);
    }

    public List<AbstractFile> listFiles(AbstractFile dir) {
        List<AbstractFile> files = new ArrayList<>();
        for (DocumentFile child : dir.getDocumentFile().listFiles()) {
            files.add(new ExternalFile(child));
        }
        return files;
    }

    public boolean exists(AbstractFile file) {
        return file.getDocumentFile().exists();
    }

    public boolean isDirectory(AbstractFile file) {
        return file.getDocumentFile().isDirectory();
    }

    public boolean isFile(AbstractFile file) {
        return file.getDocumentFile().isFile();
    }

    public String getName(AbstractFile file) {
        return file.getDocumentFile().getName();
    }

    public long lastModified(AbstractFile file) {
        return file.getDocumentFile().lastModified();
    }
}
