/*
 * On each broadcast it tells the MethodsLayer to refresh its time, without reading the intent.
 */
package com.pelmetec.flashlight.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetec.flashlight.lib.MethodsLayer;

import java.util.Calendar;

public class TimeReceiver extends BroadcastReceiver {

	MethodsLayer layer;
	/**
	 * Created once when the class loads; nothing here updates it.
	 */
	public static Calendar currentTime = Calendar.getInstance();
	
	
	public TimeReceiver(MethodsLayer layer) {
		this.layer = layer;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		layer.setCurrentTime();
	}
}
