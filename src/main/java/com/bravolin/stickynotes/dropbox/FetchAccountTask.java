/*
 * Looks up the signed-in Dropbox account off the main thread and hands the result, or the caught
 * exception, to a callback on the main thread.
 */
package com.bravolin.stickynotes.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.FullAccount;

public class FetchAccountTask extends AsyncTask<Void, Void, FullAccount> {

    private final com.dropbox.core.v2.DbxClientV2 client;
    private final FetchAccountTask.AccountCallback callback;
    /**
     * Set on the worker thread when the request fails and read in onPostExecute, which AsyncTask
     * runs only after doInBackground returns.
     */
    private Exception error;

    public interface AccountCallback {
        void onSuccess(FullAccount result);

        void onError(Exception e);
    }

    public FetchAccountTask(com.dropbox.core.v2.DbxClientV2 client, FetchAccountTask.AccountCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return client.users().getCurrentAccount();
        } catch (DbxException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);
        // A failure goes to onError alone; onSuccess is reached only when no exception was caught.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
