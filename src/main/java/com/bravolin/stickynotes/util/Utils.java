/*
 * Collects static helpers used across the app. They cover date and time parsing and formatting
 * with SimpleDateFormat, copying the notes database to and from external storage, and theme and
 * note-color lookups. Others build a device description for analytics, hide the keyboard, check
 * the overlay permission, and start or stop ChatHeadService. The methods share no state, each date
 * helper builds its own formatter per call, and parse failures are logged and turned into a
 * fallback value (empty string, current time or 0) instead of thrown.
 */
package com.bravolin.stickynotes.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.faststicky.ChatHeadService;
import com.bravolin.stickynotes.ui.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class Utils {

	public static void logEvent(String event, String from) {
	}

	public static boolean canDrawOverlays(Context ctx) {
		// Before Android M the overlay permission is granted at install time, so there is no
		// runtime check and true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(ctx);
		}
		return true;
	}

	private static String capitalise(String text) {

		// Only the first character changes: "abc 1" becomes "Abc 1", and text already starting
		// with a capital comes back as given.
		if (text == null || text.length() == 0) {
			return "";
		}
		char first = text.charAt(0);
		if (Character.isUpperCase(first)) {
			return text;
		} else {
			return Character.toUpperCase(first) + text.substring(1);
		}

	}

	public static boolean backupDatabase(Context context) {
		// Environment.getDataDirectory() supplies the leading /data, so the source is
		// /data/data/<package>/databases/StickyNotes.
		final String inFileName = "/data/" + context.getPackageName() + "/databases/StickyNotes";

		InputStream in = null;
		String path = Environment.getExternalStorageDirectory().getPath();

		try {
			in = new FileInputStream(Environment.getDataDirectory() + inFileName);
			File dir = new File(path + "/MyStickyNotes/backup/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			OutputStream output = new FileOutputStream(dir.getPath() + "/StickyNotes");
			byte[] buffer = new byte[1024];
			int length;

			// Copies in 1024-byte chunks until read reports the end of the stream. true is
			// returned only after the whole file is written and both streams are closed; any file
			// or IO error gives false.
			while ((length = in.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			output.flush();
			output.close();
			in.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String reformatDate(String dateToFormat, String fformat, String tformat) {
		String fdate = "";
		SimpleDateFormat sdf = new SimpleDateFormat(fformat);
		try {
			// Parses with fformat and re-renders with tformat, so "14:30" with "HH:mm" and "hh:mm
			// aa" gives "02:30 PM" in an English locale; a parse failure leaves the empty string.
			Date date = sdf.parse(dateToFormat);
			SimpleDateFormat output = new SimpleDateFormat(tformat);
			fdate = output.format(date);
			System.out.println("Date :" + output.format(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fdate;
	}

	public static Calendar parseCalendar(String date_time, String format) {
		Calendar calendar = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			Date currentDate = dateFormat.parse(date_time); // Parse the date
			calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
		} catch (Exception e) {
			e.printStackTrace();
			// An unparsable string falls back to a calendar set to the current time, so the result
			// is never null.
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	public static String formatNow(String format) {

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		long time = System.currentTimeMillis();
		calendar.setTimeInMillis(time);
		return sdf.format(calendar.getTime());
	}

	public static String getDeviceInfo() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		int version = Build.VERSION.SDK_INT;
		String versionRelease = Build.VERSION.RELEASE;
		String str;
		// When the model name already begins with the manufacturer, ignoring case, the
		// manufacturer is left out so it is not printed twice; otherwise the result is
		// "<Manufacturer> <model> <sdk> <release>".
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			str = capitalise(model) + " " + version + " " + versionRelease;
		} else {
			str = capitalise(manufacturer) + " " + model + " " + version + " " + versionRelease;
		}
		return str;
	}

	public static String formatDate(int year, int month, int date) {
		String res = null;
		// month is zero-based, as in Calendar, so month < 9 means the shown month is 1 to 9 and
		// needs a leading zero. Month 2 and date 5 give "05/03/<year>"; month 11 and date 20 give
		// "20/12/<year>".
		if (month < 9) {
			if (date <= 9) {
				res = "0" + date + "/0" + (month + 1) + "/" + year;
			} else {
				res = date + "/0" + (month + 1) + "/" + year;
			}
		} else {
			if (date <= 9) {
				res = "0" + date + "/" + (month + 1) + "/" + year;
			} else {
				res = date + "/" + (month + 1) + "/" + year;
			}
		}
		return res;
	}

	public static Long parseTime(String date) {
		Long mils = 0L;
		try {
			// Uses the same pattern as formatTime, including the comma and line break, so it reads
			// back what formatTime writes; a mismatch returns 0.
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa,EE \ndd MMM, yyyy");
			Date date1 = sdf.parse(date);
			mils = date1.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mils;
	}

	public static Long parseDate(String date, String format) {
		Long mils = 0L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date date1 = sdf.parse(date);
			mils = date1.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mils;
	}

	public static int[] getNoteColors(Context context) {

		TypedArray ta = context.getResources().obtainTypedArray(R.array.note_color);
		int[] color = new int[ta.length()];
		for (int i = 0; i < ta.length(); i++) {
			// getResourceId stores the resource id of each entry rather than a resolved color, and
			// 0 for an entry that is not a resource reference.
			color[i] = ta.getResourceId(i, 0);
		}
		// recycle hands the TypedArray back to the system, so ta must not be read after this.
		ta.recycle();
		return color;
	}

	public static int getThemeResource(int theme) {

		// Theme numbers 1 to 8 map to AppTheme2 to AppTheme9; 0 and any other value fall through
		// to AppTheme1.
		switch (theme) {
			case 1:
				return R.style.AppTheme2;

			case 2:
				return R.style.AppTheme3;

			case 3:
				return R.style.AppTheme4;

			case 4:
				return R.style.AppTheme5;

			case 5:
				return R.style.AppTheme6;

			case 6:
				return R.style.AppTheme7;

			case 7:
				return R.style.AppTheme8;

			case 8:
				return R.style.AppTheme9;

			default:
				return R.style.AppTheme1;
		}


	}

	public static String formatTime(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa,EE \ndd MMM, yyyy");
		Calendar calendar = Calendar.getInstance();
		// time is unboxed here, so a null Long throws NullPointerException.
		calendar.setTimeInMillis(time);
		return sdf.format(calendar.getTime());
	}

	public static String formatTimeWith(Long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return sdf.format(calendar.getTime());
	}

	public static void hideKeyboard(View view, Context mContext) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	public static void restoreDatabase(Context context) {
		final String outFileName = "/data/" + context.getPackageName() + "/databases/StickyNotes";

		OutputStream output = null;
		String path = Environment.getExternalStorageDirectory().getPath();

		try {
			File dir = new File(path + "/MyStickyNotes/backup/");
			File file = new File(dir + "/StickyNotes");
			// Open the backup first so a missing backup leaves the database untouched
			InputStream input = new FileInputStream(file.getPath());
			output = new FileOutputStream(Environment.getDataDirectory() + outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();

			CustomToast.showToast(context,"Backup Restore Successfully");
		} catch (IOException e) {
			// A missing backup raises FileNotFoundException, which is an IOException, so it lands
			// here and shows the failure toast.
			e.printStackTrace();
			CustomToast.showToast(context,"Unable To Restore");
		}
	}
	public static void restoreDatabaseFrom(Context context,File file) {
		final String outFileName = "/data/" + context.getPackageName() + "/databases/StickyNotes";

		OutputStream output = null;

		try {
			// Open the backup first so a missing backup leaves the database untouched
			InputStream input = new FileInputStream(file.getPath());
			// Same byte-for-byte copy as restoreDatabase, but from a file chosen by the caller.
			output = new FileOutputStream(Environment.getDataDirectory() + outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();

			CustomToast.showToast(context,"Backup Restore Successfully");
		} catch (IOException e) {
			e.printStackTrace();
			CustomToast.showToast(context,"Unable To Restore");
		}
	}

	public static void startChatHead(Context context){
		// From Android O a service must be started with startForegroundService, and the service
		// then has to call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(context, new Intent(context, ChatHeadService.class));
		} else {
			context.startService(new Intent(context, ChatHeadService.class));
		}
	}
	public static void stopChatHead(Context context){
		context.stopService(new Intent(context,ChatHeadService.class));
	}
}
