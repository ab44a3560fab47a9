/*
 * Hosts MainActivity as an embedded child window and keeps a stack of the views it has shown.
 * onCreate registers a receiver for the back broadcast, starts MainActivity with the float and
 * type extras copied from its own intent, and pushes its decor view. replaceView pushes any
 * further views. Both that broadcast and the back key call back(), which pops one view, or
 * finishes when only one is left.
 */
package com.zenberix.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class FirstGroupTab extends ActivityGroup {
	private ArrayList<View> history;
	/**
	 * Static reference to the latest instance, used to start child screens in it; the receiver and
	 * back handling pop this instance's own history.
	 */
	public static FirstGroupTab group;
	BackReceiver backReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backReceiver = new BackReceiver();
		IntentFilter filter = new IntentFilter("com.duole.broadcast.BACK");
		registerReceiver(backReceiver, filter);
		history = new ArrayList<View>();
		group = this;
		Intent intent1 = new Intent(FirstGroupTab.this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtra("float", getIntent().getBooleanExtra("float", false));
		intent1.putExtra("type", getIntent().getIntExtra("type", 0));
		System.out.println("FirstGroupTab type= "
				+ getIntent().getIntExtra("type", 0));
		Window window = FirstGroupTab.group.getLocalActivityManager()
				.startActivity("FirstActivity", intent1);
		View view = window.getDecorView();
		replaceView(view);

	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	// 返回
	public void back() {
		System.out.println("history = " + history.size());
		// Example: with views [main, detail], back shows main; a second back finds one view and
		// finishes.
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	private class BackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			back();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(backReceiver);
	}

	@Override
	public void onBackPressed() {
		System.out.println("onBackPressed ");
		back();

	}
}
