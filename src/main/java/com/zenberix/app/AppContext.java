/*
 * Application object that stores itself in a static field on creation, sends a broadcast and
 * configures the shared Universal Image Loader with a disk cache under Constants.SDCARD_PATH. It
 * also classifies the current network, writes and reads Java-serialized objects in private app
 * files, and lists the subfolders of the app files directory as MoreDownLoadData entries.
 */
package com.zenberix.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * 全局Application
 * 
 */
public class AppContext extends Application {

	/**
	 * Return values of getNetworkState.
	 */
	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	private static AppContext mApplication;

	/**
	 * Read by the voice list adapter's constructor; false until assigned.
	 */
	public static boolean versionCode;

	private WindowManager.LayoutParams mWindowManagerLayoutParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowManagerLayoutParams() {
		return mWindowManagerLayoutParams;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized AppContext getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;

		sendBroadcast(new Intent("com.duole.broadcast.ACTIVE_ACITION"));

		initImageLoader(getApplicationContext());
	}

	/**
	 * 初始化ImageLoader
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				Constants.SDCARD_PATH);

		// Two loader threads, tasks in arrival order, one cached size per image in memory, weak
		// memory references and a disk cache with no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(2)
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取网络状态
	 * 
	 * @return
	 */
	public int getNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State state = wifiInfo != null ? wifiInfo.getState() : null;
		// Wi-Fi is checked first, so a device with both links reports NETWORN_WIFI; a link that is
		// still connecting already counts, and a missing NetworkInfo gives a null state that
		// matches neither.
		if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
			return NETWORN_WIFI;
		}
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		state = mobileInfo != null ? mobileInfo.getState() : null;
		if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
			return NETWORN_MOBILE;
		}
		return NETWORN_NONE;
	}

	public boolean saveObject(Serializable ser, String file) {
		boolean result = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name; the result is true only after
			// the write and flush both succeed.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is wrapped on its own because a stream stays null when opening failed,
			// and the resulting NullPointerException is swallowed.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public Serializable readObject(String file) {
		// An absent file gives null without opening anything, and any read failure also gives
		// null.
		if (!isExistDataCache(file))
			return null;
		Serializable result = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			result = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				// An InvalidClassException means the stored class no longer matches, so the file
				// is removed and the next read returns null at once.
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public void existDataCache() {
		File data = getFilesDir();
		File[] file = data.listFiles();
		System.out.println("文件 = " + file.length);
	}

	public LinkedList<MoreDownLoadData> listPath(String type) {
		LinkedList<MoreDownLoadData> allDir = new LinkedList<MoreDownLoadData>();
		// listFiles gives no set order, so the entries come out in no set order either.
		File[] path = getFilesDir().listFiles();
		for (File f : path) {
			// The dot test decides what counts as a file: "abc" becomes an entry while "cache.dat"
			// is skipped, and a folder with a dot in its name is skipped too.
			if (f.getName().contains(".")) {// 如果包含 . 则是文件
				continue;
			}
			MoreDownLoadData downLoadData = new MoreDownLoadData();
			downLoadData.setFileName(f.getName());
			// Every entry gets the same type argument.
			downLoadData.setType(type);

			allDir.add(downLoadData);
		}
		return allDir;
	}

	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	public boolean delDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		// Returns true only if a regular file existed and was deleted; a directory of that name is
		// left as is.
		if (data.exists() && data.isFile())
			exist = data.delete();
		return exist;
	}

}
