/*
 * Tests collecting and sharing from the three main tabs. Each step clicks an item and then a
 * button, and reads the toast or the started intent. Collecting is checked against the collection
 * table for duplicates, missing selections and the same file name in another pack. Sharing is
 * checked through the popup's buttons: the intent's package and payload, an unresolvable target,
 * the entries that reach recent history, and a copy that cannot be made.
 */
package com.zenberix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenberix.activity.HistoryActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.fragment.MainFragment;
import com.zenberix.util.Constants;
import com.zenberix.view.SharePopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import server.EmoticonServer;

import static com.zenberix.MainTabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollectShareTest extends RobolectricBase {

	/** Collecting from each tab stores the item once, a second time says it is there already, with no voice chosen (also after choosing another pack) it fails; the same name in another pack is another item. */
	@Test
	public void collectFromTabs() throws Exception {
		pack(PIC, 5, "小熊", "sxq.zip");
		pack(SOUND, 995, "x", "sxq.zip");
		MainActivity a = start();
		MainFragment pic = tab(a, 0), voice = tab(a, 1);
		GridView grid = v(pic, R.id.fragment_main_exp_gridView);
		// Grid position 1 selects the file named "2" in the first pack, as the stored row below
		// shows.
		grid.performItemClick(null, 1, 0);
		assertToast("收藏成功", pic.collect_btn);
		// The same item a second time is refused with the "already in list" toast.
		assertToast("已存在收藏列表", pic.collect_btn);
		// Switching to the second pack and picking the same grid position gives a different item,
		// so it is stored again.
		pic.main_left_listView.performItemClick(null, 1, 1);
		grid.performItemClick(null, 1, 0);
		assertToast("收藏成功", pic.collect_btn);
		List<MoreDownLoadData> stored = Dao.getInstance(a).getCollectList("picture", "collect_info");
		assertEquals(2, stored.size());
		// Name, folder and pack id of the first row are joined into one string: file "2" of pack
		// 222.
		assertEquals("2" + PIC + "222_可可猫/222", stored.get(0).getFileName() + stored.get(0).getPath() + stored.get(0).getId());
		// The second row comes from pack 5, created at the top of this test.
		assertEquals(5, stored.get(1).getId());
		// With no voice selected, collecting fails and stores nothing.
		assertToast("未选中语音表情", voice.collect_btn);
		assertEquals(0, Dao.getInstance(a).getCollectList("sound", "collect_info").size());
		((ListView) v(voice, R.id.fragment_main_vioce_listView)).performItemClick(null, 0, 0);
		idle();
		assertToast("收藏成功", voice.collect_btn);
		// The symbol tab collects without a prior click; the row stored is named "1".
		assertToast("收藏成功", tab(a, 2).collect_btn);
		assertEquals(992, Dao.getInstance(a).getCollectList("sound", "collect_info").get(0).getId());
		// Choosing another voice pack clears the voice selection, so collecting fails again.
		voice.main_left_listView.performItemClick(null, 1, 1);
		assertToast("未选中语音表情", voice.collect_btn);
		assertEquals("1", Dao.getInstance(a).getCollectList("symbol", "collect_info").get(0).getFileName());
	}

	/** Sharing from a tab shows the popup, the chosen app receives the item and it appears in recent history; a missing app only warns, a failed emoticon copy stops the share. */
	@Test
	public void shareFromTabs() throws Exception {
		MainActivity a = start();
		MainFragment pic = tab(a, 0), voice = tab(a, 1);
		((GridView) v(pic, R.id.fragment_main_exp_gridView)).performItemClick(null, 2, 0);
		pic.shareBtn.performClick();
		SharePopupWindow popup = (SharePopupWindow) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Choosing a target closes the popup before the intent starts.
		popup.qq_share.performClick();
		assertFalse(popup.isShowing());
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertEquals(Uri.fromFile(new File(PIC + "222_可可猫/3.gif")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		((ListView) v(voice, R.id.fragment_main_vioce_listView)).performItemClick(null, 1, 0);
		idle();
		voice.shareBtn.performClick();
		((SharePopupWindow) ShadowDialog.getLatestDialog()).wx_share.performClick();
		sent = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		// A voice is shared as a link to the server's mp3, not as a file; the next line checks
		// that the link answers 200.
		assertEquals(EmoticonServer.SOUND_BASE + "992/2.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(200, ((HttpURLConnection) new URL(sent.getStringExtra(Intent.EXTRA_TEXT)).openConnection()).getResponseCode());
		// From here Robolectric fails any started intent that no activity resolves, so the symbol
		// share below meets a missing app and only shows the warning toast.
		shadowOf(a.getApplication()).checkActivities(true);
		tab(a, 2).shareBtn.performClick();
		((SharePopupWindow) ShadowDialog.getLatestDialog()).qq_share.performClick();
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
		// The history button starts HistoryActivity, and the test builds it from that started
		// intent.
		v(pic, R.id.fragment_main_frame_history).performClick();
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		idle();
		// One picture and one voice were shared. The symbol share failed at the missing app, so
		// its page is empty.
		assertEquals(1, ((GridView) v(page(h, 0), R.id.collect_fragment_main_exp_gridView)).getAdapter().getCount());
		assertEquals(1, ((ListView) v(page(h, 1), R.id.fragment_main_vioce_listView)).getAdapter().getCount());
		assertEquals(0, ((GridView) v(page(h, 2), R.id.collect_fragment_main_exp_gridView)).getAdapter().getCount());
		File temp = new File(Constants.SDCARD_PATH + "emoticon_data/symbol/temp.gif");
		// Replacing the temp gif with a directory makes the emoticon copy fail, so sharing stops
		// with the failure toast.
		assertTrue(temp.delete() && temp.mkdir());
		assertToast("分享失败", tab(a, 2).shareBtn);
	}

	/**
	 * Clears earlier toasts so a stale message from a previous step cannot satisfy the check.
	 */
	static void assertToast(String text, View button) {
		ShadowToast.reset();
		button.performClick();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
