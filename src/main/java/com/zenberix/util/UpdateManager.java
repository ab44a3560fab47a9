package com.zenberix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.zenberix.been.Update;
import com.zenberix.view.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: the notice and result dialogs, and the download of the new apk that is then handed to
 * the package installer.
 */
public class UpdateManager {

	/** Set by the version check before showNoticeDialog. */
	public static String apkUrl;

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 有新版本: OK downloads apkUrl and installs it, cancel closes the dialog.
	 */
	public void showNoticeDialog(final UpdateDialog dialog, final Context context, Update update) {
		dialog.setText("发现新版本，是否立即更新？");
		dialog.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// apkUrl is read at click time, not when the dialog is shown. The application
				// context keeps the worker thread from holding the activity.
				downloadApk(context.getApplicationContext(), apkUrl);
			}
		});
		dialog.btn_cancel.setOnClickListener(dismiss(dialog));
		dialog.show();
	}

	/**
	 * type 0: already the latest version; 1: the check failed. Both buttons close the dialog.
	 */
	public void showLatestOrFailDialog(int type, UpdateDialog dialog, Context context) {
		// Any type other than 0 shows the failure text.
		dialog.setText(type == 0 ? "当前已是最新版本" : "检查更新失败，请稍后再试");
		dialog.btn_ok.setOnClickListener(dismiss(dialog));
		dialog.btn_cancel.setOnClickListener(dismiss(dialog));
		dialog.show();
	}

	private View.OnClickListener dismiss(final UpdateDialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
	}

	/**
	 * Fetches the apk on a worker thread into the sdcard folder, then installs it from the main
	 * thread; a failure is only toasted.
	 */
	private void downloadApk(final Context context, final String url) {
		// A missing or empty address is toasted and nothing is downloaded.
		if (url == null || url.length() == 0) {
			Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The file name is the same every time, "<packageName>.apk" under update/, so a
				// new download replaces the previous apk.
				final File apk = new File(Constants.SDCARD_PATH + "update/" + context.getPackageName() + ".apk");
				final boolean ok = download(url, apk);
				// Toast and startActivity are called on the main thread, so the result is handed
				// back there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							installApk(context, apk);
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Writes to a ".tmp" file first, so a broken download never leaves a half apk behind.
	 */
	private boolean download(String url, File apk) {
		File tmp = new File(apk.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			apk.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Only 200 counts. Any other code returns false with no file written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			// Utils.copy closes the file stream.
			Utils.copy(in, new FileOutputStream(tmp));
			// The old apk is removed only after the full download, and the result of the rename
			// decides success.
			apk.delete();
			return tmp.renameTo(apk);
		} catch (Exception e) {
			e.printStackTrace();
			// A partial .tmp file is removed, and an apk from an earlier download is left as it
			// was.
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	private void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because context is the application context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法安装更新", Toast.LENGTH_SHORT).show();
		}
	}
}
