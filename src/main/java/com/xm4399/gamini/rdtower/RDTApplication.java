/*
 * Process start-up: loads the native library named in manifest metadata, registers BootReceiver
 * for the per-minute time tick, hands the application context to native code and starts
 * PushService with the "init" tag. The static context it keeps backs PushHelper.getContext().
 */
package com.xm4399.gamini.rdtower;

import a.b.c.DynamicSdkManager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class RDTApplication extends Application {
	private static Context context = null;
	@Override
	public void onCreate() {

		try {
			DynamicSdkManager.onCreate(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Comes before setNativeContext, a native method that needs the library loaded.
		onLoadNativeLibraries();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_TIME_TICK);
		BootReceiver receiver = new BootReceiver();
		// ACTION_TIME_TICK is delivered only to receivers registered in code, so this receiver
		// fires once a minute while the process lives.
		registerReceiver(receiver, intentFilter);
		PushHelper.setNativeContext(getApplicationContext());
		PushService.startSelf(getApplicationContext(), "init");
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// Until this line getContext() returns null, which PushHelper treats as every push type
		// being allowed.
		context = getApplicationContext();
	}
	static public Context getContext()
	{
		return context;
	}
	protected void onLoadNativeLibraries() {
		try {
			Log.e("RDTApplication", "load libraries");
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// A missing metaData or name throws, is printed, and leaves no library loaded.
			String libName = ai.metaData.getString("rdt.lib_name");
			System.loadLibrary(libName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
