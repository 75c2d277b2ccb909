/*
 * Decides when to ask the user to rate the app and shows the prompt. rateAppIfNeeded keeps a
 * launch count and a first-launch time in the "apprater" preferences. It opens the dialog from the
 * third launch on, once two days have passed since the first launch, and the dialog's buttons
 * write through the same editor. Rating or declining sets "dontshowagain", which ends all later
 * checks, while reminding pushes the first-launch time forward.
 */
package com.bravolin.stickynotes.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.R;

public class AppRater {

	public static void rateAppIfNeeded(final Context context) {

		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet, so the current time becomes the
		// start of the two-day wait.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least two days before opening
		if (launch_count >= 3) {
			// 2 * 24 * 60 * 60 * 1000 is 172800000 ms, two days, and fits in an int. With a first
			// launch at time T, a third launch before T + 172800000 shows nothing.
			if (System.currentTimeMillis() >= date_firstLaunch + (2 * 24 * 60 * 60 * 1000)) {
				try {
					Analytics.getInstance(context).logEvent("app_rate_show", "device_info", Utils.getDeviceInfo());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				showRateDialog(context, editor);
			}
		}

		// commit writes the counter and first-launch time synchronously right after show returns,
		// before any dialog button can be pressed.
		editor.commit();
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Hi Friends, We are constantly working to improve this app for you."
				+ "If you enjoy using "+context.getResources().getString(R.string.app_name)+", please take a moment to rate it. Thanks for Your Support!!!");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(context.getResources().getString(R.string.app_name));
		builder.setPositiveButton("Rate 5 stars!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The market: scheme opens the store app; when no app handles it, the
					// ActivityNotFoundException branch opens the web page for the same package id.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
				}
				// editor may be null when showRateDialog is called directly, and then the choice
				// is not saved.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				try {
					Analytics.getInstance(context).logEvent("app_rate", "action", "rate_now", "device_info", Utils.getDeviceInfo());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				try {
					Analytics.getInstance(context).logEvent("app_rate", "action", "no_thanks", "device_info", Utils.getDeviceInfo());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Analytics.getInstance(context).logEvent("app_rate", "action", "remind", "device_info", Utils.getDeviceInfo());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (editor != null) {
					// Adds 86400000 ms, one day, to the stored first-launch time, so the two-day
					// check is measured from a day later.
					editor.putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) + 86400000);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
