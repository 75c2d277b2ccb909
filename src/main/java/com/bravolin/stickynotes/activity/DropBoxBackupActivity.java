/*
 * Runs the Dropbox backup screen, which uploads the local backup file and downloads a copy to
 * restore the database. The authorize button starts OAuth or clears the stored token. The backup
 * and restore buttons go through runFileAction, which checks the storage permissions each
 * FileAction needs and may show a rationale dialog before requesting them.
 * onRequestPermissionsResult maps the request code back through FileAction.fromCode to resume the
 * same action. Uploads run in UploadFileTask and downloads in SaveFileTask, whose result is passed
 * to Utils.restoreDatabaseFrom. onClientReady fetches the account to relabel the authorize button
 * and enable the file buttons.
 */
package com.bravolin.stickynotes.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.design.Button;
import com.bravolin.stickynotes.dropbox.BaseDropboxActivity;
import com.bravolin.stickynotes.dropbox.DropboxClient;
import com.bravolin.stickynotes.dropbox.FetchAccountTask;
import com.bravolin.stickynotes.dropbox.SaveFileTask;
import com.bravolin.stickynotes.dropbox.UploadFileTask;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.Utils;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.text.DateFormat;

public class DropBoxBackupActivity extends BaseDropboxActivity {
    private static final String TAG = DropBoxBackupActivity.class.getName();

    Button authorizeButton, restoreButton, backupButton;
    /**
     * Remote destination passed as the second argument to UploadFileTask; it is never changed
     * here.
     */
    private String dropboxPath = "";

