package com.zenberix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenberix.activity.AppActivity;
import com.zenberix.activity.CheatsActivity;
import com.zenberix.activity.FeedActivity;
import com.zenberix.activity.ManageExpActivity;
import com.zenberix.activity.R;
import com.zenberix.activity.SetActivity;
import com.zenberix.util.Constants;
import com.zenberix.view.FloatingView;
import com.zenberix.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.EmoticonServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends RobolectricBase {

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof UpdateDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.user_center_content_tv)).getText().toString() : "";
	}

	/** The floating switch is stored and opens the app details, rate opens the market or says none is installed, the links open their screens, back closes; the shared dialog follows the activity asking for it. */
	@Test
	public void settingsSwitchRateAndLinks() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		CheckBox cb = set.findViewById(R.id.set_float_cb);
		assertFalse(cb.isChecked());
		cb.performClick();
		assertTrue(FloatingView.floatApp);
		Intent details = next(set);
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.zenberix.activity", details.getDataString());
		FloatingView.floatApp = false;
		SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.set_float_cb)).isChecked());
		assertTrue(FloatingView.floatApp);
		((CheckBox) again.findViewById(R.id.set_float_cb)).performClick();
		assertFalse(FloatingView.floatApp);
		assertNull(next(again));
		assertFalse(((CheckBox) Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.set_float_cb)).isChecked());

		set.findViewById(R.id.set_evaluation).performClick();
		Intent rate = next(set);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.zenberix.activity"), rate.getData());
		int[] ids = { R.id.set_recommend, R.id.set_feed, R.id.set_exp_holder };
		Class<?>[] screens = { AppActivity.class, FeedActivity.class, ManageExpActivity.class };
		for (int i = 0; i < ids.length; i++) {
			set.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next(set).getComponent().getClassName());
		}
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		set.findViewById(R.id.set_evaluation).performClick();
		assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());
		UpdateDialog.getUpdateDialog(set);
		set.findViewById(R.id.fragment_more_top_back).performClick();
		assertTrue(set.isFinishing());
		assertSame(again, ((ContextWrapper) UpdateDialog.getUpdateDialog(again).getContext()).getBaseContext());
	}

	/** Version check: a newer version shows the notice, whose OK downloads the apk and hands it to the installer. */
	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.set_version).performClick();
		waitFor(() -> dialogText().equals("发现新版本，是否立即更新？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File apk = new File(Constants.SDCARD_PATH + "update/com.zenberix.activity.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
	}

	/** Version check: the same version says "latest", an unreachable server says the check failed. */
	@Test
	public void sameVersionLatestUnreachableFailed() throws Exception {
		System.setProperty("http.proxyPort", String.valueOf(EmoticonServer.start(0, "1.0")));
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.set_version).performClick();
		waitFor(() -> dialogText().equals("当前已是最新版本"));
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
		EmoticonServer.stop();
		set.findViewById(R.id.set_version).performClick();
		waitFor(() -> dialogText().equals("检查更新失败，请稍后再试"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The feedback screen has its title; an empty feedback is not thanked; a written one is sent, thanked and closes the screen. */
	@Test
	public void feedbackThanksOnlyWhenSent() throws Exception {
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
		assertEquals("意见反馈", ((TextView) feed.findViewById(R.id.fragment_more_top_tv)).getText().toString());
		feed.findViewById(R.id.feed_send_btn).performClick();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(feed.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		((EditText) feed.findViewById(R.id.feed_content_ed)).setText("语音太少了");
		((EditText) feed.findViewById(R.id.feed_contact_ed)).setText("qq 12345");
		feed.findViewById(R.id.feed_send_btn).performClick();
		waitFor(feed::isFinishing);
		assertEquals("感谢您的反馈,我们会尽快处理!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** The cheats screen opens with its title and its back closes it. */
	@Test
	public void cheatsOpensAndBackCloses() {
		CheatsActivity cheats = Robolectric.buildActivity(CheatsActivity.class).setup().get();
		assertEquals("秘籍", ((TextView) cheats.findViewById(R.id.fragment_more_top_tv)).getText().toString());
		cheats.findViewById(R.id.fragment_more_top_back).performClick();
		assertTrue(cheats.isFinishing());
	}
}
