/*
 * Starts ArQualityUpdateService when this receiver fires, but only if the background-service
 * preference is enabled; otherwise the broadcast does nothing.
 */
package com.ralmetec.pro.qualisp.ar_quality_service;

import airquality.Prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemBootBroadcastReceiver extends BroadcastReceiver 
{
	
  @Override
  public void onReceive(Context context, Intent intent) 
  {
	  if(Prefs.isBackgroundServiceEnabled(context))
	  {
		  Intent arQualityService = new Intent(context, ArQualityUpdateService.class);
		  // Started rather than bound, so the service keeps running after this receiver returns.
		  context.startService(arQualityService);
	  }
  }
  
}
