package com.bravolin.stickynotes.dropbox;

import i.b.a.i_2;

/**
 * Process-wide holder for a single Dropbox client shared by the tasks.
 */
public class DropboxClient {
    private static i.b.a.y.a client;
    public static i.b.a.y.a getClient() {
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
            i_2.b builder = i_2.e("examples-v2-demo");
            builder.b(i.b.a.u.b.d_4);
            i_2 requestConfig = builder.a();
            // Create Dropbox client
            client = new i.b.a.y.a(requestConfig, accessToken);
        }
    }
}
