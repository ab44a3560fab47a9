package com.zenberix.activity;

import android.os.Bundle;

import com.zenberix.fragment.SearchResultFragment;
import com.zenberix.util.AppManager;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 搜索结果: hosts SearchResultFragment, which reads the "info" and "keyword" extras from this
 * activity's intent.
 */
public class SearchResultActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that AppManager.finishAllActivity can close this activity when the app
		// exits.
		AppManager.getAppManager().addActivity(this);
		// After a re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// The fragment fills the content view directly, so no layout is inflated.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SearchResultFragment())
					.commit();
		}
	}
}
