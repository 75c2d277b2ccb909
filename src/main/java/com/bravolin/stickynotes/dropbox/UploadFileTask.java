/*
 * Uploads one local file into a Dropbox folder in the background and reports the resulting
 * metadata, or the error, to a callback on the main thread.
 */
package com.bravolin.stickynotes.dropbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

	private final com.dropbox.core.v2.DbxClientV2 client;
	private final UploadCallback callback;
	private Exception error;

	public interface UploadCallback {
		void onUploadComplete(FileMetadata result);

		void onError(Exception e);
	}

	public UploadFileTask(Context context, com.dropbox.core.v2.DbxClientV2 client, UploadCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected FileMetadata doInBackground(String... params) {

		// execute takes two strings: params[0] is the local file path and params[1] is the Dropbox
		// folder. The remote name is the local file's name, so "/data/x/StickyNotes" with
		// "/Backup" goes to "/Backup/StickyNotes".
		String localUri = params[0];
		File localFile = new File(localUri);
		String dropboxPath = params[1];

		String fileName = localFile.getName();

		// Upload file.
		try (InputStream inputStream = new FileInputStream(localFile)) {
			UploadBuilder uploadBuilder = client.files().uploadBuilder(dropboxPath + "/" + fileName);
			// OVERWRITE replaces a file already at that path instead of failing or renaming the
			// upload.
			uploadBuilder.withMode(WriteMode.OVERWRITE);
			return uploadBuilder.uploadAndFinish( inputStream);
		} catch (DbxException e) {
			error = e;
		} catch (IOException e) {
			error = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(FileMetadata result) {
		super.onPostExecute(result);
		if (error != null) {
			callback.onError(error);
		} else if (result == null) {
			// Callers of onError must accept a null exception: this branch is reached when no
			// exception was recorded but no metadata came back.
			callback.onError(null);
		} else {
			callback.onUploadComplete(result);
		}
	}
}
