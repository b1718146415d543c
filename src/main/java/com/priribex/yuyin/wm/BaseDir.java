package com.priribex.yuyin.wm;

import android.net.Uri;

import com.github.k1rakishou.fsaf.manager.base_directory.BaseDirectory;

/**
 * The base directory that getBasicUserPathsFor11Fuck registers: the document tree it is given.
 */
public class BaseDir extends BaseDirectory {
    private final Uri dirUri;

    public BaseDir(Uri dirUri) {
        this.dirUri = dirUri;
    }

    @Override
    public Uri getDirUri() {
        return dirUri;
    }
}
