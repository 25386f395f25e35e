/*
 * Copies the battery level from each broadcast it receives into the MethodsLayer passed to its
 * constructor.
 */
package com.pelmetec.flashlight.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelmetec.flashlight.lib.MethodsLayer;

public class BatteryReceiver extends BroadcastReceiver 
{
	MethodsLayer layer;
	public BatteryReceiver(MethodsLayer layer) {
		this.layer = layer;
	}
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// This is the raw EXTRA_LEVEL value, not a percentage; a missing extra gives 0.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		layer.setCurrentBatteryLevel(level);
	}
}
