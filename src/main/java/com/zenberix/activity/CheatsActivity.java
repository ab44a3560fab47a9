/*
 * Shows the cheat layout under a header titled 秘籍; tapping the header's back area finishes the
 * activity.
 */
package com.zenberix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CheatsActivity extends SwipeBackActivity {
	private TextView fragment_more_top_tv;
	private RelativeLayout fragment_more_top_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheat);
		fragment_more_top_back=(RelativeLayout) findViewById(R.id.fragment_more_top_back);
		fragment_more_top_tv=(TextView) findViewById(R.id.fragment_more_top_tv);
		fragment_more_top_tv.setText("秘籍");
		// The whole back area, not only an icon inside it, takes the tap that closes the screen.
		fragment_more_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
