/*
 * Checks MoreExpActivity's two pages of server packs against the local EmoticonServer. open()
 * starts the activity with type 1 and waits until both MoreExpFragment pages hold ten entries. The
 * sort buttons reload both pages, and waitFor polls until the expected first titles arrive. Paging
 * is driven by moving a list to its footer and calling its scroll listener directly. The preview
 * test follows a tap into PreviewActivity or PreviewSoundActivity and then feeds that activity an
 * empty response through its HttpResponseListener.
 */
package com.zenberix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenberix.activity.MoreExpActivity;
import com.zenberix.activity.PreviewActivity;
import com.zenberix.activity.PreviewSoundActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.been.PreviewInfo;
import com.zenberix.fragment.MoreExpFragment;
import com.zenberix.network.HttpResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreExpTest extends RobolectricBase {

	static MoreExpFragment page(MoreExpActivity a, int i) {
		return (MoreExpFragment) ((FragmentPagerAdapter) a.viewPager.getAdapter()).getItem(i);
	}

	/**
	 * Returns "type:title" of the first entry, or "" when the list is empty, so waitFor conditions
	 * can compare strings before a load arrives.
	 */
	static String first(MoreExpFragment f) {
		return f.fileList.isEmpty() ? "" : f.fileList.get(0).getType() + ":" + f.fileList.get(0).getTitle();
	}

	static MoreExpActivity open() throws Exception {
		MoreExpActivity a = Robolectric.buildActivity(MoreExpActivity.class, new Intent().putExtra("type", 1)).setup().get();
		waitFor(() -> page(a, 0).fileList.size() == 10 && page(a, 1).fileList.size() == 10);
		return a;
	}

	/** Scrolls the page's list to its footer as a user's fling ends there. */
	static TextView scrollToEnd(MoreExpFragment f, int times) {
		ListView list = (ListView) f.getView().findViewById(R.id.fragment_more_listView);
		// The last row is the footer, so selecting it puts the list at its end.
		list.setSelection(list.getCount() - 1);
		idle();
		// Calls the scroll listener directly with SCROLL_STATE_IDLE; times > 1 repeats the
		// end-of-fling signal to show that extra signals during a load add nothing.
		for (int i = 0; i < times; i++) shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return (TextView) list.findViewById(R.id.more_tv);
	}

	/** The server's packs of each type, reordered by the three sort buttons on both pages; a page's view made anew keeps one receiver. */
	@Test
	public void listsPacksPerTypeInEachOrder() throws Exception {
		MoreExpActivity a = open();
		assertEquals("picture:可可猫", first(page(a, 0)));
		assertEquals("sound:三小强", first(page(a, 1)));
		// The default order puts download counts in non-increasing order, which is checked across
		// adjacent pairs.
		for (int i = 1; i < 10; i++) assertTrue(page(a, 0).fileList.get(i - 1).getDownload() >= page(a, 0).fileList.get(i).getDownload());
		a.findViewById(R.id.heat_rb).performClick();
		waitFor(() -> first(page(a, 0)).equals("picture:彩虹马") && first(page(a, 1)).equals("sound:加油团"));
		a.findViewById(R.id.newest_rb).performClick();
		waitFor(() -> first(page(a, 0)).equals("picture:跳跳蛙") && first(page(a, 1)).equals("sound:萌娃语"));
		assertEquals(10, page(a, 0).fileList.size());
		a.findViewById(R.id.pop_rb).performClick();
		waitFor(() -> first(page(a, 0)).equals("picture:可可猫") && first(page(a, 1)).equals("sound:三小强"));
		// a page's view made anew keeps one progress receiver
		int receivers = shadowOf(a.getApplication()).getRegisteredReceivers().size();
		FragmentManager fm = a.getSupportFragmentManager();
		fm.beginTransaction().detach(page(a, 0)).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page(a, 0)).commit();
		fm.executePendingTransactions();
		assertEquals(receivers, shadowOf(a.getApplication()).getRegisteredReceivers().size());
	}

	/** Paging: scrolling to the end loads the next page once (twice-sent pages add no duplicates); a short page ends paging. */
	@Test
	public void scrollingLoadsTheNextPageOnce() throws Exception {
		MoreExpActivity a = open();
		MoreExpFragment f = page(a, 0);
		TextView more = scrollToEnd(f, 2);
		assertEquals(a.getString(R.string.load_ing), more.getText().toString());
		// Waits until at least 12 entries are loaded and the footer reads load_full. The 500 ms
		// sleep and idle then give a second, duplicate request time to land; the list must still
		// hold exactly 12 distinct titles.
		waitFor(() -> f.fileList.size() >= 12 && a.getString(R.string.load_full).equals(more.getText().toString()));
		Thread.sleep(500);
		idle();
		assertEquals(12, f.fileList.size());
		for (int i = 0; i < 12; i++) for (int j = 0; j < i; j++) assertNotEquals(f.fileList.get(i).getTitle(), f.fileList.get(j).getTitle());
		// Once paging has ended, another end-of-list signal leaves the footer at load_full.
		scrollToEnd(f, 1);
		assertEquals(a.getString(R.string.load_full), more.getText().toString());
	}

	/** Tapping a pack previews its items, pictures in a grid and sounds in a list; a pack with no items shows none. */
	@Test
	public void previewsAPictureAndASoundPack() throws Exception {
		MoreExpActivity a = open();
		for (int i = 0; i < 2; i++) {
			ListView list = (ListView) page(a, i).getView().findViewById(R.id.fragment_more_listView);
			// Clicks position 0 with a freshly made row view; the started intent picks the preview
			// screen for the page's type.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent preview = shadowOf(a).getNextStartedActivity();
			Class<? extends Activity> type = i == 0 ? PreviewActivity.class : PreviewSoundActivity.class;
			assertEquals(type.getName(), preview.getComponent().getClassName());
			Activity p = Robolectric.buildActivity(type, preview).setup().get();
			AdapterView<?> items = (AdapterView<?>) p.findViewById(i == 0 ? R.id.activity_pre_gridView : R.id.activity_pre_listView);
			waitFor(() -> items.getAdapter().getCount() > 0);
			if (i == 0) {
				assertEquals("可可猫", ((TextView) p.findViewById(R.id.pre_title)).getText().toString());
				assertEquals(5, items.getAdapter().getCount());
			} else {
				assertEquals(3, items.getAdapter().getCount());
				TextView title = (TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.fragment_main_vioce_item_title);
				assertEquals("哈哈", title.getText().toString());
			}
			((HttpResponse.HttpResponseListener) p).requestObjectSuccess(new Gson().fromJson("{\"data\":{\"stuff\":[]}}", PreviewInfo.class), null);
			assertEquals(0, items.getAdapter().getCount());
		}
	}
}
