// Stand-in for the Dropbox Core SDK's DbxUserFilesRequests: reads and writes files under the stand-in Dropbox folder.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class DbxUserFilesRequests {
    private final File root;

    public DbxUserFilesRequests(File root) {
        this.root = root;
    }

    /** Dropbox paths ignore case, so each file is kept under its lower-case path. */
    File fileAt(String path) {
        return new File(root, path.toLowerCase(Locale.ROOT));
    }

    FileMetadata metadataOf(String path) throws DbxException {
        File file = fileAt(path);
        if (!file.isFile()) {
            throw new DbxException("path/not_found/: " + path);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return new FileMetadata(name, path.toLowerCase(Locale.ROOT), Long.toHexString(file.lastModified()),
                file.length(), new Date(file.lastModified()));
    }

    public Metadata getMetadata(String path) throws DbxException {
        return metadataOf(path);
    }

    /**
     * The rev argument is ignored and the file as it is now is read; the SDK downloads the named
     * revision when one is given.
     */
    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        FileMetadata metadata = metadataOf(path);
        try {
            return new DbxDownloader<>(metadata, new FileInputStream(fileAt(path)));
        } catch (IOException e) {
            throw new DbxException("download failed: " + e.getMessage());
        }
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }
}
