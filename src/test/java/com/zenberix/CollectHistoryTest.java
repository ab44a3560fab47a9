/*
 * Checks the collection and recent-history screens against rows written straight into their
 * database tables. Each test stores rows with the Dao, opens the screen on a chosen table and
 * page, counts the items in each pager page, then deletes one item through the confirm dialog. It
 * checks both the table and the adapter after the deletion.
 */
package com.zenberix;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.CollectActivity;
import com.zenberix.activity.HistoryActivity;
import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zenberix.MainTabsTest.*;
import static org.junit.Assert.*;

public class CollectHistoryTest extends RobolectricBase {

	/** My collection lists what was collected per tab and deletes a picture only after confirming, leaving recent history alone. */
	@Test
	public void myCollection() throws Exception {
		pack(PIC, 222, "可可猫", "kkm.zip");
		Dao dao = Dao.getInstance(RuntimeEnvironment.getApplication());
		// Two picture rows named "1" and "2" in the collection table. The history row below goes
		// to a different table and must not show on this screen.
		store("collect_info", "picture", PIC + "222_可可猫/", "1", "2");
		store("collect_info", "sound", SOUND + "992_三小强/", "1");
		store("exp_history_info", "picture", PIC + "222_可可猫/", "1");
		// Page 1 selects the first tab, because the "type" extra is one-based (see the history
		// test, where 2 lands on item 1).
		CollectActivity a = open(CollectActivity.class, "collect_info", 1);
		GridView grid = v(page(a, 0), R.id.collect_fragment_main_exp_gridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, ((ListView) v(page(a, 1), R.id.fragment_main_vioce_listView)).getAdapter().getCount());
		// No symbol rows were collected, so the third page is empty.
		assertEquals(0, ((GridView) v(page(a, 2), R.id.collect_fragment_main_exp_gridView)).getAdapter().getCount());
		// On this screen collect_btn deletes the selected item, and it asks for confirmation
		// before doing anything.
		a.collect_btn.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除此图片?", ((TextView) ask.findViewById(R.id.user_center_content_tv)).getText().toString());
		// No toast may appear before the choice is confirmed.
		assertNull(ShadowToast.getTextOfLatestToast());
		ask.findViewById(R.id.pop_cancel).performClick();
		assertFalse(ask.isShowing());
		// Cancelling closes the dialog and leaves both collected pictures in place.
		assertEquals(2, dao.getCollectList("picture", "collect_info").size());
		a.collect_btn.performClick();
		ask.findViewById(R.id.pop_ok).performClick();
		// The row named "1" was removed, so "2" is now the first row.
		assertEquals("2", dao.getCollectList("picture", "collect_info").get(0).getFileName());
		assertEquals(1, grid.getAdapter().getCount());
		// Deleting from the collection leaves the picture's history row alone.
		assertEquals(1, dao.getCollectList("picture", "exp_history_info").size());
	}

	/** Recent history lists what was shared per tab and deletes the chosen voice after confirming. */
	@Test
	public void recentHistory() throws Exception {
		pack(SOUND, 992, "三小强", "sxq.zip");
		Dao dao = Dao.getInstance(RuntimeEnvironment.getApplication());
		store("exp_history_info", "sound", SOUND + "992_三小强/", "1", "2");
		store("exp_history_info", "symbol", "char_exp/ekwy", "3");
		HistoryActivity a = open(HistoryActivity.class, "exp_history_info", 2);
		// Type 2 opens pager item 1, the voice tab.
		assertEquals(1, a.viewPager.getCurrentItem());
		assertEquals(0, ((GridView) v(page(a, 0), R.id.collect_fragment_main_exp_gridView)).getAdapter().getCount());
		ListView list = v(page(a, 1), R.id.fragment_main_vioce_listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, ((GridView) v(page(a, 2), R.id.collect_fragment_main_exp_gridView)).getAdapter().getCount());
		// Selects the first voice, and idle lets the selection settle before the delete button is
		// pressed.
		list.performItemClick(null, 0, 0);
		idle();
		a.collect_btn.performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
		// The success toast comes only after OK, and the first stored voice is the one removed.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", dao.getCollectList("sound", "exp_history_info").get(0).getFileName());
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Writes one row per name into the given table. Sound rows get id 992 and all others 222,
	 * matching the packs the tests create.
	 */
	private static void store(String table, String type, String path, String... names) {
		for (String name : names) {
			MoreDownLoadData d = new MoreDownLoadData();
			d.setType(type);
			d.setPath(path);
			d.setFileName(name);
			d.setId(type.equals("sound") ? 992 : 222);
			Dao.getInstance(RuntimeEnvironment.getApplication()).insertCollectData(d, table);
		}
	}

	/**
	 * "tab" names the table the screen reads, and "type" its one-based starting page. The idle
	 * call runs the work posted during setup so the pages are filled before the counts.
	 */
	private static <T extends BaseFragmentActivity> T open(Class<T> type, String tab, int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("tab", tab).putExtra("type", page);
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}
}
