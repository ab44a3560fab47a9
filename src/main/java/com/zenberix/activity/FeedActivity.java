/*
 * Feedback form: the send button passes the content and contact texts to HttpResponse.getFeed, and
 * the back area finishes the screen. A response with code 200 shows a thank-you toast and closes
 * the screen; other codes, array results and failures leave the form open and unchanged.
 */
package com.zenberix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberix.been.MoreDownLoadInfo;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.AppManager;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

public class FeedActivity extends SwipeBackActivity implements
		HttpResponse.HttpResponseListener {
	RelativeLayout fragment_more_top_back;
	EditText feed_content_ed, feed_contact;
	Button feed_send_btn;
	HttpResponse httpResponse;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_main);
		AppManager.getAppManager().addActivity(this);
		feed_content_ed = (EditText) findViewById(R.id.feed_content_ed);
		feed_contact = (EditText) findViewById(R.id.feed_contact_ed);
		fragment_more_top_back = (RelativeLayout) findViewById(R.id.fragment_more_top_back);
		feed_send_btn = (Button) findViewById(R.id.feed_send_btn);
		feed_send_btn.setTextColor(getResources().getColor(R.color.white));
		feed_send_btn.setVisibility(View.VISIBLE);
		fragment_more_top_back.setOnClickListener(clickListener);
		feed_send_btn.setOnClickListener(clickListener);
		// The click listener reads this field only when a tap arrives, which is after onCreate has
		// set it.
		httpResponse = new HttpResponse(this, this);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.fragment_more_top_back:
				finish();
				break;
			case R.id.feed_send_btn:
				// Sends the texts exactly as typed, each read fresh from its field at tap time.
				httpResponse.getFeed(feed_content_ed.getText().toString(),
						feed_contact.getText().toString());
				break;
			}
		}
	};



	@Override
	public void requestObjectSuccess(Object object, Bundle bundle) {
		// The success object is expected to be a MoreDownLoadInfo; its message and code are
		// printed before the code is checked.
		MoreDownLoadInfo info = (MoreDownLoadInfo) object;
		System.out.println("requestObjectSuccess = " + info.getMsg() + ","
				+ info.getCode());
		if (info.getCode() == 200) {
			Toast.makeText(this, "感谢您的反馈,我们会尽快处理!", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {
		
	}

	@Override
	public void requestFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		
	}


}
