/*
 * Runs the app list screen under Robolectric. It waits for the first page, scrolls to the footer
 * and replays scroll states to load the second page, then checks that later scroll events load
 * nothing more. Last, it clicks a row's button and inspects the link intent it starts. Adapter
 * counts include the footer row, because a ListView wraps its adapter when it has footers: 11
 * means ten apps plus the footer.
 */
package com.zenberix;

import android.content.Intent;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberix.activity.AppActivity;
import com.zenberix.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppListTest extends RobolectricBase {

	/** The server's apps, the next page once on scrolling to the end, however many scroll states (then no more), and a row's button opening that app's link, which sends no hardware id. */
	@Test
	public void listsPagesAndOpensApps() throws Exception {
		AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.app_list);
		waitFor(() -> list.getAdapter().getCount() == 11);
		TextView more = (TextView) shadowOf(list).getFooterViews().get(0).findViewById(R.id.more_tv);
		assertEquals(a.getString(R.string.load_more), more.getText().toString());
		list.setSelection(list.getCount() - 1);
		idle();
		// Replays a touch scroll that flings and settles, so the listener ends on the idle state
		// as a real scroll would.
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE })
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, state);
		waitFor(() -> list.getAdapter().getCount() == 14);
		// Keeps the main looper running for about a second, so a duplicate page request would
		// arrive before the total is checked.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
		Field sum = AppActivity.class.getDeclaredField("lvSumData");
		sum.setAccessible(true);
		// 13 is ten apps from the first page plus three from the second. A second request for page
		// two would push the total higher.
		assertEquals("page 2 asked for once", 13, sum.getInt(a));
		assertFalse(shadowOf(list).getFooterViews().get(0).isShown());
		// One more idle event after the last page switches the footer text to the "list is full"
		// string.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(a.getString(R.string.load_full), more.getText().toString());
		TextView title = (TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.app_title_tv);
		assertEquals("录音机", title.getText().toString());
		// getView with a null convertView builds a fresh row, so the click runs that row's own
		// button handler for item 12.
		list.getAdapter().getView(12, null, list).findViewById(R.id.app_btn).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		Uri uri = link.getData();
		assertEquals("ad.host.example", uri.getHost());
		assertEquals("13", uri.getQueryParameter("ad_id"));
		assertEquals("1013", uri.getQueryParameter("app_id"));
		assertNull(uri.getQueryParameter("mac"));
	}
}
