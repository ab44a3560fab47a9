/*
 * Tests the pack download queue and its storage through the real DownloadService under
 * Robolectric. Before each test, a local HTTP server is put in front of the existing proxy. It can
 * hold a pack's response at half until the gate latch opens, or answer with an error status. Each
 * test taps packs in the download screen and passes the queued service intents to the service with
 * runService. It then waits for row statuses in the fragment and in the Dao. The tests read status
 * 4 as finished, 3 as waiting, 1 as running, 2 as failed and 13 as deleted. The last test writes
 * download rows from two threads and checks how one category lists them.
 */
package com.zenberix;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.MoreExpActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.DownloadTask;
import com.zenberix.download.db.Dao;
import com.zenberix.fragment.MainFragment;
import com.zenberix.fragment.MoreExpFragment;
import com.zenberix.service.DownloadService;
import com.zenberix.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends RobolectricBase {

	/** Pack zips named here stall halfway until the gate opens, or answer with the given error status. */
	final Map<String, Integer> slow = new HashMap<String, Integer>();
	/**
	 * Opened once, either by a test or after each test, to release every stalled response.
	 */
	final CountDownLatch gate = new CountDownLatch(1);
	HttpServer proxy;
	/**
	 * Created by the first command and reused for later ones, so the service keeps its queue
	 * between taps.
	 */
	ServiceController<DownloadService> service;
	/**
	 * Start id of the next command; each command gets a higher one.
	 */
	int starts;

	@Before
	public void gateTheServer() throws Exception {
		// The upstream is whichever proxy http.proxyPort named before this test replaced it.
		Proxy server = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")));
		// Port 0 lets the system choose a free port.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			// Paths are decoded so the non-ASCII pack names match the keys in slow.
			String name = URLDecoder.decode(ex.getRequestURI().getPath(), StandardCharsets.UTF_8);
			Integer code = slow.get(name.substring(name.lastIndexOf('/') + 1));
			try (OutputStream out = ex.getResponseBody()) {
				// A positive code answers at once with that status and no body (length -1).
				if (code != null && code > 0) {
					ex.sendResponseHeaders(code, -1);
					return;
				}
				HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(server);
				// Passes Range along so a resumed download receives only the missing bytes.
				if (ex.getRequestHeaders().containsKey("Range")) c.setRequestProperty("Range", ex.getRequestHeaders().getFirst("Range"));
				InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
				byte[] body = in.readAllBytes();
				// Declares the full length, so a client that gets only half waits for the rest.
				ex.sendResponseHeaders(c.getResponseCode(), body.length);
				// Only listed packs stop at half: a 1000-byte zip sends 500 bytes, and the other
				// 500 follow when the gate opens.
				int half = code == null ? body.length : body.length / 2;
				out.write(body, 0, half);
				out.flush();
				// If the gate stays shut for 20 seconds the rest is never sent and the response
				// ends short.
				if (half < body.length && gate.await(20, TimeUnit.SECONDS)) out.write(body, half, body.length - half);
			} catch (Exception e) {
				ex.close();
			}
		});
		// A thread pool keeps one stalled response from blocking the requests for other packs.
		proxy.setExecutor(Executors.newCachedThreadPool());
		proxy.start();
		// Points the app's HTTP traffic at this server for the rest of the test.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
	}

	@After
	public void openTheGate() {
		gate.countDown();
		proxy.stop(0);
	}

	/** Runs the service commands the app has asked for, as the system would: after the tap, on a parcelled copy. */
	void runService() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains every start request the app has made and skips requests for other services.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (!i.getComponent().getClassName().equals(DownloadService.class.getName())) continue;
			Parcel p = Parcel.obtain();
			i.writeToParcel(p, 0);
			p.setDataPosition(0);
			// The parcel round trip hands the service a copy, not the Intent object the app built.
			i = Intent.CREATOR.createFromParcel(p);
			service = service == null ? Robolectric.buildService(DownloadService.class, i).create() : service.withIntent(i);
			service.startCommand(0, ++starts);
		}
	}

	static MoreDownLoadData row(MoreExpFragment f, String title) {
		for (MoreDownLoadData d : f.fileList) if (d.getTitle().equals(title)) return d;
		throw new AssertionError(title);
	}

	static void tap(MoreExpFragment f, String title) {
		ListView list = (ListView) f.getView().findViewById(R.id.fragment_more_listView);
		// Builds the row view for the pack at its index in fileList and clicks its download area.
		View item = list.getAdapter().getView(f.fileList.indexOf(row(f, title)), null, list);
		item.findViewById(R.id.downLoad_relativeLayout).performClick();
	}

	/**
	 * Returns 4 for a finished row, otherwise the status of the unfinished row, and 0 when the Dao
	 * has no row for the title.
	 */
	static int stored(String title) {
		Dao dao = Dao.getInstance(RuntimeEnvironment.getApplication());
		for (MoreDownLoadData d : dao.getFinishedTasks()) if (d.getTitle().equals(title)) return 4;
		for (MoreDownLoadData d : dao.getAllUnFinishedTasks()) if (d.getTitle().equals(title)) return d.getStatus();
		return 0;
	}

	static MoreExpFragment packs(int page) throws Exception {
		// The activity's "type" extra is one-based, so page 0 is sent as 1. The helper then waits
		// until ten packs are listed.
		MoreExpActivity more = Robolectric.buildActivity(MoreExpActivity.class, new Intent().putExtra("type", page + 1)).setup().get();
		MoreExpFragment f = (MoreExpFragment) ((FragmentPagerAdapter) more.viewPager.getAdapter()).getItem(page);
		waitFor(() -> f.fileList.size() == 10);
		return f;
	}

	/** Taps a pack whose download then stalls halfway, and waits for that half. */
	void startStalled(MoreExpFragment f, String title) throws Exception {
		// Code 0 is not an error status, so the server holds this zip at half instead.
		slow.put(title + ".zip", 0);
		tap(f, title);
		runService();
		File zip = new File(Constants.SDCARD_PATH + "emoticon_data/" + row(f, title).getType() + "/" + title + ".zip");
		// The file reaches exactly half the total size once the stalled half has been written.
		waitFor(() -> zip.length() == row(f, title).getTotal_size() / 2);
	}

	/** A download waits behind a running one, both finished packs appear in their tab, and tapping one goes to that tab. */
	@Test
	public void downloadsInTurnAndShowsThePacksInTheirTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragment voices = (MainFragment) ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(1);
		// One voice pack is already installed, which is why the next line sees status 4.
		waitFor(() -> voices.leftList.size() == 1);
		MoreExpFragment f = packs(1);
		assertEquals(4, row(f, "三小强").getStatus());
		startStalled(f, "萌娃语");
		assertEquals(1, row(f, "萌娃语").getStatus());
		tap(f, "口哨王");
		runService();
		// The second tap queues behind the running download and is stored with status 3.
		assertEquals(3, row(f, "口哨王").getStatus());
		assertEquals(3, stored("口哨王"));
		gate.countDown();
		// Opening the gate lets the running pack finish, then the waiting one. Both are added to
		// the voice tab in that order.
		waitFor(() -> row(f, "口哨王").getStatus() == 4 && voices.leftList.size() == 3);
		assertEquals(4, row(f, "萌娃语").getStatus());
		assertEquals(4, stored("口哨王"));
		assertEquals("萌娃语", voices.leftList.get(1).getFileName());
		assertEquals("口哨王", voices.leftList.get(2).getFileName());
		assertTrue(new File(Constants.SDCARD_PATH + "emoticon_data/sound/990_口哨王/s1.mp3").exists());
		// Tapping a finished pack closes the pack screen and selects its tab and list position on
		// the main screen.
		tap(f, "口哨王");
		idle();
		assertTrue(f.getActivity().isFinishing());
		assertEquals(1, main.viewPager.getCurrentItem());
		assertEquals(2, voices.main_left_listView.getFocusIndex());
	}

	/** The startWait rule: cancelling the running download drops it for good, and the one waiting behind it runs. */
	@Test
	public void cancelsTheRunningDownload() throws Exception {
		MoreExpFragment f = packs(0);
		startStalled(f, "胖胖熊");
		tap(f, "团子鸡");
		runService();
		// Tapping the running pack cancels it. The delete command it queues is passed on once its
		// toast appears.
		tap(f, "胖胖熊");
		waitFor(() -> "删除胖胖熊成功".equals(ShadowToast.getTextOfLatestToast()));
		runService();
		assertEquals(13, row(f, "胖胖熊").getStatus());
		assertEquals(0, stored("胖胖熊"));
		gate.countDown();
		waitFor(() -> row(f, "团子鸡").getStatus() == 4);
		// Gives the cancelled task's thread time for any late write, so the checks below show that
		// the row stayed gone.
		Thread.sleep(300);
		idle();
		assertEquals(13, row(f, "胖胖熊").getStatus());
		assertEquals(0, stored("胖胖熊"));
		assertFalse(new File(Constants.SDCARD_PATH + "emoticon_data/picture/201_胖胖熊").exists());
	}

	/** Timeout and IO error rules: a stalled download times out and a failing one stops, each with its message, the queue moves on, cancelling the dead one spares the next, a failed one downloads again later into its one stored row, and the stopped service ends its worker. */
	@Test
	public void failedDownloadsLetTheNextOneRun() throws Exception {
		MoreExpFragment f = packs(0);
		// This pack's request fails with 500, while 胖胖熊 stalls until the app gives up on it.
		slow.put("团子鸡.zip", 500);
		startStalled(f, "胖胖熊");
		tap(f, "团子鸡");
		runService();
		tap(f, "跳跳蛙");
		runService();
		waitFor(() -> row(f, "跳跳蛙").getStatus() == 4);
		// Both messages were shown, one for each failed download, and the queue still reached 跳跳蛙.
		assertTrue(ShadowToast.showedToast("下载异常，请稍后重试！"));
		assertTrue(ShadowToast.showedToast("存储异常，请查看手机内存！"));
		assertEquals(2, stored("胖胖熊"));
		assertEquals(2, stored("团子鸡"));
		assertEquals(4, stored("跳跳蛙"));
		// Cancelling the failed pack must not stop the next download from running.
		tap(f, "胖胖熊");
		waitFor(() -> "删除胖胖熊成功".equals(ShadowToast.getTextOfLatestToast()));
		runService();
		tap(f, "呆萌狗");
		runService();
		waitFor(() -> row(f, "呆萌狗").getStatus() == 4);
		// Without entries in slow every pack downloads normally, and a fresh screen reloads the
		// statuses.
		slow.clear();
		MoreExpFragment again = packs(0);
		tap(again, "团子鸡");
		runService();
		waitFor(() -> stored("团子鸡") == 4);
		// The retry reuses the failed pack's row, so exactly one finished row exists for it.
		assertEquals(1, Dao.getInstance(again.getActivity()).getFinishedTasks().stream().filter(d -> d.getTitle().equals("团子鸡")).count());
		service.destroy();
		Field svc = DownloadService.class.getDeclaredField("svc");
		svc.setAccessible(true);
		// Destroying the service must shut down its executor, read here through the private field
		// svc.
		assertTrue(((ExecutorService) svc.get(service.get())).isShutdown());
	}

	/** A download with no stored row stops at once without holding the queue; resuming half a pack whose size was not stored saves the full size. */
	@Test
	public void downloadWithoutRowOrSize() throws Exception {
		MoreExpFragment f = packs(0);
		MoreDownLoadData pack = row(f, "胖胖熊");
		// No row is stored for this pack yet, so the task stops at once and clears the running
		// flag.
		new DownloadTask(f.getActivity(), pack, "").run();
		assertFalse(DownloadService.isCurrentThreadRunning);
		// Stores the row as half downloaded, so the next run resumes from the middle.
		pack.setCurrentPosition(pack.getTotal_size() / 2);
		Dao.getInstance(f.getActivity()).addDownload(pack);
		new DownloadTask(f.getActivity(), pack, "").run();
		MoreDownLoadData saved = Dao.getInstance(f.getActivity()).getDownloadInfo(pack.getDown_load_url());
		// The resumed run saves 100 percent and the full size from the response.
		assertEquals(100, saved.getPercent());
		assertEquals(pack.getTotal_size(), (long) saved.getTotalSize());
	}

	static MoreDownLoadData task(String url, String type, int status) {
		// The url is passed both as the title and as the download url, so rows differ only by url,
		// type and status.
		return new MoreDownLoadData(0, 0, url, 0, 0, 0, url, null, null, 0, status, type, null, null);
	}

	/** Download rows: writes from two threads all land, and a category lists only its own finished and waiting rows. */
	@Test
	public void storesRowsFromTwoThreadsAndListsACategorysTasks() throws Exception {
		Dao dao = Dao.getInstance(RuntimeEnvironment.getApplication());
		AtomicInteger lost = new AtomicInteger();
		Thread other = new Thread(() -> {
			// 200 updates of one row run at the same time as the 200 inserts below; each returns
			// false if its write did not land.
			for (int i = 0; i < 200; i++) if (!dao.updateDownload(task("a", "sound", 3))) lost.incrementAndGet();
		});
		other.start();
		// Statuses cycle 2, 3, 4: i = 0 to 199 gives 67 rows with 2, 67 with 3 and 66 with 4.
		for (int i = 0; i < 200; i++) if (!dao.addDownload(task("b" + i, "picture", i % 3 + 2))) lost.incrementAndGet();
		other.join();
		assertEquals(0, lost.get());
		dao.addDownload(task("a", "sound", 3));
		List<MoreDownLoadData> pictures = dao.getTasks("picture");
		// 133 is 67 waiting plus 66 finished rows; the 67 failed rows and the sound row are left
		// out.
		assertEquals(133, pictures.size());
		for (MoreDownLoadData d : pictures) assertEquals("picture", d.getType());
	}
}
