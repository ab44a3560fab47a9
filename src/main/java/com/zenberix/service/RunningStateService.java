package com.zenberix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控前台应用: once a second reads the package of the app in front, keeps it in pkgName and, when it
 * changes, tells HomeReceiver whether a launcher, QQ or WeChat, or another app is in front.
 */
public class RunningStateService extends Service {

	/**
	 * Holds the last package seen in front. It is null until the first successful poll.
	 */
	public static String pkgName;

	private static final long INTERVAL = 1000;

	private Handler handler;
	private List<String> homePackages;

	/**
	 * Reschedules itself every INTERVAL on the main looper until onDestroy removes it.
	 */
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			checkTop();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read only once, so a launcher installed later counts as another app until the service is
		// created again.
		homePackages = getHomePackages();
		handler = new Handler(Looper.getMainLooper());
		handler.post(poll);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed, and polling
		// resumes in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(poll);
	}

	/**
	 * 桌面应用: every package that answers ACTION_MAIN with CATEGORY_HOME.
	 */
	private List<String> getHomePackages() {
		List<String> names = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : infos) {
			names.add(info.activityInfo.packageName);
		}
		return names;
	}

	private void checkTop() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// No task visible to this app (or no top activity): nothing to report this time.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return;
		}
		String top = tasks.get(0).topActivity.getPackageName();
		// Only a change is broadcast, so the same app staying in front sends nothing each second.
		if (top.equals(pkgName)) {
			return;
		}
		pkgName = top;
		String action;
		if (homePackages.contains(top)) {
			action = "com.mike.floating.ACTION_STATE_HOME";
		} else if ("com.tencent.mobileqq".equals(top) || "com.tencent.mm".equals(top)) {
			action = "com.mike.floating.ACTION_STATE_INNER";
		} else {
			action = "com.mike.floating.ACTION_STATE_OTHER";
		}
		Intent intent = new Intent(action);
		// Addressed to this app, where HomeReceiver is declared.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
