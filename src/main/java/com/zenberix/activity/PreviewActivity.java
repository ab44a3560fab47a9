/*
 * Shows a cover image, a title and a grid of preview items for the item passed in the launching
 * intent under "data". onCreate builds the image options and the request helper, then calls
 * initView before initData, because initData writes into the title view and grid adapter that
 * initView looks up. initData shows the cover at once and asks httpResponse for the preview. This
 * activity is registered as the helper's listener, so the reply comes back through
 * requestObjectSuccess, which hands the stuff list to the grid adapter. Failures and array replies
 * are ignored.
 */
package com.zenberix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.adapter.PreviewGridViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.PreviewInfo;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.AppManager;
import com.zenberix.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 描述:预览大图
 */
public class PreviewActivity extends FragmentActivity implements HttpResponse.HttpResponseListener {

	private MoreDownLoadData data;

	private ImageView pre_gif_show;
	
	private TextView pre_title;

	private RelativeLayout container;

	private GridView gridView;

	private PreviewGridViewAdapter viewAdapter;

	private HttpResponse httpResponse;
	
	public ImageLoader imageLoader; // 加载图片类
	public DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_list_main);

		AppManager.getAppManager().addActivity(this);

		httpResponse = new HttpResponse(this, this);

		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha.
		// IN_SAMPLE_INT decodes with an integer subsampling factor. Disk caching lets later
		// displays of the same cover skip the download.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).
				imageScaleType(ImageScaleType.IN_SAMPLE_INT)//int型抽样
				.cacheOnDisc(true).build();

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initView();

		initData();
	}
	
	private void initView() {

		container = (RelativeLayout) findViewById(R.id.container);
		DisplayMetrics dm = Utils.getDisplaySize(this);
		int heigth = dm.heightPixels;

		// The container fills the width and is half the screen height plus 30 pixels, so a
		// 1920-pixel-high display gives 990. The params are FrameLayout ones, so they suit a
		// FrameLayout parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				heigth / 2 + 30);
		container.setLayoutParams(params);

		gridView = (GridView) findViewById(R.id.activity_pre_gridView);

		pre_gif_show = (ImageView) findViewById(R.id.pre_gif_show);
		pre_title = (TextView) findViewById(R.id.pre_title);
		
		// The adapter starts with no data and is filled only when requestObjectSuccess calls
		// refresh.
		viewAdapter = new PreviewGridViewAdapter(PreviewActivity.this, null);
		gridView.setAdapter(viewAdapter);
	}

	private void initData() {
		// The intent must carry a MoreDownLoadData under "data". Its id, type and file name pick
		// the preview that is requested.
		data = (MoreDownLoadData) getIntent().getSerializableExtra("data");
		pre_title.setText(data.getTitle());
		imageLoader.displayImage(data.getCover(), pre_gif_show, options);
		httpResponse.getPreview(data.getId(), data.getType(), data.getFileName());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void requestObjectSuccess(Object object, Bundle resultCode) {
		// The object is cast to PreviewInfo without reading resultCode, so every object reply from
		// this helper is handled as a preview.
		PreviewInfo info = (PreviewInfo) object;
		System.out.println("info = "+info.getData().getStuff());
		viewAdapter.refresh(info.getData().getStuff());
	}

	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {
		
	}

	@Override
	public void requestFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
	}

}
