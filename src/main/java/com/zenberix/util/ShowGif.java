/*
 * Shows an animation or, failing that, a still image in an ImageView and sizes the view as a
 * square. Both paths take the source height, scale it by Utils.zoom, and cap the side at headHi.
 */
package com.zenberix.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Static height is shared by every call; each call sizes its ImageView with a new LayoutParams.
 */
public class ShowGif {

	static RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			0, 0);
	static int height = 0;

	/**
	 * 加载 path.gif，失败时改用 path.jpg，并按 headHi 限制显示尺寸
	 */
	@SuppressLint("NewApi")
	public static void showGif(String path, GifDrawable gifDrawable,
			ImageView ivImage, float headHi) {
		// A fresh LayoutParams for each call, so views sized by earlier calls keep their own
		// params.
		params = new RelativeLayout.LayoutParams(0, 0);
		try {
			if (gifDrawable != null)
				gifDrawable.recycle();
			gifDrawable = new GifDrawable(path + ".gif");

			if (gifDrawable != null)
				height = gifDrawable.getIntrinsicHeight();
			ivImage.setImageDrawable(gifDrawable);
			int zoom = (int) Utils.zoom(height);
			float w = zoom * height;
			if (w >= headHi) {

				// (1 - h) * w works out to headHi, so the side is capped there: w = 300 and headHi
				// = 200 give h = 1/3 and a side of 200.
				float h = (w - headHi) / w;

				params.height = (int) ((1 - h) * w);
				params.width = params.height;
				ivImage.setLayoutParams(params);

			} else {

				params.height = (int) w;
				params.width = params.height;
				ivImage.setLayoutParams(params);

			}

		} catch (IOException e) {
			e.printStackTrace();
			// Reached when the .gif cannot be opened; if the .jpg bitmap is null too, height keeps
			// the value from the previous call.
			Bitmap bm = Utils.getBitmap(path + ".jpg", 1);
			ivImage.setImageBitmap(bm);
			if (bm != null)
				height = bm.getHeight();
			int zoom = (int) Utils.zoom(height);
			float w = zoom * height;
			if (w >= headHi) {
				float h = (w - headHi) / w;
				params.height = (int) ((1 - h) * w);
				params.width = params.height;
				ivImage.setLayoutParams(params);
			} else {
				params.height = (int) w;
				params.width = params.height;
				ivImage.setLayoutParams(params);
			}

		}

	}

}
