/*
 * Connects a screen to Dropbox each time it resumes. A saved access token is used first; if none
 * is saved, the token from a just-finished Dropbox sign-in is stored in preferences under
 * "accessToken". Either way the shared DropboxClient is built for that token and the subclass is
 * told through onClientReady. With no token at all, nothing happens.
 */
package com.bravolin.stickynotes.dropbox;

import com.bravolin.stickynotes.activity.BaseActivity;
import com.bravolin.stickynotes.util.PrefUtils;

/**
* An abstract dropbox activity
* */
public abstract class BaseDropboxActivity extends BaseActivity {

    protected abstract void onClientReady();

    private void loginWithToken(String accessToken) {
        DropboxClient.initClient(accessToken);
        onClientReady();
    }

    protected boolean isLoggedIn() {
        return !(PrefUtils.getString(getApplicationContext(),"accessToken", "").isEmpty());
    }

    protected void clearAccessToken(){
        PrefUtils.remove(getApplicationContext(),"accessToken");
    }

    @Override
    protected void onResume() {
        super.onResume();
        String token = PrefUtils.getString(getApplicationContext(),"accessToken", "");
        if (token.isEmpty()) {
            // Gives null when no sign-in result is waiting, which ends onResume without a client.
            token = com.dropbox.core.android.Auth.getOAuth2Token();
            if (token != null) {
                PrefUtils.putString(getApplicationContext(),"accessToken", token);
            } else {
                // No access token yet, return.
                return;
            }
        }
        loginWithToken(token);
    }

}
