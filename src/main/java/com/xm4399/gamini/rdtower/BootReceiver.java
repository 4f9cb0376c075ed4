/*
 * Restarts the push service whenever a broadcast arrives while this app's own package is not in
 * the most recent task, so the push loop is only restarted while the game is in the background.
 * The broadcast action is passed on as the service's start tag. getCurrentPkgName finds the
 * foreground package through ActivityManager.
 */
package com.xm4399.gamini.rdtower;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activityRunning(context) == false)
		{
			startPush(context, intent.getAction());
		}
	}
	/**
	 * True only when the top task belongs to this package; a null from getCurrentPkgName, meaning
	 * no task, compares as not running.
	 */
	private boolean activityRunning(Context context)
	{
		return context.getPackageName().equals(getCurrentPkgName(context));
	}
	private boolean pushRunning(Context context)
	{
		// Scans every running service for PushService by its full class name and stops at the
		// first match.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);  
		boolean running = false;
		for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {  
			String sName = serviceInfo.service.getClassName();  
			if ("com.xm4399.gamini.rdtower.PushService".equals(sName))
			{
				running = true;
				break;
			}  
		}
		return running;
	}
	private void startPush(Context context, String action)
	{
		PushService.startSelf(context, action);
	}
	
	/**
	 * Returns the package of the top activity of the most recent task, or null if no task is
	 * returned.
	 */
	public static String getCurrentPkgName(Context ctx) {

		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return null;
		}
		ActivityManager.RunningTaskInfo info = tasks.get(0);

		return info.topActivity.getPackageName();
	}
}
