/*
 * Checks MainActivity's first start and its back-key exit. Robolectric builds the activity through
 * setup(), and idle() lets posted work finish. The test then checks the tab titles, the packs
 * unpacked to external storage, the Dao download records and the floating-window question dialog.
 * A second launch shows that the question and the records are not repeated. The exit test moves
 * the main looper's clock to either side of the two-second window.
 */
package com.zenberix;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.activity.SetActivity;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends RobolectricBase {

	/** Three tabs; the first start unpacks both bundled packs, records them downloaded and asks once about the floating window (yes opens settings). */
	@Test
	public void firstStartUnpacksPacksAndAsksOnce() throws Exception {
		// setup() runs the whole create, start and resume sequence; the idle that follows lets
		// work posted during startup finish.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		PagerAdapter tabs = a.viewPager.getAdapter();
		assertEquals(3, tabs.getCount());
		// Concatenating the three titles checks both their text and their order in one assertion.
		assertEquals("图片表情语音表情字符表情", "" + tabs.getPageTitle(0) + tabs.getPageTitle(1) + tabs.getPageTitle(2));
		String root = Constants.SDCARD_PATH + "emoticon_data/";
		assertTrue(new File(root + "picture/222_可可猫/可可猫.jpg").isFile());
		assertTrue(new File(root + "sound/992_三小强/1.mp3").isFile());
		// The archive must be removed once it has been unpacked.
		assertFalse(new File(root + "picture/可可猫.zip").exists());
		List<MoreDownLoadData> done = Dao.getInstance(a).getFinishedTasks();
		assertEquals(2, done.size());
		assertEquals("可可猫三小强", done.get(0).getTitle() + done.get(1).getTitle());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("是否开启悬浮窗口?", ((TextView) ask.findViewById(R.id.user_center_content_tv)).getText().toString());
		ask.findViewById(R.id.pop_ok).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The dialog record is reset so that the absence of a new dialog on the second launch can
		// be seen; the Dao count staying at 2 shows the packs are not recorded twice.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, Dao.getInstance(a).getFinishedTasks().size());
	}

	/** One back only warns (and the warning lapses after two seconds); a second back within two seconds closes the app. */
	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(a);
		assertEquals("再按一次退出星点", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// 2100 ms passes the two-second window, so the next back counts as a first press again;
		// the 1900 ms wait further on stays inside the window, so that third back finishes the
		// activity.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		back(a);
		assertEquals("再按一次退出星点", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1900));
		back(a);
		assertTrue(a.isFinishing());
	}

	/**
	 * Sends both down and up events, so the test passes whichever of the two the activity reacts
	 * to.
	 */
	private static void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
