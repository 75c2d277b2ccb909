package com.bravolin.stickynotes.dropbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import i.b.a.g_2;
import i.b.a.y.e.e0;
import i.b.a.y.e.h_2;
import i.b.a.y.e.w;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFileTask extends AsyncTask<String, Void, h_2> {

	private final i.b.a.y.a client;
	private final UploadCallback callback;
	private Exception error;

	public interface UploadCallback {
		void onUploadComplete(h_2 result);

		void onError(Exception e);
	}

	public UploadFileTask(Context context, i.b.a.y.a client, UploadCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected h_2 doInBackground(String... params) {

		// params[0] is the local file path and params[1] the Dropbox folder. Fewer than two params
		// throws ArrayIndexOutOfBoundsException.
		String localUri = params[0];
		File localFile = new File(localUri);
		String dropboxPath = params[1];

		String fileName = localFile.getName();

		// Upload file.
		try (InputStream inputStream = new FileInputStream(localFile)) {
			// The remote path is the folder plus the local file name, e.g. "/StickyNotes" and
			// "notes.db" give "/StickyNotes/notes.db".
			w uploadBuilder = client.a().f(dropboxPath + "/" + fileName);
			uploadBuilder.d(e0.d);
			return uploadBuilder.b( inputStream);
		} catch (g_2 e) {
			error = e;
		} catch (IOException e) {
			error = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(h_2 result) {
		super.onPostExecute(result);
		if (error != null) {
			callback.onError(error);
		} else if (result == null) {
			// A null result with no recorded error is still reported as onError, with a null
			// exception. Callbacks must accept null.
			callback.onError(null);
		} else {
			callback.onUploadComplete(result);
		}
	}
}
