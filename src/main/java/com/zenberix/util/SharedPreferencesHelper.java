/*
 * Wraps one private preferences file with boolean and string accessors; each setter writes with
 * commit, so the value is on disk when it returns.
 */
package com.zenberix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写应用的配置 (一个私有的 SharedPreferences 文件)
 */
public class SharedPreferencesHelper {

	/**
	 * Every instance opens this same file, so a value written through one helper is seen by all
	 * the others.
	 */
	private static final String NAME = "zenberix_config";

	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未设置时为 false
	 */
	public boolean getBooleanShared(String key) {
		return sp.getBoolean(key, false);
	}

	public void setBooleanShared(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 未设置时为 ""
	 */
	public String getStringShared(String key) {
		return sp.getString(key, "");
	}

	public void setStringShared(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
