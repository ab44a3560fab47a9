/*
 * Lists audio preview entries for the item passed under "data" in the launching intent. One Player
 * is created first and shared with the list adapter, which is bound to a list that starts empty.
 * initData sends the preview request with the item's id, type and file name. The reply returns to
 * requestObjectSuccess, because the activity registered itself as the listener, and its stuff list
 * goes to the adapter's refresh. On failure the list stays empty.
 */
package com.zenberix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenberix.adapter.PreVoiceExpListViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.PreviewInfo;
import com.zenberix.been.StuffInfo;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.Player;
import com.zenberix.util.Utils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 描述:音频预览图
 */
public class PreviewSoundActivity extends FragmentActivity implements HttpResponse.HttpResponseListener {

	private MoreDownLoadData data;

	private RelativeLayout container;
	private ListView activity_pre_listView;
	private PreVoiceExpListViewAdapter adapter;
	private Player player;
	private LinkedList<StuffInfo> list = new LinkedList<StuffInfo>();

	HttpResponse httpResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_sound_list_main);
		// The player must exist before initView, because the adapter receives it when it is
		// constructed.
		player = new Player();
		httpResponse = new HttpResponse(this, this);

		initView();

		initData();
	}

	private void initView() {

		container = (RelativeLayout) findViewById(R.id.container);
		DisplayMetrics dm = Utils.getDisplaySize(this);
		int height = dm.heightPixels;

		// Full width and half the screen height plus 30 pixels, so a 1280-pixel-high screen gives
		// 670.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				height / 2 + 30);
		container.setLayoutParams(params);

		activity_pre_listView = (ListView) findViewById(R.id.activity_pre_listView);
		
		adapter = new PreVoiceExpListViewAdapter(this, list, player);
		activity_pre_listView.setAdapter(adapter);
	}

	private void initData() {
		data = (MoreDownLoadData) getIntent().getSerializableExtra("data");
	
		httpResponse.getPreview(data.getId(), data.getType(), data.getFileName());
	}

	@Override
	public void requestObjectSuccess(Object object, Bundle resultCode) {
		// Every object reply is cast to PreviewInfo, whatever its resultCode.
		PreviewInfo info = (PreviewInfo) object;
		System.out.println("info = "+info.getData().getStuff());
		adapter.refresh(info.getData().getStuff());
	}

	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {
		
	}

	@Override
	public void requestFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
	}
}
