/*
 * Background service that, while the game account is logged in, runs PushHelper.requestPush()
 * every PUSH_CHECK_INTERVAL ms on a single scheduled thread. Each start request re-checks login
 * and rebuilds the loop if its last run is too old. dispose() tears down the schedule and
 * disconnects the native side. START_STICKY asks the system to restart it, and the static instance
 * lets other code stop it or use it as a Context.
 */
package com.xm4399.gamini.rdtower;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PushService extends Service  {

	public static String ACTION_START = "ACTION_START";
	public static boolean DEBUG = true;
	public static int PUSH_CHECK_INTERVAL = 10 * 1000;
	public static PushService instance = null;

	/**
	 * Updated at each scheduled run and by dispose(); checkTimeExpire measures from it.
	 */
	private long lastCheckTime = System.currentTimeMillis();
	private ScheduledExecutorService mThreadPool = null;
	private ScheduledFuture<?> requestFutrue = null;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		print("Oncreate111");
		instance = this;
		super.onCreate();
	}

	public void dispose() {
		if (requestFutrue != null) {
			// cancel(true) may interrupt a running check; lastCheckTime is reset below so the next
			// start does not at once see the loop as expired again.
			requestFutrue.cancel(true);
			requestFutrue = null;
		}
		if (mThreadPool != null) {
			mThreadPool.shutdown();
			mThreadPool = null;
		}
		lastCheckTime = System.currentTimeMillis();
		PushHelper.disconnect();
	}
	public void createPool()
	{
		mThreadPool = Executors.newScheduledThreadPool(1);
	}

	@Override
	public void onDestroy() {

		print("onDestroy");
		dispose();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public boolean checkTimeExpire() {
		long currentTimeInMillis = System.currentTimeMillis();
		long delt = currentTimeInMillis - lastCheckTime;
		// Example: with a 10,000 ms interval the loop counts as stalled after more than 50,000 ms
		// without a run, and the next start rebuilds it.
		return delt > PUSH_CHECK_INTERVAL * 5;
	}

	public void onReceiveStart(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			// The "init" start from RDTApplication only creates the service and schedules nothing.
			if ("init".equals(intent.getExtras().get("TAG"))) {
				Log.w("PushService", "init");
				return;
			}
		}
		if (!PushHelper.isLoginGame()) {
			dispose();
			return;
		}
		if (checkTimeExpire()) {
			dispose();
		}
		// A live future means the loop is already running, so repeated starts add no second
		// schedule.
		if (requestFutrue == null) {
			print("scheduling");
			Runnable mRunnable =  new Runnable() {
				@Override
				public void run() {
					lastCheckTime = System.currentTimeMillis();
					print("request remot msg");
					PushHelper.getInstacne(PushService.this).requestPush();
					print("request remot msg End");
				}
			};
			if (mThreadPool == null) {
				createPool();
			}
			// The first run happens at once; each later run starts 10 s after the previous one
			// ends, so runs never overlap.
			requestFutrue = mThreadPool.scheduleWithFixedDelay(
					mRunnable, 0, PUSH_CHECK_INTERVAL, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		onReceiveStart(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			print("onStartCommand tag = " + intent.getStringExtra("TAG"));
		} else {
			print("intent is null");
		}
		onReceiveStart(intent);
		return START_STICKY;
	}

	private void stopPush() {
		dispose();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes every notification this app has shown.
		mNotificationManager.cancelAll();
	}

	static public void stopService() {
		if (instance != null) {
			instance.stopPush();
		}
	}

	static public Context getInstance() {
		return PushService.instance;
	}

	static public void startSelf(Context context, String tag) {
		Intent i = new Intent();
		i.setClass(context, PushService.class);
		i.setAction(ACTION_START);
		i.putExtra("TAG", tag);
		context.startService(i);
	}
	
	static public void  print(String msg)
	{
		if (DEBUG) {
			LogUtils.print("PushService   " + msg, "PushDebug");
		}
	}

}