    private void setupListeners() {

        authorizeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button logs in or out depending on the stored login; the button states
                // are not changed in this handler.
                if (!isLoggedIn()) {
                    com.dropbox.core.android.Auth.startOAuth2Authentication(DropBoxBackupActivity.this, getString(R.string.app_key));
                } else {
                    clearAccessToken();
                }
            }
        });

        backupButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                runFileAction(FileAction.UPLOAD);
            }
        });

        restoreButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                runFileAction(FileAction.DOWNLOAD);
            }
        });
    }


    private void downloadFile() {
        // The spinner cannot be cancelled, so the screen stays blocked until one of the callbacks
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Downloading");
        dialog.show();

        new SaveFileTask(this, DropboxClient.getClient(), new SaveFileTask.FileSaveCallback() {

            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                Log.e(TAG, "Failed to download file.", e);
                showToast("Failed to download file");

            }

            @Override
            public void onSuccess(File result) {
                dialog.dismiss();
                // A null result closes the dialog without restoring anything or showing a message.
                if (result != null) {
                    Utils.logEvent("tag", result.getPath() + "  " + result.getName() + "  " + result.getAbsolutePath());
                    Utils.restoreDatabaseFrom(getApplicationContext(), result);
                }
            }
        }).execute();
    }

    /**
     * Check if permission is granted for given action
     */
    private boolean hasPermissions(FileAction action) {
        // Returns false at the first denied permission; an action whose permission list is empty
        // counts as allowed.
        for (String permission : action.getPermissions()) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(this, permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void performFileAction(FileAction action) {
        switch (action) {
            case UPLOAD:
                // Uploads the StickyNotes file in MyStickyNotes/backup on external storage, the
                // same directory the local backup screen checks.
                uploadFile(Environment.getExternalStorageDirectory().getPath() + "/MyStickyNotes/backup/StickyNotes");
                break;
            case DOWNLOAD:
                downloadFile();
                break;
            default:
                Log.e(TAG, "Can't perform unhandled file action: " + action);
        }
    }

    /**
     * Run the given file action (showing the rationale if necessary)
     */
    private void runFileAction(final FileAction action) {
        // With permissions in place the action runs at once; otherwise it resumes in
        // onRequestPermissionsResult after the system dialog.
        if (hasPermissions(action)) {
            performFileAction(action);
        } else {
            if (shouldShowRationale(action)) {
                // Positive requests the permissions; Cancel only closes the dialog, so the action
                // is dropped.
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                        .setMessage("This app requires storage access to download and upload files.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(action);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create().show();
            } else {
                requestPermissions(action);
            }
        }
    }

    /**
     * Request the given permissions
     */
    private void requestPermissions(FileAction action) {
        // The enum ordinal is the request code, so onRequestPermissionsResult can recover the
        // action from it.
        ActivityCompat.requestPermissions(this, action.getPermissions(), action.getCode());
    }

    private void setupViews() {
        backupButton = (Button) findViewById(R.id.backup);
        restoreButton = (Button) findViewById(R.id.restore);
        authorizeButton = (Button) findViewById(R.id.authorize);

        // The first state comes from the stored login; onClientReady enables both buttons again
        // once the account fetch succeeds.
        boolean enabled = isLoggedIn();

        restoreButton.setEnabled(enabled);
        backupButton.setEnabled(enabled);
    }

    /**
     * Check if explanation for permission required
     */
    private boolean shouldShowRationale(FileAction action) {
        for (String permission : action.getPermissions()) {
            // True if any one of the action's permissions needs an explanation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    private void uploadFile(String path) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Uploading");
        dialog.show();

        // Arguments to execute are the local path first and the remote path second.
        new UploadFileTask(DropBoxBackupActivity.this, DropboxClient.getClient(), new UploadFileTask.UploadCallback() {
            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                Log.e(TAG, "Failed to upload file.", e);
                showToast("Failed to upload file");
                dialog.dismiss();
            }

            @Override
            public void onUploadComplete(FileMetadata result) {
                Utils.logEvent("tag",
                        result.getName() + " size " + result.getSize() + " modified " +
                                DateFormat.getDateTimeInstance().format(result.getClientModified()));


                // The dialog is dismissed only after the success toast, so the screen stays
                // blocked while the result is logged.
                showToast("Backup Done Successfully");
                dialog.dismiss();
                // Fetches the account again to refresh the button label and states.
                onClientReady();
            }
        }).execute(path, dropboxPath);
    }

    @Override
    protected void onClientReady() {
        new FetchAccountTask(DropboxClient.getClient(), new FetchAccountTask.AccountCallback() {
            @Override
            public void onError(Exception e) {
                Log.e(getClass().getName(), "Failed to get account details.", e);
            }

            @Override
            public void onSuccess(com.dropbox.core.v2.users.FullAccount account) {
                // The label adds " Logout" because a click while logged in clears the token.
                authorizeButton.setText(account.getName().getDisplayName() + " Logout");

                restoreButton.setEnabled(true);
                backupButton.setEnabled(true);
            }
        }).execute();
    }

    public void showToast(String msg) {
        CustomToast.showToast(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK uploads the returned content URI, passed in its string
        // form as the local path.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            uploadFile(uri.toString());

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropbox_backup);

        setupToolbar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViews();

        setupListeners();
    }

    /**
     * Called when a menu item is selected, return a boolean value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // fromCode throws IllegalArgumentException for a code outside the enum's range, so only
        // codes made by requestPermissions here are expected.
        FileAction action = FileAction.fromCode(requestCode);
        // An empty grantResults array, as happens when the request is interrupted, counts as
        // denied; for example {} gives false, and {GRANTED} gives true unless the loop finds a
        // denial.
        boolean allPermissionsGranted = grantResults.length > 0;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allPermissionsGranted = false;
                Log.w(TAG, "User denied " + permissions[i] +
                        " permission to perform file action: " + action);
                break;
            }
        }

        // On success the pending action runs, just as if the permission had been present at the
        // click.
        if (allPermissionsGranted) {
            performFileAction(action);
        } else {
            String message = "";
            switch (action) {
                case UPLOAD:
                    message = "Can't upload file: read access denied. Please grant storage permissions to use this functionality.";
                    break;
                case DOWNLOAD:
                    message = "Can't download file: write access denied. Please grant storage permissions to use this functionality.";
                    break;
                default:
                    // Returns before the toast, so no message is shown for an action without a
                    // case.
                    return;
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enum used to identify the request code to request permissions via
     * ActivityCompat.requestPermissions
     */
    private enum FileAction {
        /**
         * The order of the constants defines the request codes: DOWNLOAD is 0 and UPLOAD is 1, so
         * reordering them changes the code sent to the permission request. A download needs write
         * access and an upload needs read access.
         */
        DOWNLOAD(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        UPLOAD(
                Manifest.permission.READ_EXTERNAL_STORAGE
        );

        /**
         * A cached copy of values(), so fromCode does not allocate a new array on each call.
         */
        private static final FileAction[] enumValues = values();

        public static FileAction fromCode(int code) {
            // Rejects codes that are not an ordinal, e.g. 2 or -1.
            if (code < 0 || code >= enumValues.length) {
                throw new IllegalArgumentException("Invalid FileAction code: " + code);
            }
            return enumValues[code];
        }

        private final String[] permissions;

        FileAction(String... permissions) {
            // The varargs array is stored as given, and getPermissions returns that same array.
            this.permissions = permissions;
        }

        public int getCode() {
            return ordinal();
        }

        public String[] getPermissions() {
            return permissions;
        }
    }

}
