// Stand-in for the Dropbox Core SDK's UploadBuilder: writes the stream to its path under the stand-in Dropbox folder.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    /** Only OVERWRITE is offered, so an existing file is always replaced. */
    public UploadBuilder withMode(WriteMode mode) {
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        File file = files.fileAt(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return files.metadataOf(path);
    }
}
