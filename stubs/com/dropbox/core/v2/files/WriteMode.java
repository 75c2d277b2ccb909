// Stand-in for the Dropbox Core SDK's WriteMode: the one mode the project uploads with.
package com.dropbox.core.v2.files;

public final class WriteMode {
    public static final WriteMode OVERWRITE = new WriteMode();

    private WriteMode() {
    }
}
