/*
 * Base for list adapters: each subclass inherits the ImageLoader singleton and display options
 * that show one default picture while loading, for an empty address and on a failed load, and that
 * keep downloaded images in the disc cache.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.zenberix.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表适配器的基类: 提供加载网络图片的 imageLoader 和带默认图的 options
 */
public abstract class MyAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options;

	public MyAdapter(Context context) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img_bg) // 加载中的默认图
				.showImageForEmptyUri(R.drawable.default_img_bg) // 地址为空时的默认图
				.showImageOnFail(R.drawable.default_img_bg) // 加载失败时的默认图
				.cacheOnDisc(true)
				.build();
	}
}
