// Stand-in for the Dropbox Core SDK's FileMetadata: a file in the stand-in Dropbox folder.
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {
    private final String rev;
    private final long size;
    private final Date clientModified;

    public FileMetadata(String name, String pathLower, String rev, long size, Date clientModified) {
        super(name, pathLower);
        this.rev = rev;
        this.size = size;
        this.clientModified = clientModified;
    }

    public String getRev() {
        return rev;
    }

    public long getSize() {
        return size;
    }

    public Date getClientModified() {
        return clientModified;
    }
}
