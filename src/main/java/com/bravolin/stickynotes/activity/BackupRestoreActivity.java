/*
 * Runs the local backup screen, which backs up the notes database to external storage, restores
 * it, and shares the database file. onCreate opens a NoteDatabaseHelper, wires the three buttons,
 * then calls updateBackupStatus. That method checks the storage state and looks for the backup
 * file, then sets the status text and which buttons are enabled. Backup and restore clicks hand
 * off to Utils, and a successful or failed backup refreshes the status again. The share button
 * goes through onClick, which sends the database file through a FileProvider URI. The helper lives
 * from onCreate to onDestroy, and both status and share read its database path.
 */
package com.bravolin.stickynotes.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.Button;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupRestoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in onCreate and closed in onDestroy; used only to find the live database file path.
     */
    NoteDatabaseHelper dbHelper;
    /**
     * Formatted modification time of the backup file; set only when updateBackupStatus finds one.
     */
    String backupDate;
    Button backupButton, restoreButton, shareButton;

    /**
     * Update status of backup
     */
    private void showBackupInfo(String msg, String date) {
        // Callers pass an empty date string to clear the date line when no backup date applies.
        TextView status = (TextView) findViewById(R.id.backup_status);
        status.setText(msg);
        TextView dateView = (TextView) findViewById(R.id.backup_date);
        dateView.setText(date);
    }

    /**
     * setup button listener
     */
    private void setupButtons() {

        // The share button is only ever enabled in updateBackupStatus, when a backup file exists;
        // otherwise it keeps the state the layout gives it.
        shareButton = (Button) findViewById(R.id.share_backup);

        // backup button
        backupButton = (Button) findViewById(R.id.backup_to_sdcard);

        // restore button
        restoreButton = (Button) findViewById(R.id.restore_from_sdcard);

        // Share clicks go to this activity's onClick. Backup and restore call straight into Utils.
        shareButton.setOnClickListener(this);
        backupButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Utils.backupDatabase returns false on failure, which only adds a toast; the
                // status is refreshed either way so the date and restore button match whatever
                // file now exists.
                if (!Utils.backupDatabase(BackupRestoreActivity.this)) {
                    CustomToast.showToast(BackupRestoreActivity.this, "Unable To Backup");
                }
                updateBackupStatus();
            }
        });
        restoreButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is not refreshed after a restore.
                Utils.restoreDatabase(BackupRestoreActivity.this);
            }
        });
    }

    /**
     * check if external storage is built-in or USB storage
     *
     * @return <code>true</code> if readable <code>false</code> otherwise
     */
    private boolean isMediaMounted() {
        String media = Environment.getExternalStorageState();
        Log.d("BackupRestoreActivity", "media: " + media);
        // A read-only mount still counts, so an existing backup can be found and restored;
        // isMediaWritable separately decides whether a new backup is allowed.
        return Environment.MEDIA_MOUNTED.equals(media)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(media);
    }

    /**
     * check if external storage is writable
     *
     * @return <code>true</code> if writable <code>false</code> otherwise
     */
    private boolean isMediaWritable() {
        String media = Environment.getExternalStorageState();
        Log.d("BackupRestoreActivity", "media: " + media);
        return Environment.MEDIA_MOUNTED.equals(media);
    }

    /**
     * refresh status of backup
     */
    private void updateBackupStatus() {
        // target
        File dstDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "MyStickyNotes/backup");
        // The backup file reuses the live database's file name, placed under MyStickyNotes/backup
        // on external storage.
        File dstFile = new File(dstDir, new File(dbHelper.getReadableDatabase()
                .getPath()).getName());

        // Kept in a local because the writability check at the end also uses it to decide whether
        // to show the read-only notice.
        boolean mediaMounted = isMediaMounted();

        // check for backup or media not available
        if (!mediaMounted) {
            // With no readable storage both actions are disabled and the date line is cleared.
            restoreButton.setEnabled(false);
            backupButton.setEnabled(false);
            showBackupInfo(
                    getString(R.string.sdcard_not_accessible),
                    "");
        } else if (dstFile.exists()) {
            // Pattern gives a two-digit day, abbreviated month name, four-digit year and a 12-hour
            // time with an AM/PM marker.
            java.text.DateFormat dateFormat = new SimpleDateFormat(
                    "dd-MMM-yyyy, hh:mm a");
            backupDate = dateFormat.format(new Date(dstFile.lastModified()));
            showBackupInfo(
                    getString(R.string.backup_found) + " "
                            + dstDir.getAbsolutePath(),
                    getString(R.string.backed_on) + " "
                            + backupDate);
            restoreButton.setEnabled(true);
            shareButton.setEnabled(true);
        } else {
            // Only restore is disabled here; the backup button is settled by the writability check
            // below.
            restoreButton.setEnabled(false);
            // The backup_not_found string is a format pattern that receives the backup directory
            // path.
            String status = String.format(
                    getString(R.string.backup_not_found),
                    dstDir.getAbsolutePath());
            showBackupInfo(status, "");
        }

        // media writable?
        TextView externalMediaStatus = (TextView) findViewById(R.id.external_media_status);
        // Runs after the branch above, so it overrides the backup button state. Writable media
        // enables backup and hides the notice. Read-only media disables backup and shows the
        // notice. Unmounted media disables backup and leaves the notice's visibility unchanged,
        // because the not-accessible message is already shown.
        if (isMediaWritable()) {
            externalMediaStatus.setVisibility(View.GONE);
            backupButton.setEnabled(true);
        } else {
            backupButton.setEnabled(false);
            if (mediaMounted) {
                externalMediaStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share button is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.share_backup) {
            try {
                // The file shared is the live database file located through the helper.
                File file = new File(dbHelper.getReadableDatabase().getPath());
                File dstDir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath(), "StickyNotes/temp");
                String filePath = dstDir.getAbsolutePath() + "/" + file.getName();
                // The timestamp in the subject and body is the database file's last modification
                // time.
                Date lastModDate = new Date(file.lastModified());
                DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a");
                String dateString = formatter.format(lastModDate);
                String shareSubject = getString(R.string.share_backup_subject) + " : " + dateString;
                String shareBody = getString(R.string.share_backup_body) + " : " + dateString;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/zip");
                // The authority string must match a FileProvider declared for this app, and the
                // file must lie inside one of its configured paths.
                shareIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this,
                                "com.bravolin.stickynotes.provider", file));
                // The chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            } catch (ActivityNotFoundException ex) {
                // If no activity can take the intent, the error is only printed and the user sees
                // nothing.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupButtons and updateBackupStatus look up views.
        setContentView(R.layout.manual_backup_restore);
        setupToolbar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before updateBackupStatus, which reads the database path through it.
        dbHelper = new NoteDatabaseHelper(this);

        // Buttons must be bound before updateBackupStatus changes their enabled state.
        setupButtons();

        updateBackupStatus();

    }

    /**
     * Called when a menu item is selected, return a boolean value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, and the item is still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the activity is torn down.
        dbHelper.close();
        super.onDestroy();
    }

}
