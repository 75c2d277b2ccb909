package com.bravolin.stickynotes.dropbox;

import com.dropbox.core.DbxRequestConfig;

/**
 * Process-wide holder for a single Dropbox client shared by the tasks.
 */
public class DropboxClient {
    private static com.dropbox.core.v2.DbxClientV2 client;
    public static com.dropbox.core.v2.DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * Only the first call builds the client. Later calls, even with another token, keep the
     * existing one.
     */
    public static void initClient(String accessToken) {
        if (client == null) {
            DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("examples-v2-demo");
            builder.withHttpRequestor(com.dropbox.core.http.StandardHttpRequestor.INSTANCE);
            DbxRequestConfig requestConfig = builder.build();
            // Create Dropbox client
            client = new com.dropbox.core.v2.DbxClientV2(requestConfig, accessToken);
        }
    }
}
