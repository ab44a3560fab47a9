/*
 * Prepares the floating view and starts RunningStateService for any broadcast it receives; the
 * intent's action is only logged.
 */
package com.zenberix.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenberix.service.RunningStateService;
import com.zenberix.util.Utils;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.getFloatingView(context);
		Intent runntingState = new Intent(context, RunningStateService.class);
		// A service that is already running is not recreated; it receives another start request
		// instead.
		context.startService(runntingState);
		Log.v("TAG", "开机自动服务自动启动.....");
		System.out.println("开机自动服务自动启动."+intent.getAction());
	}

}
