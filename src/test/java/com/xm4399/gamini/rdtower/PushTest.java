/*
 * Robolectric tests of the push path. PushService polls on ticks once a game uid is stored.
 * PushHelper connects to native, requests the push list and shows due items as notifications. The
 * time-tick receiver starts the service unless the game is on top. These tests also cover
 * BrigeHelper's stored strings and LogUtils' logcat and file output. Each test resets the push
 * singletons, the served list and the logs first, and serve hands a list to native requestPushList
 * through a system property.
 */
package com.xm4399.gamini.rdtower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void resetPush() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Singletons are nulled and disconnect is called so that every test starts unconnected.
		// ShadowLog.clear comes last, so disconnect's own line and app start's setNativeContext
		// are dropped too; that is why the polling test first expects no native calls.
		PushHelper.instance = null;
		PushService.instance = null;
		PushHelper.disconnect();
		System.clearProperty("rdt.push_list");
		LogUtils.WRITE_SDCARD = false;
		ShadowLog.clear();
	}

	/** The game server's next answers to requestPushList. */
	private void serve(String pushList) throws IOException {
		// The property points at this file, and its JSON answers requestPushList until the
		// property is cleared.
		File file = File.createTempFile("pushList", ".json");
		Files.write(file.toPath(), pushList.getBytes(StandardCharsets.UTF_8));
		System.setProperty("rdt.push_list", file.getPath());
	}

	private static Intent tagged(String tag) {
		return new Intent().putExtra("TAG", tag);
	}

	/**
	 * Makes top the only running task, or no task at all when top is null, sends the tick, and
	 * idles the main looper so the receiver has run before the test checks which services were
	 * started.
	 */
	private void timeTickWith(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(top == null ? List.of() : List.of(task));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pollingServiceSchedulesOnceForALoggedInPlayer() throws InterruptedException {
		// The init start registers the instance but calls nothing native; a tick with no stored
		// uid only disconnects.
		ServiceController<PushService> service = Robolectric
				.buildService(PushService.class, tagged("init")).create().startCommand(0, 1);
		assertSame(service.get(), PushService.getInstance());
		assertEquals(List.of(), AppStartTest.nativeCalls());
		service.withIntent(tagged("tick")).startCommand(0, 2);
		assertEquals(List.of("disconnect()"), AppStartTest.nativeCalls());

		// With a uid stored, the next two ticks lead to connect(). That call arrives from another
		// thread, so the loop waits up to 50 × 100 ms = 5 s for it.
		BrigeHelper.setStr("rdtower_uid", "42");
		service.startCommand(0, 3);
		service.startCommand(0, 4);
		for (int i = 0; i < 50 && !AppStartTest.nativeCalls().contains("connect()"); ++i) {
			Thread.sleep(100);
		}
		assertTrue(AppStartTest.nativeCalls().contains("connect()"));
		// Two ticks gave exactly one scheduling line, so polling is scheduled only once.
		assertEquals(1, AppStartTest.logs("PushDebug").stream().filter("PushService   scheduling"::equals).count());

		// stopService cancels a notification posted before it and disconnects again after the
		// earlier connect.
		app.getSystemService(NotificationManager.class).notify(9, new Notification());
		PushService.stopService();
		assertEquals(0, notifications.size());
		assertTrue(AppStartTest.nativeCalls().lastIndexOf("disconnect()") > 0);
		service.destroy();
	}

	@Test
	public void dueItemsAreShownAndReported() throws IOException {
		// Items 1 (start 0) and 3 (start -5) are due and are shown. Item 5 (start 3600) is not yet
		// due and stays in checkList. Item 7 has no content, so it is neither shown, reported nor
		// kept.
		serve("{\"pushList\":[{\"pushId\":1,\"startLeftTime\":0,\"endLeftTime\":2592000,\"content\":\"A\"},"
				+ "{\"pushId\":3,\"startLeftTime\":-5,\"content\":\"B\"},"
				+ "{\"pushId\":5,\"startLeftTime\":3600,\"content\":\"later\"},"
				+ "{\"pushId\":7,\"startLeftTime\":0}]}");
		// The first request finds no connection and only connects. The second sends an empty id
		// list, gets the served list and shows items 1 and 3. The property is then cleared, so the
		// third request gets no new list, and its call reports the ids [1,3].
		PushHelper helper = PushHelper.getInstacne(app);
		helper.requestPush();
		helper.requestPush();
		System.clearProperty("rdt.push_list");
		helper.requestPush();
		assertEquals(List.of("needConnect() = true", "connect()", "needConnect() = false", "isLogin() = true",
				"requestPushList([])", "needConnect() = false", "isLogin() = true", "requestPushList([1,3])"),
				AppStartTest.nativeCalls());

		assertEquals(2, notifications.size());
		// The notification id is the item's pushId, so id 1 holds item 1's content "A".
		Notification shown = notifications.getNotification(1);
		assertEquals("RD Tower", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A", shown.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the game activity.
		assertEquals(AppActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, helper.checkList.size());
		assertEquals(5, helper.checkList.get(0).getId());
	}

	@Test
	public void aMissingBrokenOrEmptyListIsRequestedAgain() {
		PushHelper helper = PushHelper.getInstacne(app);
		// A null, empty, unparsable, pushList-less or empty-list answer each leaves the state
		// false and asks again with no ids, which makes five requests in all.
		for (String answer : Arrays.asList(null, "", "{broken", "{}", "{\"pushList\":[]}")) {
			PushHelper.onNewPushList(answer);
			assertFalse(helper.checkPushListState());
		}
		assertEquals(5, AppStartTest.nativeCalls().stream().filter("requestPushList([])"::equals).count());
	}

	@Test
	public void aSwitchedOffTypeIsNotShown() {
		PushHelper helper = PushHelper.getInstacne(app);
		// Switching off type 2 stores push_2=false in the PushSetting prefs. Type 1, which was
		// never switched, can still push.
		PushHelper.switchPush(2, false);
		assertFalse(app.getSharedPreferences("PushSetting", Context.MODE_PRIVATE).getBoolean("push_2", true));
		assertTrue(PushHelper.canPush(1));
		PushHelper.onNewPushList("{\"pushList\":[{\"pushId\":4,\"pushType\":2,\"startLeftTime\":0,\"content\":\"C\"}]}");
		// Item 4 (type 2) is held back while its type is off. It is kept rather than dropped, so
		// the tryPush after switching back on shows it.
		helper.tryPush();
		assertEquals(0, notifications.size());
		PushHelper.switchPush(2, true);
		helper.tryPush();
		assertEquals(1, notifications.size());
	}

	@Test
	public void timeTickStartsPushUnlessTheGameIsOnTop() {
		// Drops the init start left by app launch, so only the ticks' own starts are seen.
		shadowOf(app).clearStartedServices();
		// Another app on top, or no task at all, starts the service tagged with the tick action;
		// the game's own activity on top starts nothing.
		timeTickWith(new ComponentName("com.other.app", "com.other.app.Main"));
		assertEquals(Intent.ACTION_TIME_TICK, shadowOf(app).getNextStartedService().getStringExtra("TAG"));
		timeTickWith(new ComponentName(app, AppActivity.class));
		assertNull(shadowOf(app).getNextStartedService());
		timeTickWith(null);
		assertEquals(Intent.ACTION_TIME_TICK, shadowOf(app).getNextStartedService().getStringExtra("TAG"));
	}

	@Test
	public void gameStringsAreKept() {
		assertNull(BrigeHelper.getStr("rdtower_uid"));
		BrigeHelper.setStr("rdtower_uid", "42");
		assertEquals("42", BrigeHelper.getStr("rdtower_uid"));
		// After rdtower_uid is stored, isLoginGame reports true.
		assertTrue(PushHelper.isLoginGame());
	}

	@Test
	public void logLinesGoToTheTagsFile() throws IOException {
		// With WRITE_SDCARD off, a line goes only to logcat. With it on, a non-empty tag writes
		// lines to 4399rdt/<tag>.txt on external storage, each ending in CRLF, and still logs them
		// under that tag at WARN. An empty tag goes to logcat and makes no file, so Rdt.txt is the
		// only file in the folder.
		LogUtils.print("first", "");
		LogUtils.WRITE_SDCARD = true;
		LogUtils.print("second", "Rdt");
		LogUtils.print("third", "Rdt");
		LogUtils.print("fourth", "");
		assertEquals(Arrays.asList("first", "fourth"), AppStartTest.logs(""));
		assertEquals(android.util.Log.WARN, ShadowLog.getLogsForTag("Rdt").get(0).type);
		File dir = new File(Environment.getExternalStorageDirectory(), "4399rdt");
		assertEquals("second\r\nthird\r\n", new String(Files.readAllBytes(new File(dir, "Rdt.txt").toPath()),
				StandardCharsets.UTF_8));
		assertEquals(1, dir.list().length);
	}
}
