package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved search values, in the preferences file AppConstants.PREF_FILE_NAME.
 */
public class SharedPref
{
	private SharedPreferences preferences;

	public SharedPref(Context context)
	{
		preferences = context.getSharedPreferences(AppConstants.PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	// null when the key was never saved
	public String getString(String key)
	{
		return preferences.getString(key, null);
	}

	public void putString(String key, String value)
	{
		preferences.edit().putString(key, value).commit();
	}

	public void clear()
	{
		preferences.edit().clear().commit();
	}
}
