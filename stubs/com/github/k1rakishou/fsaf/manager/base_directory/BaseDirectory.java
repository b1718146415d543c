// Stand-in for FSAF's BaseDirectory: a document tree the app may reach files under.
package com.github.k1rakishou.fsaf.manager.base_directory;

import android.net.Uri;

public abstract class BaseDirectory {
    public abstract Uri getDirUri();
}
