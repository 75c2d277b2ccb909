/*
 * Downloads the Dropbox entry at /StickyNotes into the public Downloads folder in the background
 * and reports the saved file or the error to a callback on the main thread. doInBackground first
 * gets the entry's metadata through the shared DropboxClient and makes sure the folder is usable.
 * It then streams that revision into a file of the same name and asks the media scanner to index
 * it. Each failure stores its exception in error and returns null, and onPostExecute picks the
 * callback from error.
 */
package com.bravolin.stickynotes.dropbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveFileTask extends AsyncTask<FileMetadata, Void, File> {

    private final com.dropbox.core.v2.DbxClientV2 client;
    private final Context context;
    private final FileSaveCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute; a non-null value means the task failed.
     */
    private Exception error;

    public interface FileSaveCallback {
        void onSuccess(File result);

        void onError(Exception e);
    }

    public SaveFileTask(Context context, com.dropbox.core.v2.DbxClientV2 client, FileSaveCallback callback) {
        this.context = context;
        this.client = client;
        this.callback = callback;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected File doInBackground(FileMetadata... params) {
        FileMetadata metadata = null;
        try {
            metadata = (FileMetadata) DropboxClient.getClient().files().getMetadata("/StickyNotes");
        } catch (DbxException e) {
            e.printStackTrace();
            error = e;
            return null;
        }


        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The local file takes the Dropbox entry's own name, so an existing file of that name in
        // Downloads is truncated when the output stream opens.
        File file = new File(path, metadata.getName());

        // Make sure the Downloads directory exists.
        if (!path.exists()) {
            if (!path.mkdirs()) {
                error = new RuntimeException("Unable to create directory: " + path);
                return null;
            }
        } else if (!path.isDirectory()) {
            error = new IllegalStateException("Download path is not a directory: " + path);
            return null;
        }

        // Download the file.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // Passing the revision from the metadata pins the download to the version that was
            // just looked up.
            client.files().download(metadata.getPathLower(), metadata.getRev()).download(outputStream);
        } catch (DbxException e) {
            error = e;
            return null;
        } catch (IOException e) {
            error = e;
            return null;
        }

        // Tell android about the file
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        // The scan broadcast lets apps that list media files see the new download without waiting
        // for a later scan.
        context.sendBroadcast(intent);

        return file;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
