// Stand-in for FSAF's BadPathSymbolResolutionStrategy (the storage access library): what to do
// with a bad symbol in a path. Only the value MainActivity passes is here.
package com.github.k1rakishou.fsaf;

public enum BadPathSymbolResolutionStrategy {
    ThrowAnException
}
