// Stand-in for the Dropbox Android SDK's Auth: sign-in is only recorded; the token is handed back on return to the screen.
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {
    private static String token;

    /** Records the sign-in request; no Dropbox page opens. */
    public static void startOAuth2Authentication(Context context, String appKey) {
        token = appKey + "-" + UUID.randomUUID();
    }

    /** The token of the last sign-in request, or null when none was made. */
    public static String getOAuth2Token() {
        return token;
    }
}
