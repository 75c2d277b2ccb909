// Stand-in for the Dropbox Core SDK's DbxDownloader: copies a stand-in Dropbox file into the caller's stream.
package com.dropbox.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbxDownloader<R> {
    private final R result;
    private final InputStream body;

    public DbxDownloader(R result, InputStream body) {
        this.result = result;
        this.body = body;
    }

    public R download(OutputStream out) throws DbxException, IOException {
        try (InputStream in = body) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return result;
    }
}
