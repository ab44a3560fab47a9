/*
 * On a package-added broadcast, copies the pkkm asset into the emoticon picture folder under the
 * SD card path, whichever package was installed.
 */
package com.zenberix.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenberix.util.Constants;
import com.zenberix.util.Utils;

public class InstalledReceiver extends BroadcastReceiver{

	@Override	
	public void onReceive(Context context, Intent intent) {
		System.out.println("安装了 = "+intent.getAction());
		if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){	
			String packageName = intent.getDataString();
			Log.i("installer", "安装了 :" + packageName);
			String targetDir = Constants.SDCARD_PATH+"emoticon_data/"+"picture"+"/pkkm";
			try {
				Utils.copyFileFromAssetsToSDCard(context, "pkkm", targetDir);
			} catch (Throwable e) {
				e.printStackTrace();
			}
	    }
	}
}
