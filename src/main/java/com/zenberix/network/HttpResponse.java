/*
 * Runs each API call on a shared pool of daemon threads, parses the JSON body with Gson into the
 * class that the public method names, and posts the outcome to the listener on the main thread.
 * Each public method builds a Bundle whose "key" names the request and returns with the result, so
 * one listener can tell several calls apart. All calls go through request, which sends a GET or a
 * form POST and treats a status outside 2xx, or a null parse, as failure. failure reports
 * requestFailure, except for the version check, which gets requestObjectSuccess with a null
 * object.
 */
package com.zenberix.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenberix.been.AppRecommendList;
import com.zenberix.been.MoreDownLoadInfo;
import com.zenberix.been.PreviewInfo;
import com.zenberix.been.SearchHot;
import com.zenberix.been.ShareInfo;
import com.zenberix.been.Update;
import com.zenberix.util.Urls;
import com.zenberix.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 网络请求: 每个请求在后台线程里用 HttpURLConnection 发出, 用 Gson 解析成对应的 been,
 * 结果在主线程回调 HttpResponseListener. Bundle 里的 "key" 区分请求, "tag"/"msg" 原样带回.
 */
public class HttpResponse {

	public interface HttpResponseListener {
		public void requestObjectSuccess(Object object, Bundle resultCode);

		public void requestArrarySuccess(List<Object> list, Bundle resultCode);

		public void requestFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
	}

	/**
	 * Ten seconds, used as both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Cached pool: idle threads are reused and new ones started as needed; as daemon threads they
	 * do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpResponse");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Gson instances are thread-safe, so this one serves every worker thread.
	 */
	private static final Gson gson = new Gson();

	private HttpResponseListener listener;
	private Context context;
	/**
	 * Bound to the main looper, so callbacks reach the listener on the UI thread whichever thread
	 * built this object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public HttpResponse(HttpResponseListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/** 表情包列表: order 1 下载量, 2 热度, 3 最新; tag 原样带回 (4 第一页, 6 下一页) */
	public void getDownLoadList(int page, int order, String type, int tag) {
		Bundle bundle = bundle("list");
		bundle.putInt("tag", tag);
		get(Urls.DOWNLOAD_LIST + "?page=" + page + "&order=" + order + "&type=" + encode(type),
				MoreDownLoadInfo.class, bundle);
	}

	/** 按标题搜索表情包 */
	public void getSearchResult(String keyword, int page, int tag) {
		Bundle bundle = bundle("query");
		bundle.putInt("tag", tag);
		get(Urls.EXP_QUERY + "?keyword=" + encode(keyword) + "&page=" + page, MoreDownLoadInfo.class, bundle);
	}

	/** 搜索热词 */
	public void getSearchHot() {
		get(Urls.EXP_HOT, SearchHot.class, bundle("hot"));
	}

	/** 表情包详情 */
	public void getPreview(int id, String type, String fileName) {
		get(Urls.EXP_PREVIEW + "?id=" + id + "&type=" + encode(type) + "&dir_name=" + encode(fileName),
				PreviewInfo.class, bundle("preview"));
	}

	/** 意见反馈, 成功时 code 为 200 */
	public void getFeed(String content, String contact) {
		request(Urls.EXP_FEED, "content=" + encode(content) + "&contact=" + encode(contact),
				MoreDownLoadInfo.class, bundle("feed"), true);
	}

	/**
	 * 版本检查: 服务器有回复时 msg 为 1; 请求失败也回调 requestObjectSuccess (对象为 null, msg 为 0),
	 * 因为设置界面只在那里提示"检查失败".
	 */
	public void checkVersion(String versionName) {
		Bundle bundle = bundle("version");
		bundle.putInt("msg", 1);
		request(Urls.UPDATE_VERSION + "?version=" + encode(versionName), null, Update.class, bundle, true);
	}

	/** 推荐应用, tag 原样带回 */
	public void getApp(int page, int tag) {
		Bundle bundle = bundle("app");
		bundle.putInt("tag", tag);
		get(Urls.GetAppRecommend + "?page=" + page, AppRecommendList.class, bundle);
	}

	/** 系统信息 (语音分享地址前缀) */
	public void getShareAdd() {
		get(Urls.GETADD, ShareInfo.class, bundle("share"));
	}

	/** 上报一次下载, 不回调 (监听者是列表界面, 回复会被当成列表数据) */
	public void uploadDownSize(int id, String type) {
		request(Urls.UPLOAD_LOG + "?id=" + id + "&type=" + encode(type), null, null, bundle("log"), false);
	}

	/**
	 * failure reads this "key" to pick out the version check.
	 */
	private Bundle bundle(String key) {
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		return bundle;
	}

	/**
	 * A null becomes an empty value ("&type="); "a b&c" becomes "a+b%26c", so spaces and
	 * ampersands cannot split the query.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void get(String url, Class<?> clazz, Bundle bundle) {
		request(url, null, clazz, bundle, true);
	}

	/**
	 * post 为 null 时发 GET, 否则以表单 POST. notify 为 false 时不回调.
	 */
	private void request(final String url, final String post, final Class<?> clazz, final Bundle bundle,
			final boolean notify) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// If the request fails before a reply, status stays 0 and headers and body stay
				// null, and requestFailure receives those values.
				int status = 0;
				Header[] headers = null;
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestProperty("Accept", "application/json");
					if (post != null) {
						byte[] data = post.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						// The length is the count of UTF-8 bytes, not characters, so Chinese
						// feedback text is sized correctly.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
					}
					status = conn.getResponseCode();
					headers = headers(conn);
					// For 4xx and 5xx the body comes from the error stream, which can be null, so
					// requestFailure still gets the server's text or "".
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
					if (status < 200 || status >= 300) {
						throw new IOException("HTTP " + status + " for " + url);
					}
					// A null clazz, as in uploadDownSize, skips parsing; an empty body makes Gson
					// return null, which is a failure when a class was asked for.
					Object result = clazz == null ? null : gson.fromJson(body, clazz);
					if (clazz != null && result == null) {
						throw new IOException("empty response for " + url);
					}
					if (notify) {
						success(result, bundle);
					}
				} catch (Exception e) {
					if (notify) {
						failure(status, headers, body, e, bundle);
					}
				}
			}
		});
	}

	private void success(final Object result, final Bundle bundle) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.requestObjectSuccess(result, bundle);
			}
		});
	}

	private void failure(final int status, final Header[] headers, final String body, final Throwable e,
			final Bundle bundle) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ("version".equals(bundle.getString("key"))) {
					// Replaces the 1 that checkVersion put in, so the listener sees msg 0 for a
					// failed check.
					bundle.putInt("msg", 0);
					listener.requestObjectSuccess(null, bundle);
				} else {
					listener.requestFailure(status, headers, body, e);
				}
			}
		});
	}

	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key; it is skipped because a
			// header needs a name.
			if (entry.getKey() == null) {
				continue;
			}
			for (String value : entry.getValue()) {
				list.add(new BasicHeader(entry.getKey(), value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	/**
	 * Decodes the whole body as UTF-8 whatever charset the server declares; Utils.copy closes only
	 * the output, so in is closed here.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.copy(in, out);
		in.close();
		return out.toString("UTF-8");
	}

}
