/*
 * Static helpers for device and network info, version lookups, size text, copying assets and
 * streams, bitmap decoding, and the on-disk layout of emoticon packs. A pack lives in a folder
 * named "id_name" under its type directory: unZipFile creates that folder, listPath parses it back
 * into MoreDownLoadData, and getFolder lists its emoticons as the stems of its .gif files. copy
 * closes its output in a finally block, so callers close only the input. getFloatingView and
 * isWorked link this class to MainActivity and RunningStateService.
 */
package com.zenberix.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zenberix.activity.MainActivity;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.service.RunningStateService;
import com.zenberix.view.FloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 屏幕尺寸
	 */
	public static DisplayMetrics getDisplaySize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void soft(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 版本名, 读取失败时为 ""
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A missing package entry and a null versionName both give "".
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号, 读取失败时为 0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Returns null instead of throwing, so the version getters can supply their defaults.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 系统版本, 如 "4.4.2"
	 */
	public static String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * wifi 的 MAC 地址, 读不到时为 ""
	 */
	public static String getPhoneMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 字节数转为大小文字, 保留一位小数, 如 12.5KB、1.2MB
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal size = new BigDecimal(bytes);
		// Megabytes are tried first, rounded half up to one decimal: 1,258,291 bytes gives 1.2MB,
		// 12,800 bytes falls through to 12.5KB, and 0 gives 0.0KB.
		BigDecimal mb = size.divide(new BigDecimal(1024 * 1024), 1, RoundingMode.HALF_UP);
		// The test uses the rounded value, so 1,022,362 bytes (0.975 MB) rounds to 1.0 and prints
		// as 1.0MB.
		if (mb.compareTo(BigDecimal.ONE) >= 0) {
			return mb.toPlainString() + "MB";
		}
		BigDecimal kb = size.divide(new BigDecimal(1024), 1, RoundingMode.HALF_UP);
		return kb.toPlainString() + "KB";
	}

	/**
	 * 把 assets 里的文件复制到 target (覆盖), 目录不存在时先创建
	 */
	public static void copyFileFromAssetsToSDCard(Context context, String asset, String target) throws IOException {
		File file = new File(target);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = context.getAssets().open(asset);
		try {
			// copy closes the file stream; the finally block closes the asset stream even if
			// writing fails.
			copy(in, new FileOutputStream(file));
		} finally {
			in.close();
		}
	}

	/**
	 * 读取 assets 里的图片, 读不到时为 null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按 sample 缩小解码本地图片 (sample 小于 2 时原尺寸), 读不到时为 null
	 */
	public static Bitmap getBitmap(String path, int sample) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 halves each side and 4 quarters it; values below 1 are raised to 1, the
		// full size.
		options.inSampleSize = sample < 1 ? 1 : sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 预览时图片的放大倍数: 把 height 高的图片放大到约为屏幕短边的三分之一, 至少为 1
	 */
	public static float zoom(int height) {
		if (height <= 0) {
			return 1;
		}
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int side = Math.min(dm.widthPixels, dm.heightPixels);
		// On a 1080x1920 screen the short side is 1080, so a 90-pixel-high image gets 1080/3/90 =
		// 4.0; a 400-pixel one would get 0.9 and is raised to 1.
		float zoom = side / 3f / height;
		return zoom < 1 ? 1 : zoom;
	}

	/**
	 * 文件名 (不含目录和扩展名)
	 */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name such as ".nomedia" whole; "a.b.gif" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * 目录中的图片文件 (按名称排序); fullPath 为 true 时返回完整路径, 否则只返回文件名
	 */
	public static List<String> imagePath(File dir, boolean fullPath) {
		List<String> list = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files);
		for (File file : files) {
			// The extension test ignores case, but the returned name keeps its original case.
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp"))) {
				list.add(fullPath ? file.getPath() : file.getName());
			}
		}
		return list;
	}

	/**
	 * 解压表情包: zip 根目录下的文件解压到 pack.getPath() + pack.getId() + "_" + pack.getFileName() + "/"
	 * (表情包的 pkgName 目录, 不存在时创建)
	 */
	public static void unZipFile(String zip, MoreDownLoadData pack) throws ZipException, IOException {
		// Id 12 and file name "cat" give folder "12_cat" under pack.getPath().
		String pkgName = pack.getId() + "_" + pack.getFileName();
		File folder = new File(pack.getPath() + pkgName + "/");
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
		// The trailing separator stops a sibling folder such as "12_cat2" from passing the prefix
		// test for "12_cat".
		String root = folder.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(folder, entry.getName());
				// 不解压到表情包目录之外
				if (!file.getCanonicalPath().startsWith(root)) {
					throw new ZipException("entry outside the pack folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come without a directory entry for its folder, so its parents
				// are made here.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				try {
					copy(in, new FileOutputStream(file));
				} finally {
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
		// Set only after every entry is written; on an exception pkgName is unchanged and files
		// already written remain.
		pack.setPkgName(pkgName);
	}

	/**
	 * 写完后关闭 out
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * dir 下的表情包目录 (名为 "id_名称"), 其它文件跳过
	 */
	public static List<MoreDownLoadData> listPath(String dir, String type) {
		List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();
		// A missing or unreadable dir gives an empty list, not an exception.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			int index = name.indexOf("_");
			// A name needs a non-empty part before its first "_", so "_x" and plain files are
			// skipped.
			if (!file.isDirectory() || index <= 0) {
				continue;
			}
			int id;
			try {
				// "12_cat" gives id 12 and file name "cat"; "ab_cat" does not parse and is
				// skipped.
				id = Integer.parseInt(name.substring(0, index));
			} catch (NumberFormatException e) {
				continue;
			}
			MoreDownLoadData data = new MoreDownLoadData();
			data.setPkgName(name);
			data.setFileName(name.substring(index + 1));
			data.setId(id);
			// The pack folder is then getPath() + pkgName, the layout that unZipFile builds.
			data.setPath(dir);
			data.setType(type);
			list.add(data);
		}
		return list;
	}

	/**
	 * 表情包目录中的表情 (有 .gif 的文件名), 目录不存在时抛出 FileNotFoundException
	 */
	public static List<MoreDownLoadData> getFolder(String path, String title, String type) throws FileNotFoundException {
		File folder = new File(path);
		String[] names = folder.list();
		// list() is null when the path is not a readable directory, so both cases throw
		// FileNotFoundException.
		if (!folder.isDirectory() || names == null) {
			throw new FileNotFoundException(path);
		}
		// The slash makes getPath() + getFileName() + ".gif" name each file.
		if (!path.endsWith("/")) {
			path += "/";
		}
		return items(path, gifStems(names), type, title);
	}

	/**
	 * assets 目录 dir 中的表情 (有 .gif 的文件名), 没有表情时抛出 FileNotFoundException
	 */
	public static List<MoreDownLoadData> getAssetsExp(Context context, String dir, String type) throws FileNotFoundException {
		String[] names;
		try {
			names = context.getAssets().list(dir);
		} catch (IOException e) {
			throw new FileNotFoundException(dir);
		}
		// A folder with no .gif files counts as missing, like one that cannot be listed.
		List<String> stems = gifStems(names == null ? new String[0] : names);
		if (stems.isEmpty()) {
			throw new FileNotFoundException(dir);
		}
		// Unlike in getFolder, no slash is added to dir and the title is null.
		return items(dir, stems, type, null);
	}

	/**
	 * 表情 (path 下的 stems) 的列表
	 */
	private static List<MoreDownLoadData> items(String path, List<String> stems, String type, String title) {
		List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();
		for (String stem : stems) {
			MoreDownLoadData data = new MoreDownLoadData();
			data.setPath(path);
			data.setFileName(stem);
			data.setType(type);
			data.setTitle(title);
			list.add(data);
		}
		return list;
	}

	/**
	 * 有 "名称.gif" 的名称, 按名称排序
	 */
	private static List<String> gifStems(String[] names) {
		List<String> stems = new ArrayList<String>();
		for (String name : names) {
			// length > 4 skips a bare ".gif"; "smile.gif" gives "smile", and "smile.png" is
			// ignored.
			if (name.endsWith(".gif") && name.length() > 4) {
				stems.add(name.substring(0, name.length() - 4));
			}
		}
		// Sorted as strings, so "10" comes before "2".
		Collections.sort(stems);
		return stems;
	}

	/**
	 * 唯一的悬浮窗 (保存在 MainActivity.mFloatingView), 第一次用到时以 Application 的 Context 创建
	 */
	public static synchronized FloatingView getFloatingView(Context context) {
		// synchronized so two threads cannot each create a view; the application context keeps the
		// view from holding on to an activity.
		if (MainActivity.mFloatingView == null) {
			MainActivity.mFloatingView = new FloatingView(context.getApplicationContext());
		}
		return MainActivity.mFloatingView;
	}

	/**
	 * RunningStateService 是否在运行
	 */
	public static boolean isWorked(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and each one is matched by its class
		// name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		String name = RunningStateService.class.getName();
		for (ActivityManager.RunningServiceInfo info : services) {
			if (name.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
