package com.bravolin.stickynotes.dropbox;

import android.os.AsyncTask;

import i.b.a.g_2;
import i.b.a.y.h.d;

/**
 * Fetches account details in the background and hands them to AccountCallback on the main thread.
 */
public class FetchAccountTask extends AsyncTask<Void, Void, d> {

    private final i.b.a.y.a client;
    private final FetchAccountTask.AccountCallback callback;
    private Exception error;

    public interface AccountCallback {
        void onSuccess(d result);

        void onError(Exception e);
    }

    public FetchAccountTask(i.b.a.y.a client, FetchAccountTask.AccountCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected d doInBackground(Void... params) {
        try {
            return client.b().a();
        } catch (g_2 e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(d result) {
        super.onPostExecute(result);
        // A recorded error takes precedence. Otherwise onSuccess gets whatever the background call
        // returned.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
