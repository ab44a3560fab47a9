/*
 * Whenever its broadcast arrives, prepares the floating view and starts RunningStateService.
 * Unlike HomeReceiver, it does not first check whether the service is already running.
 */
package com.zenberix.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenberix.service.RunningStateService;
import com.zenberix.util.Utils;

public class FloatBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("FloatBroadcastReceiver" + context.getPackageName());
		Utils.getFloatingView(context);
		Intent runntingState = new Intent(context, RunningStateService.class);
		context.startService(runntingState);
	}
}
