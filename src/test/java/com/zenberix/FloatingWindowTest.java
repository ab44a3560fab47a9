/*
 * Drives the floating-bubble flow under Robolectric. The shadow ActivityManager fakes the
 * foreground task, and RunningStateService gets one second of main-looper time to react. The test
 * then reads back the last broadcast action and the visibility of the bubble inside
 * MainActivity.mFloatingView. The other tests send the boot broadcast, or call every receiver
 * matching a package-added intent directly, and check the started service and the copied asset.
 * FloatingView.floatApp and RunningStateService.pkgName are static state shared with the app code,
 * and RobolectricBase resets them before each test.
 */
package com.zenberix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenberix.activity.FloatingActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.service.RunningStateService;
import com.zenberix.util.Constants;
import com.zenberix.view.FloatingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatingWindowTest extends RobolectricBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Makes pkg the only running task, with top activity pkg + ".Main", and advances the main
	 * looper by one second so posted work such as the service's check can run. It returns the
	 * action of the newest broadcast ever sent, or "" when there is none. The result is the latest
	 * broadcast, not one sent during this call, so a caller must compare broadcast counts to show
	 * that nothing new went out.
	 */
	private String front(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int n = shadowOf(app).getBroadcastIntents().size();
		return n == 0 ? "" : shadowOf(app).getBroadcastIntents().get(n - 1).getAction();
	}

	/**
	 * Throws if MainActivity.mFloatingView has not been created yet.
	 */
	private static int bubble() {
		return MainActivity.mFloatingView.findViewById(R.id.floating_).getVisibility();
	}

	/** The state service: home hides, QQ/WeChat shows, other hides, once per change; switched off it stays hidden; a tap opens FloatingActivity. */
	@Test
	public void stateBroadcastsShowAndHideTheBubble() {
		// A resolvable home activity lets the service tell the launcher package apart from
		// ordinary apps.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// The service shows the bubble only while this flag is true; when it is cleared later, the
		// same watched package leaves the bubble GONE.
		FloatingView.floatApp = true;
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(RunningStateService.class).create().startCommand(0, 1);
		assertEquals("com.mike.floating.ACTION_STATE_INNER", front("com.tencent.mm"));
		assertEquals("com.tencent.mm", RunningStateService.pkgName);
		assertEquals(View.VISIBLE, bubble());
		MainActivity.mFloatingView.findViewById(R.id.floating_).performClick();
		// A tap on the bubble must start FloatingActivity, carrying the package that was in front
		// when the bubble appeared.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatingActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("float", false));
		assertEquals("com.tencent.mm", open.getStringExtra("pkgName"));
		assertEquals("com.mike.floating.ACTION_STATE_HOME", front("com.example.launcher"));
		assertEquals(View.GONE, bubble());
		assertEquals("com.mike.floating.ACTION_STATE_INNER", front("com.tencent.mobileqq"));
		assertEquals(View.VISIBLE, bubble());
		// The count taken before repeating the same front package must not grow, so a state
		// broadcast goes out only when the front package changes.
		int sent = shadowOf(app).getBroadcastIntents().size();
		front("com.tencent.mobileqq");
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
		assertEquals("com.mike.floating.ACTION_STATE_OTHER", front("com.example.notes"));
		assertEquals(View.GONE, bubble());
		FloatingView.floatApp = false;
		front("com.tencent.mm");
		assertEquals(View.GONE, bubble());
	}

	/** The receivers of the app's start broadcast and of boot create the bubble and start the state service. */
	@Test
	public void startAndBootReceiversCreateBubbleAndStartService() {
		// The first pass only idles, so any broadcast already queued at start is delivered; the
		// second pass sends boot-completed. Each pass expects exactly one service start and then
		// clears the bubble, so the next pass proves it is created again.
		for (int i = 0; i < 2; i++) {
			if (i == 1) app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idle();
			assertNotNull(MainActivity.mFloatingView);
			assertEquals(RunningStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertNull(shadowOf(app).getNextStartedService());
			MainActivity.mFloatingView = null;
		}
	}

	/** A package install copies the pkkm asset into the picture folder. */
	@Test
	public void packageInstalledCopiesAsset() throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mm"));
		// Calling onReceive directly runs every matching receiver synchronously, so the file
		// exists before the comparison without any looper idling.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) r.onReceive(app, added);
		InputStream in = app.getAssets().open("pkkm");
		ByteArrayOutputStream asset = new ByteArrayOutputStream();
		in.transferTo(asset);
		// The copy must match the asset byte for byte.
		assertArrayEquals(asset.toByteArray(), Files.readAllBytes(Paths.get(Constants.SDCARD_PATH + "emoticon_data/picture/pkkm")));
	}
}
