package com.bravolin.stickynotes.dropbox;

import com.dropbox.core.DbxRequestConfig;

/**
 * Process-wide holder for a single Dropbox client shared by the tasks.
 */
public class DropboxClient {
    private static com.dropbox.core.v2.DbxClientV2 client;
    private static String clientToken;
    public static com.dropbox.core.v2.DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * The first call builds the client, and so does a call with another token, as after signing
     * in again. A call with the same token keeps the existing one.
     */
    public static void initClient(String accessToken) {
        if (client == null || !accessToken.equals(clientToken)) {
            clientToken = accessToken;
            DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("examples-v2-demo");
            builder.withHttpRequestor(com.dropbox.core.http.StandardHttpRequestor.INSTANCE);
            DbxRequestConfig requestConfig = builder.build();
            // Create Dropbox client
            client = new com.dropbox.core.v2.DbxClientV2(requestConfig, accessToken);
        }
    }
}
