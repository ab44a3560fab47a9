/*
 * Sets the floating view's visibility from the action of a state broadcast, after making sure
 * RunningStateService is running. HOME and OTHER hide the view, INNER shows it, and any other
 * action leaves it unchanged.
 */
package com.zenberix.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenberix.service.RunningStateService;
import com.zenberix.util.Utils;
import com.zenberix.view.FloatingView;

public class HomeReceiver extends BroadcastReceiver {

	/**
	 * Reassigned on every broadcast, so it only holds the view from the latest call.
	 */
	FloatingView floatingView;
	/**
	 * 根据收到的状态广播显示或隐藏悬浮窗，并确保后台服务已启动
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		floatingView = Utils.getFloatingView(context);
		prepareForService(context);

		// A null or unknown action matches no branch, because each constant string is the receiver
		// of equals.
		String action = intent.getAction();
		Log.d("HomeReceiver action", "HomeReceiver onReceive()  action = " + action);
		if ("com.mike.floating.ACTION_STATE_HOME".equals(action)) {//按下home键想隐藏
			floatingView.hide();
		} else if ("com.mike.floating.ACTION_STATE_INNER".equals(action)) {//监控到本应用就显示
			floatingView.show();
		} else if ("com.mike.floating.ACTION_STATE_OTHER".equals(action)) {//其它状态隐藏
			floatingView.hide();
		}
	}

	private void prepareForService(Context context) {
		System.out.println("prepareForServiceReveiver");
		if (!Utils.isWorked(context)) {//判断服务是启动
			Intent serviceIntent = new Intent(context, RunningStateService.class);
			context.startService(serviceIntent);
		}
	}

}
