/*
 * Stand-in for the cocos2d-x engine's activity: no GL surface, only a GL thread of its own that
 * runs what runOnGLThread queues, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();

	/**
	 * Here a plain executor thread; cocos2d-x queues to its GLSurfaceView instead.
	 */
	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
