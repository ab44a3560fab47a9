/*
 * Shows a list of recommended apps, each row with a title, a picture loaded through the inherited
 * image loader, and a download button. Rows are recycled: a ViewHolder caches each row's child
 * views, and getView rebinds them for the current position. Every button shares one click
 * listener, which learns which app was tapped from the button's tag. The listener builds a query
 * URL from that app's ids and the device's version data, then opens it with ACTION_VIEW. refresh
 * swaps in a new list and redraws.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberix.activity.R;
import com.zenberix.been.AppRecommend;
import com.zenberix.util.Urls;
import com.zenberix.util.Utils;

import java.util.List;

/**
 * Adapter for recommended apps. Each row's button opens a browser link built from that row's
 * AppRecommend. imageLoader and options come from MyAdapter.
 */
public class AppRecommendListAdapter extends MyAdapter {

	List<AppRecommend> data;
	Context context;
	LayoutInflater lf;
	/**
	 * Decoded once in the constructor from default_img_bg.
	 */
	Bitmap defaultBmp;

	public AppRecommendListAdapter(Context context,
			List<AppRecommend> data) {
		super(context);
		this.data = data;
		this.context = context;
		lf = LayoutInflater.from(context);
		defaultBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_img_bg);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until refresh supplies data.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One instance serves every row; it relies on getView having stored the row's AppRecommend as
	 * the button tag before any tap.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("v = "
					+ Utils.getVersionCode(context) + ","+Utils.getVersionRelease());
			AppRecommend app = (AppRecommend) v.getTag();
			// Example: id 5, app_id 7, version code 12, type_id 2 and release "4.4" give
			// ...?ad_id=5&app_id=7&app_version=12&type_id=2&platform=4.4.
			String url = Urls.GetAppRecommend_DownLoad + "?" + "ad_id=" + app.getId()+"&app_id="+app.getApp_id()+"&app_version="+Utils.getVersionCode(context)+"&type_id="+app.getType_id()+"&platform="+Utils.getVersionRelease();
			
			System.out.println("url = "+url);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			context.startActivity(intent);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.app_item, null);
			holder.app_iv = (ImageView) convertView
					.findViewById(R.id.app_iv);
			holder.app_title_tv = (TextView) convertView
					.findViewById(R.id.app_title_tv);
			holder.app_btn = (Button) convertView
					.findViewById(R.id.app_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppRecommend app = data.get(position);
		holder.app_title_tv.setText(app.getTitle());

		imageLoader.displayImage(app.getPicture(), holder.app_iv,
				options);

		// The tag is reset on every bind because a recycled button may still carry an earlier
		// row's app.
		holder.app_btn.setTag(app);

		holder.app_btn.setOnClickListener(onClick);
		return convertView;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show on
	 * the next redraw.
	 */
	public void refresh(List<AppRecommend> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView app_iv;
		TextView app_title_tv;
		Button app_btn;
	}
}
