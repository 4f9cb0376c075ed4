/*
 * Checks what app start and the game screen set up, and gives the other tests their view of native
 * calls. Robolectric keeps every android.util.Log line, and the calls that reach the native
 * library are logged under the tag cocos2dlua. nativeCalls reads back the messages for that tag in
 * order, one per call.
 */
package com.xm4399.gamini.rdtower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** What reached the native library stand-in, one line a call. */
	static List<String> nativeCalls() {
		return logs("cocos2dlua");
	}

	@Test
	public void appStartLoadsTheLibraryRegistersTheWatcherAndStartsPush() {
		// Robolectric creates the application from the manifest, so its onCreate has already run
		// before the test starts.
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof RDTApplication);
		assertSame(app, RDTApplication.getContext());
		assertEquals(List.of("setNativeContext(context)"), nativeCalls());
		// A receiver matching ACTION_TIME_TICK shows that the watcher was registered on the
		// application.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// The TAG "init" marks the start made at launch, as opposed to the tick-tagged starts that
		// PushTest checks.
		assertEquals("init", started.getStringExtra("TAG"));
	}

	@Test
	public void gameScreenInitsTheSdkAndDestroysIt() {
		ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class).create();
		// The SDK stays invalid until the main looper runs the init callback that OperateCenter
		// posted.
		assertFalse(M4399SDKHelper.sdkValid());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(M4399SDKHelper.sdkValid());
		screen.destroy();
		// Destroying the activity calls destory, which makes sdkValid false again.
		assertFalse(M4399SDKHelper.sdkValid());
	}
}
