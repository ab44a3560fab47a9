package com.zenberix.util;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/** 应用在外部存储上的目录, 以 "/" 结尾 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/zenberix/";

}
