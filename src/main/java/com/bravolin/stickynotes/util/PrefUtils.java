/*
 * Wraps one SharedPreferences file, named after the package, with typed getters and setters, and
 * stores ConfigData there as a Gson JSON string under "PRE_CONFIG_DATA". Every setter and remove
 * opens its own editor and commits synchronously, while saveConfigData applies asynchronously.
 * Other classes, such as the Dropbox token handling, read and write the same file through these
 * helpers.
 */
package com.bravolin.stickynotes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravolin.stickynotes.model.ConfigData;
import com.google.gson.Gson;

public class PrefUtils {
	public static ConfigData getConfigData(Context context){
        try {
            String data = getPrefs(context).getString("PRE_CONFIG_DATA", "");
            // An empty or missing string, like any exception while parsing below, yields a new
            // default ConfigData.
            if (TextUtils.isEmpty(data)) {
                return new ConfigData();
            }
            Gson gson = new Gson();
            return gson.fromJson(data, ConfigData.class);
        }catch (Exception e){
            e.printStackTrace();
            return new ConfigData();
        }
	}

	//get String value from preferences
    public static String getString(Context context,String key, String def) {
		return getPrefs(context).getString(key, def);
	}
	//get Boolean value from preferences
	public static boolean getBoolean(Context context,String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	//get Long value from preferences
	public static long getLong(Context context,String key, long def) {
		return getPrefs(context).getLong(key, def);
	}
	//get Integer value from preferences
	public static int getInt(Context context,String key, int def) {
		return getPrefs(context).getInt(key, def);
	}

	public static SharedPreferences getPrefs(Context context){
		// Going through the application context means every caller reaches the same file, whatever
		// Context it passes.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return prefs;
	}

    //delete value from preferences
	public static void remove(Context context,String key) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove(key);
		editor.commit();
	}

    //put Boolean value to preferences
	public static void putBoolean(Context context,String key, Boolean value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	//put String value to preferences
	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	//put Long value to preferences
	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	//put Integer value to preferences
	public static void putInt(Context context, String key,int value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	//save config data in preference
	public static void saveConfigData(ConfigData data, Context context){
		// A null ConfigData is ignored, which leaves any previously saved JSON in place.
		if(data != null) {
			Gson gson = new Gson();
			String res = gson.toJson(data);
			// apply returns before the write reaches disk, unlike the commit calls above; a read
			// right after still sees the new value from memory.
			getPrefs(context).edit().putString("PRE_CONFIG_DATA", res).apply();
		}
	}

}
