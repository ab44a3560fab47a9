/*
 * Base class for every test in this suite, run with RobolectricTestRunner. Before each test it
 * restarts EmoticonServer and resets, field by field, the static state the app keeps: singletons
 * cleared through reflection, public statics assigned directly, and the external-storage folder
 * deleted. waitFor and idle are the two ways tests wait: idle runs main-looper work that is due
 * now, and waitFor also sleeps so that background threads can post results.
 */
package com.zenberix;

import android.os.Looper;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.FirstGroupTab;
import com.zenberix.activity.FloatingActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.MoreExpActivity;
import com.zenberix.download.FileUtil;
import com.zenberix.download.db.Dao;
import com.zenberix.service.DownloadService;
import com.zenberix.service.RunningStateService;
import com.zenberix.util.AppManager;
import com.zenberix.util.Constants;
import com.zenberix.util.UpdateManager;
import com.zenberix.util.Urls;
import com.zenberix.view.FloatingView;
import com.zenberix.view.UpdateDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.EmoticonServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh app: the server replacement restarted behind the JVM proxy, the app's
 * static state and its folder on external storage cleared (Robolectric keeps classes loaded
 * between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

	@Before
	public void freshApp() throws Exception {
		EmoticonServer.startAsProxy(0);
		// These three fields are reset through reflection because the tests cannot assign them
		// directly; a leftover instance would carry a previous test's data, such as an open Dao.
		setStatic(Dao.class, "dao", null);
		setStatic(AppManager.class, "activityStack", null);
		setStatic(UpdateDialog.class, "updateDialog", null);
		MainActivity.mFloatingView = null;
		MainActivity.floatingView = false;
		FloatingView.floatApp = false;
		DownloadService.isCurrentThreadRunning = false;
		DownloadService.pauseCurrentThread = false;
		// MoreExpActivity's sort index returns to 1 for each test.
		MoreExpActivity.orderIndex = 1;
		BaseFragmentActivity.downLoadData = null;
		// Voice files are fetched from the local server's sound base.
		Urls.voice_path = EmoticonServer.SOUND_BASE;
		RunningStateService.pkgName = null;
		FloatingActivity.pkgName = null;
		FirstGroupTab.group = null;
		UpdateManager.apkUrl = null;
		// Deleting the whole folder makes every test start with no unpacked packs, so
		// MainActivity's first-start unpacking runs again.
		FileUtil.deleteDirectory(Constants.SDCARD_PATH);
	}

	/** Runs the main looper until the condition holds, giving background threads up to 10 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 50 ms give the 10 s limit. Each try idles the main looper so that results
		// posted from background threads are delivered; the final assertion fails if the condition
		// never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works on private static fields: setAccessible opens them, and set with a null target writes
	 * the static value.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
