/*
 * Decodes local image files on two shared background threads and hands each bitmap and its path to
 * one callback on the main thread. Set the callback before calling loadBitmap, and match results
 * by path, because they can arrive in any order.
 */
package com.zenberix.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在后台线程解码本地图片, 解码完成后在主线程通过回调交给调用者
 */
public class LocalImageLoader {

	/** 所有实例共用的解码线程 (守护线程, 不阻止进程结束) */
	private static ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "LocalImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Read when each result is posted, not when loadBitmap is called, so replacing or clearing it
	 * affects decodes that are still running.
	 */
	private LoadBitmapCallBack callBack;

	public interface LoadBitmapCallBack {
		void loadBitmap(Bitmap bitmap, String path);
	}

	public void setBackCall(LoadBitmapCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 解码 path 指向的图片 (按 sample 缩小), 结果在主线程回调 loadBitmap(bitmap, path);
	 * 调用者以 path 作为控件的 tag 找回控件
	 */
	public void loadBitmap(final String path, final int sample, ImageView imageView) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = Utils.getBitmap(path, sample);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.loadBitmap(bitmap, path);
						}
					}
				});
			}
		});
	}
}
