/*
 * Checks the search flow from SearchExpActivity to SearchResultActivity against the local
 * EmoticonServer: the hot-word list, keyword checks, opening the results, downloading from them,
 * paging, failed requests and the saved history. Search history lives in shared preferences under
 * "history" as a comma-joined string, which history() reads back. search() types into the query
 * field and taps the query button, and it works on either screen's decor view. A download is
 * completed by building DownloadService with the intent the app asked to start.
 */
package com.zenberix;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberix.activity.R;
import com.zenberix.activity.SearchExpActivity;
import com.zenberix.activity.SearchResultActivity;
import com.zenberix.adapter.SearchGridViewAdapter;
import com.zenberix.adapter.SearchResultListViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.MoreDownLoadInfo;
import com.zenberix.been.SearchHot.Data.SearchHotInfo;
import com.zenberix.download.db.Dao;
import com.zenberix.fragment.SearchResultFragment;
import com.zenberix.service.DownloadService;
import com.zenberix.util.Constants;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import server.EmoticonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends RobolectricBase {

	static String history() {
		return new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).getStringShared("history");
	}

	/**
	 * Clicks the field first and then sets the text, before tapping the query button.
	 */
	static void search(View page, String keyword) {
		page.findViewById(R.id.search_edit_query).performClick();
		((EditText) page.findViewById(R.id.search_edit_query)).setText(keyword);
		page.findViewById(R.id.fragment_top_query).performClick();
	}

	/** Hot words (a short last row shows no old entries), an empty keyword refused, a typed search opening its results once, a download from them, and a search there that finds nothing. */
	@Test
	public void searchesAndDownloadsFromTheResults() throws Exception {
		SearchExpActivity a = Robolectric.buildActivity(SearchExpActivity.class).setup().get();
		ListView hot = (ListView) a.findViewById(R.id.activity_search_grid);
		waitFor(() -> hot.getAdapter().getCount() == 4);
		View row = hot.getAdapter().getView(0, null, hot);
		assertEquals("三小强", ((TextView) row.findViewById(R.id.activity_search_grid_item_tv)).getText().toString());
		SearchGridViewAdapter grid = (SearchGridViewAdapter) hot.getAdapter();
		SearchHotInfo first = (SearchHotInfo) row.findViewById(R.id.activity_search_grid_item_tv).getTag();
		// Refills the adapter with four copies of one item and renders position 1 into the same
		// row, which must hide the second text view.
		grid.refresh(Arrays.asList(first, first, first, first));
		grid.getView(1, row, hot);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.activity_search_grid_item_tv2).getVisibility());
		// An empty keyword must only show a toast and start nothing; the sleep and idle give any
		// late start a chance to appear.
		search(a.getWindow().getDecorView(), "");
		Thread.sleep(300);
		idle();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).peekNextStartedActivity());
		EditText edit = (EditText) a.findViewById(R.id.search_edit_query);
		// An enter press on the empty field must leave no dialog showing.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		edit.setText("猫");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// With a keyword, the search screen starts the results and finishes.
		waitFor(a::isFinishing);
		Intent results = shadowOf(a).getNextStartedActivity();
		// After a further wait, no second start may be queued, so the results open exactly once.
		Thread.sleep(300);
		idle();
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("猫", results.getStringExtra("keyword"));
		assertEquals("可可猫", ((MoreDownLoadInfo) results.getSerializableExtra("info")).getData().get(0).getTitle());

		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		SearchResultFragment f = (SearchResultFragment) r.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) r.findViewById(R.id.activity_search_list);
		assertEquals(1, f.fileList.size());
		// The download tap starts several services; the loop skips the others until
		// DownloadService's intent. Building the service from that intent then runs the download.
		list.getAdapter().getView(0, null, list).findViewById(R.id.downLoad_relativeLayout).performClick();
		Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!start.getComponent().getClassName().equals(DownloadService.class.getName())) start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		// Waits until the row's status reaches 4, then checks that the pack's first picture exists
		// on disk.
		waitFor(() -> f.fileList.get(0).getStatus() == 4);
		assertTrue(new File(Constants.SDCARD_PATH + "emoticon_data/picture/222_可可猫/1.gif").exists());
		// A keyword with no matches empties the list and shows the message carrying the keyword.
		search(r.getWindow().getDecorView(), "zzz");
		TextView empty = (TextView) r.findViewById(R.id.load_empty_tv);
		waitFor(() -> f.fileList.isEmpty() && empty.isShown());
		assertEquals("没有搜索到 \"zzz\" 相关内容", empty.getText().toString());
		// Both searches are saved, in the order they were made.
		assertEquals("猫,zzz", history());
	}

	/** A keyword matching more than a page loads the next page of results when scrolled to the end. */
	@Test
	public void resultsPageOn() throws Exception {
		SearchExpActivity a = Robolectric.buildActivity(SearchExpActivity.class).setup().get();
		search(a.getWindow().getDecorView(), "小");
		waitFor(a::isFinishing);
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		SearchResultFragment f = (SearchResultFragment) r.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) r.findViewById(R.id.activity_search_list);
		assertEquals(10, f.fileList.size());
		// Moving to the last row and signalling the end of a fling loads the second page, which
		// adds one result to the first ten.
		list.setSelection(list.getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> f.fileList.size() == 11);
	}

	/** An unreachable server: the search screen and the result screen drop their loading popup and say so. */
	@Test
	public void failedRequestsAreShown() throws Exception {
		// Stopping the server makes every request fail.
		EmoticonServer.stop();
		Robolectric.buildActivity(SearchExpActivity.class).setup();
		waitFor(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		// The result screen starts from an empty info object, so only its own search reaches the
		// server.
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("info", new MoreDownLoadInfo())).setup().get();
		search(r.getWindow().getDecorView(), "猫");
		waitFor(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A result row's first cancel reports its delete as done. */
	@Test
	public void firstCancelReportsItsDelete() {
		Application app = RuntimeEnvironment.getApplication();
		MoreDownLoadData waiting = new MoreDownLoadData();
		waiting.setDown_load_url("http://x/a.zip");
		// Built with null for the other arguments, the adapter's deleteDownloadTask must return
		// true on the first "nextWait" cancel of a task that only has a URL.
		assertTrue(new SearchResultListViewAdapter(app, null, Dao.getInstance(app), null).deleteDownloadTask(waiting, "nextWait"));
	}

	/** Search history rule: each keyword kept once, comma-joined, listed on focus, and cleared only after confirming. */
	@Test
	public void keepsAndClearsTheHistory() throws Exception {
		SearchExpActivity a = Robolectric.buildActivity(SearchExpActivity.class).setup().get();
		View page = a.getWindow().getDecorView();
		search(page, "猫");
		search(page, "熊");
		// Repeating a keyword adds nothing and keeps the earlier order.
		search(page, "猫");
		assertEquals("猫,熊", history());
		a.findViewById(R.id.search_edit_query).requestFocus();
		ListView list = (ListView) a.findViewById(R.id.activity_search_history_list);
		assertTrue(list.isShown());
		// The list counts one extra row for its footer, the clear entry, hence the minus 1.
		assertEquals(2, list.getAdapter().getCount() - 1);
		View footer = shadowOf(list).getFooterViews().get(0);
		// The footer asks for confirmation: cancel keeps the history, and OK empties both the
		// stored string and the list.
		footer.performClick();
		((UpdateDialog) ShadowDialog.getLatestDialog()).btn_cancel.performClick();
		assertEquals("猫,熊", history());
		footer.performClick();
		((UpdateDialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();
		assertEquals("", history());
		assertEquals(0, list.getAdapter().getCount() - 1);
	}
}
