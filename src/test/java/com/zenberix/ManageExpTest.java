/*
 * Checks ManageExpActivity's drag-to-reorder and delete on the picture page, and that
 * MainActivity's first tab follows both changes. startMain adds pack 201 beside the bundled 222
 * and waits for the tab to list two packs. open builds the manage activity and keeps its
 * controller in manage, so close can pause, stop and destroy it; leaving the screen is the step
 * after which the main tab is compared. One test detaches and reattaches a page while its listing
 * still runs, then leaves.
 */
package com.zenberix;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.ManageExpActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.fragment.MainFragment;
import com.zenberix.util.Constants;
import com.zenberix.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ManageExpTest extends RobolectricBase {
	private static final String DIR = Constants.SDCARD_PATH + "emoticon_data/picture/";
	private MainActivity main;
	private ActivityController<ManageExpActivity> manage;

	/**
	 * Copies kkm.zip from the assets to x.zip in DIR, overwriting it on each call, then unzips it
	 * as a pack with the given id and name.
	 */
	private static void pack(int id, String name) throws Exception {
		MoreDownLoadData p = new MoreDownLoadData();
		p.setId(id);
		p.setFileName(name);
		p.setPath(DIR);
		Utils.copyFileFromAssetsToSDCard(RuntimeEnvironment.getApplication(), "kkm.zip", DIR + "x.zip");
		Utils.unZipFile(DIR + "x.zip", p);
	}

	private MainFragment tab() {
		return (MainFragment) ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(0);
	}

	private void startMain() throws Exception {
		pack(201, "胖胖熊");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> tab().leftList.size() == 2);
	}

	/**
	 * The list is filled off the main thread, so this waits until the input adapter holds count
	 * packs.
	 */
	private DragSortListView open(int count) throws Exception {
		manage = Robolectric.buildActivity(ManageExpActivity.class).setup();
		DragSortListView lv = ((FragmentPagerAdapter) manage.get().viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.listView);
		waitFor(() -> lv.getInputAdapter().getCount() == count);
		return lv;
	}

	/**
	 * Destroying the activity is what lets the main tab pick up the change; the idle delivers work
	 * posted during teardown.
	 */
	private void close() {
		manage.pause().stop().destroy();
		idle();
	}

	/**
	 * Joins the pkgNames with single spaces, for example "201_胖胖熊 222_可可猫".
	 */
	private static String names(ListAdapter a) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) l.add(a.getItem(i));
		return names(l);
	}

	private static String names(List<?> l) {
		StringBuilder b = new StringBuilder();
		for (Object o : l) b.append(((MoreDownLoadData) o).getPkgName()).append(' ');
		return b.toString().trim();
	}

	private String tabNames() {
		// Also checks that the tab's adapter shows exactly as many rows as its list holds.
		assertEquals(tab().leftList.size(), tab().adapter.getCount());
		return names(tab().leftList);
	}

	/** The saved order: a drop reorders the packs and the main tab follows; the order returns while the count matches, else scan order. */
	@Test
	public void reorderIsSavedAndMainTabFollows() throws Exception {
		startMain();
		DragSortListView lv = open(2);
		assertEquals("201_胖胖熊 222_可可猫", names(lv.getInputAdapter()));
		// Moves the first row below the second; the following assertion shows the adapter reorders
		// at once, before the screen is left.
		lv.moveItem(0, 1);
		assertEquals("222_可可猫 201_胖胖熊", names(lv.getInputAdapter()));
		close();
		assertEquals("222_可可猫 201_胖胖熊", tabNames());
		lv = open(2);
		assertEquals("222_可可猫 201_胖胖熊", names(lv.getInputAdapter()));
		lv.moveItem(1, 0);
		close();
		assertEquals("201_胖胖熊 222_可可猫", tabNames());
		// After reordering, every entry still pairs its pkgName with its own id and fileName as
		// id_fileName.
		for (MoreDownLoadData d : tab().leftList) assertEquals(d.getPkgName(), d.getId() + "_" + d.getFileName());
		// A third pack makes the count 3 while the saved order names 2, so the listing falls back
		// to scan order: 201, 203, 222.
		pack(203, "小黄鸭");
		assertEquals("201_胖胖熊 203_小黄鸭 222_可可猫", names(open(3).getInputAdapter()));
	}

	/** Delete asks first; cancel keeps the pack, OK removes its folder, record and row, and the main tab follows. */
	@Test
	public void deleteAfterConfirmMainTabFollows() throws Exception {
		startMain();
		Dao dao = Dao.getInstance(main);
		assertEquals("可可猫", dao.getTasks("picture").get(0).getFileName());
		DragSortListView lv = open(2);
		ListAdapter a = lv.getInputAdapter();
		// Row 1 is 222_可可猫, the pack that also has the Dao record checked above.
		View del = a.getView(1, null, lv).findViewById(R.id.manager_del_layout);
		del.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除此表情包?", ((TextView) d.findViewById(R.id.user_center_content_tv)).getText().toString());
		d.findViewById(R.id.pop_cancel).performClick();
		assertFalse(d.isShowing());
		// The OK button is clicked on the same d object, so this second tap is expected to show
		// that dialog again.
		del.performClick();
		d.findViewById(R.id.pop_ok).performClick();
		// Deletion completes asynchronously, so the test waits for the row count to drop to 1.
		waitFor(() -> a.getCount() == 1);
		assertEquals("201_胖胖熊", names(a));
		assertFalse(new File(DIR + "222_可可猫").exists());
		assertTrue(new File(DIR + "201_胖胖熊").exists());
		assertTrue(dao.getTasks("picture").isEmpty());
		assertEquals("201_胖胖熊", tabNames());
	}

	/** Leaving the screen while a page's pack listing runs (its view just made anew) closes it without a crash. */
	@Test
	public void leaveWhileListingRuns() throws Exception {
		// With no packs, a listing still runs. Detaching and attaching the page makes its view
		// anew while the listing is in flight. The 300 ms sleep and the idle then let the
		// listing's result arrive after destroy; the test passes if nothing throws.
		open(0);
		FragmentManager fm = manage.get().getSupportFragmentManager();
		Fragment page = fm.getFragments().get(0);
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		close();
		Thread.sleep(300);
		idle();
	}
}
