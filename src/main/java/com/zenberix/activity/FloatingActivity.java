/*
 * Translucent tab host with a single tab, tagged 0, whose content is FirstGroupTab started with
 * this intent's float extra. The pkgName extra is kept in a static field. The type extra is not
 * passed on, so FirstGroupTab reads its default of 0.
 */
package com.zenberix.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zenberix.util.AppManager;

public class FloatingActivity extends TabActivity {

	private TabHost tabHost;
	public static String pkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.activity_tab_main);
		AppManager.getAppManager().addActivity(this);
		pkgName = getIntent().getStringExtra("pkgName");
		System.out.println("pkgName FloatingActivity = " + pkgName);
		tabHost = getTabHost();
		Intent intent = new Intent(this, FirstGroupTab.class);
		intent.putExtra("float", getIntent().getBooleanExtra("float", false));

		TabHost.TabSpec tab = tabHost
				.newTabSpec("0")
				.setIndicator("0")
				.setContent(intent);
		tabHost.addTab(tab);
		tabHost.setCurrentTabByTag("0");

	}

}
