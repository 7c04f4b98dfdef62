/*
 * Ignores every broadcast it receives; onReceive is empty, so delivered intents have no effect.
 */
package com.ralmetec.pro.qualisp.ar_quality_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class arQualityBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
