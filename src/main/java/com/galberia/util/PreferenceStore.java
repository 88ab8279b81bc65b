/*
 * Process-wide singleton over SharedPreferences plus a cached screen density. Every key lives in
 * its own preference file named after the key, and each write is committed synchronously before
 * the method returns.
 */
package com.galberia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;

public class PreferenceStore {

	/**
	 * Volatile for the double-checked locking in getInstance; the context of the first caller is
	 * kept for the life of the process.
	 */
	private static volatile PreferenceStore instance = null;

	private float density = 0;
	private Context context = null;
	private Display display = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	private PreferenceStore(Context context) {
		super();
		this.context = context;
	}

	public static PreferenceStore getInstance(Context context) {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new PreferenceStore(context);
				}
			}
		}
		return instance;
	}

	public float getDensity() {
		// Zero marks a density not yet read; it is fetched once, then cached.
		if (this.density == 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}

	public int scaleToDensity(int source) {
		// Rounds to the nearest int: 3 at density 1.5 gives 4.5, which rounds to 5.
		return Math.round(source * getDensity());
	}

	public void putString(String key, String value) {
		// The key doubles as the file name, so a read must use the same key to find the value.
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}

	public void putInt(String key, Integer value) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		editor = preferences.edit();
		// A null Integer throws on unboxing here.
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, Long value) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void remove(String key) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public String getString(String key) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// A missing key gives null.
		return preferences.getString(key, null);
	}

	public Boolean getBoolean(String key, Boolean value) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, value);
	}

	public Integer getInt(String key, Integer value) {
		preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return preferences.getInt(key, value);
	}
}
