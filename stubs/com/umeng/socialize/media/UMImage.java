// Stand-in for the share SDK's image holder (com.umeng.socialize), which is not served here:
// it only keeps the image file that Share hands to the target app.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

	private File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}

	public UMImage(Context context, String path) {
		this(context, new File(path));
	}

	public File getFile() {
		return file;
	}
}
