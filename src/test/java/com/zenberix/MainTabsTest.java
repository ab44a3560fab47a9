/*
 * Checks the three MainFragment tabs of MainActivity: picture packs, sound packs and the built-in
 * emoticon categories, plus the saved order of the left list. The pack helper unzips a source-tree
 * asset archive into PIC or SOUND before the activity starts. start() then waits until both pack
 * tabs have listed their folders, and tab and page fetch fragments through the pager adapter's
 * getItem. SavedOrder writes the order preferences order_exp1 and order_exp2 directly, to exercise
 * both the applied and the ignored case.
 */
package com.zenberix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.PicExpGridViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.fragment.MainFragment;
import com.zenberix.util.Constants;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.ShowGif;
import com.zenberix.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends RobolectricBase {
	/**
	 * Folders the tabs scan for picture and sound packs; each pack lives in its own subfolder.
	 */
	static final String PIC = Constants.SDCARD_PATH + "emoticon_data/picture/", SOUND = Constants.SDCARD_PATH + "emoticon_data/sound/";

	/** Picture packs on the left (files beside them skipped), the chosen pack's pictures (not its cover) in the grid, a preview of the tapped one, sized apart from other previews; a grid made with a chosen cell highlights it. */
	@Test
	public void pictureTab() throws Exception {
		// Adds a second picture pack whose entry reads 5_小熊 with id 5. The loose temp.gif and
		// 小熊.zip created next must not appear as packs.
		pack(PIC, 5, "小熊", "sxq.zip");
		new File(PIC, "temp.gif").createNewFile();
		new File(PIC, "小熊.zip").createNewFile();
		MainActivity a = start();
		MainFragment f = tab(a, 0);
		// 222_可可猫 is the pack MainActivity unpacks on first start; it is listed before the added
		// pack.
		assertPacks(f.leftList, "222_可可猫", 222, "5_小熊", 5);
		GridView grid = v(f, R.id.fragment_main_exp_gridView);
		assertEquals(5, grid.getAdapter().getCount());
		// Taps index 2. The shown bitmap is traced to its file through FileInputStream's private
		// "path" field, because ShadowBitmap keeps the stream it was decoded from. The expected
		// file is 3.gif, which is position 2 + 1.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Field file = FileInputStream.class.getDeclaredField("path");
		file.setAccessible(true);
		ShadowBitmap shown = Shadow.extract(((BitmapDrawable) ((ImageView) v(f, R.id.gif_show)).getDrawable()).getBitmap());
		assertEquals(PIC + "222_可可猫/3.gif", file.get(shown.getCreatedFromStream()));
		int height = v(f, R.id.gif_show).getLayoutParams().height;
		// A preview drawn into a separate ImageView with size 1 must leave the fragment's own
		// preview height unchanged.
		ShowGif.showGif(PIC + "222_可可猫/1", null, new ImageView(a), 1);
		assertEquals(height, v(f, R.id.gif_show).getLayoutParams().height);
		// An adapter built with chosen position 1 gives cell 1 the highlighted background
		// resource.
		View cell = new PicExpGridViewAdapter(a, f.leftList, 1, grid).getView(1, null, grid).findViewById(R.id.acitivity_main_pic_exp_item_iv);
		assertEquals(R.drawable.picture_expressions_bg_2, shadowOf(cell.getBackground()).getCreatedFromResId());
		// Choosing the second pack changes the title and the grid, which holds 4 cells here
		// against 5 for the first pack.
		f.main_left_listView.performItemClick(f.main_left_listView.getChildAt(1), 1, 1);
		assertEquals("小熊", ((TextView) v(f, R.id.fragment_main_exp_tv)).getText().toString());
		assertEquals(4, grid.getAdapter().getCount());
	}

	/** Sound packs, their voices with the titles from their folders, play and stop of a voice; a rebuilt tab keeps one receiver, a removed one releases its player. */
	@Test
	public void voiceTab() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so the test can read its state after the
		// clicks and after the fragment is removed.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		for (int i = 1; i <= 4; i++) {
			// Gives each of the four files one second of media. The registered key must equal the
			// string the player is given, double slash included, or the shadow player knows no
			// media for it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND + "992_三小强//" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		MainActivity a = start();
		MainFragment f = tab(a, 1);
		assertEquals("992_三小强", f.leftList.get(0).getPkgName());
		ListView list = v(f, R.id.fragment_main_vioce_listView);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("哈哈", ((TextView) list.getChildAt(1).findViewById(R.id.fragment_main_vioce_item_title)).getText().toString());
		// The first click starts playback and hides the reset icon; the second click on the same
		// row stops it and shows the icon again.
		list.getChildAt(1).findViewById(R.id.fragment_main_vioce_item_play).performClick();
		idle();
		assertTrue(players.get(0).isPlaying());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.fragment_main_vioce_item_play_reset_iv).getVisibility());
		list.getChildAt(1).findViewById(R.id.fragment_main_vioce_item_play).performClick();
		idle();
		assertFalse(players.get(0).isPlaying());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.fragment_main_vioce_item_play_reset_iv).getVisibility());
		// Detaching and attaching rebuilds the fragment's view; the receiver count of 3 afterwards
		// shows that the rebuild registered no extra receiver for the ORDER action.
		a.getSupportFragmentManager().beginTransaction().detach(f).commit();
		idle();
		a.getSupportFragmentManager().beginTransaction().attach(f).commit();
		idle();
		assertEquals(3, shadowOf(a.getApplication()).getReceiversForIntent(new Intent("com.duole.broadcast.ORDER")).size());
		// Removing the fragment must release its player, which leaves the shadow in state END.
		a.getSupportFragmentManager().beginTransaction().remove(f).commit();
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	/** The eight emoticon categories on the left and the chosen category's items in the grid. */
	@Test
	public void emoticonTab() throws Exception {
		MainActivity a = start();
		MainFragment f = tab(a, 2);
		assertEquals(8, f.leftList.size());
		GridView grid = v(f, R.id.fragment_main_exp_gridView);
		// Before any tap, the shared BaseFragmentActivity.downLoadData points at the first
		// category; tapping index 2 switches both the label and this path.
		assertEquals("char_exp/ekwy", BaseFragmentActivity.downLoadData.getPath());
		f.main_left_listView.performItemClick(f.main_left_listView.getChildAt(2), 2, 2);
		idle();
		assertEquals("糖果小闹", ((TextView) v(f, R.id.fragment_main_char_exp_tv)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("char_exp/etgxn", BaseFragmentActivity.downLoadData.getPath());
	}

	/** Rule: a saved left-list order is applied when it names every pack (name and id follow), ignored when its count differs. */
	@Test
	public void savedOrder() throws Exception {
		pack(PIC, 5, "小熊", "sxq.zip");
		// Two sound packs now exist, 992 (bundled) and 7. The order_exp2 value set next names
		// three entries, so it is ignored and scan order puts 7_x first. order_exp1 names both
		// picture packs, so it is applied.
		pack(SOUND, 7, "x", "sxq.zip");
		SharedPreferencesHelper prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
		prefs.setStringShared("order_exp1", "5_小熊,222_可可猫");
		prefs.setStringShared("order_exp2", "992_三小强,8_y,7_x");
		MainActivity a = start();
		assertPacks(tab(a, 0).leftList, "5_小熊", 5, "222_可可猫", 222);
		// With the order applied, 小熊 is selected first and its 4 pictures fill the grid.
		assertEquals(4, ((GridView) v(tab(a, 0), R.id.fragment_main_exp_gridView)).getAdapter().getCount());
		assertPacks(tab(a, 1).leftList, "7_x", 7, "992_三小强", 992);
		// Exactly two names now match the two sound packs, so a fresh start applies this order.
		prefs.setStringShared("order_exp2", "992_三小强,7_x");
		a = start();
		assertPacks(tab(a, 1).leftList, "992_三小强", 992, "7_x", 7);
	}

	/**
	 * Expects exactly two entries and checks pkgName and id of both in one string. The first
	 * entry's fileName must be the text after the first underscore, so "5_小熊" gives "小熊".
	 */
	private static void assertPacks(List<MoreDownLoadData> left, String first, int firstId, String second, int secondId) {
		assertEquals(2, left.size());
		assertEquals(first + firstId + second + secondId, left.get(0).getPkgName() + left.get(0).getId() + left.get(1).getPkgName() + left.get(1).getId());
		assertEquals(first.substring(first.indexOf('_') + 1), left.get(0).getFileName());
	}

	/**
	 * Unzips an archive from the source tree's assets into dir under the given id and name,
	 * without any activity running.
	 */
	static void pack(String dir, int id, String name, String zip) throws Exception {
		MoreDownLoadData p = new MoreDownLoadData();
		p.setPath(dir);
		p.setId(id);
		p.setFileName(name);
		Utils.unZipFile("src/main/assets/" + zip, p);
	}

	/**
	 * Pack scanning finishes asynchronously, so start() waits until both pack tabs have listed at
	 * least one pack before tests read them.
	 */
	static MainActivity start() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> tab(a, 0).leftList.size() > 0 && tab(a, 1).leftList.size() > 0);
		return a;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T v(Fragment f, int id) {
		return (T) f.getView().findViewById(id);
	}

	static MainFragment tab(MainActivity a, int i) {
		return (MainFragment) page(a, i);
	}

	/**
	 * Reads the fragment through the adapter's getItem; the tests read their state from whatever
	 * instance this returns.
	 */
	static Fragment page(BaseFragmentActivity a, int i) {
		return ((android.support.v4.app.FragmentPagerAdapter) a.viewPager.getAdapter()).getItem(i);
	}
}
