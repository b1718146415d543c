// Stand-in for FSAF's DirectoryManager: keeps the registered base directories.
package com.github.k1rakishou.fsaf.manager.base_directory;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DirectoryManager {
    private final Map<Class<?>, BaseDirectory> baseDirs = new LinkedHashMap<>();

    public DirectoryManager(Context context) {
    }

    public void registerBaseDir(Class<?> clazz, BaseDirectory baseDir) {
        baseDirs.put(clazz, baseDir);
    }

    /** Whether uri lies in one of the registered base directories. */
    public boolean isUnderBaseDir(Uri uri) {
        for (BaseDirectory baseDir : baseDirs.values()) {
            if (uri.toString().startsWith(baseDir.getDirUri().toString())) {
                return true;
            }
        }
        return false;
    }
}
