/*
 * Robolectric tests of M4399SDKHelper's login, logout, account switch and account query. Each test
 * starts from no helper and creates AppActivity, whose onCreate starts the helper.
 * OperateCenter.init posts its result to the main looper, so the SDK counts as valid only after
 * finishSdkInit idles that looper. The helper sends its answers to native code on the activity's
 * GL thread, and nativeCallsAfterGLThread drains that thread before it reads the recorded calls.
 */
package com.xm4399.gamini.rdtower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private ActivityController<AppActivity> screen;

	@Before
	public void startGameScreen() {
		// Cleared so that the activity's onCreate builds its helper fresh, with nothing left over
		// from an earlier test.
		M4399SDKHelper.instance = null;
		screen = Robolectric.buildActivity(AppActivity.class).create();
	}

	@After
	public void closeGameScreen() throws InterruptedException {
		// Draining before destroy means no native call queued by this test is still running when
		// the activity goes away.
		nativeCallsAfterGLThread();
		screen.destroy();
	}

	/** The native calls so far, once the GL thread has run everything queued before. */
	private List<String> nativeCallsAfterGLThread() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The GL thread runs its tasks one at a time and in order, so this latch opens only after
		// every runnable queued before it has run; five seconds bounds a stuck queue.
		screen.get().runOnGLThread(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return AppStartTest.nativeCalls();
	}

	private void finishSdkInit() {
		// Delivers the onInitFinished that OperateCenter.init posted to the main looper; sdkValid
		// is false until then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginAndLogoutWithoutAValidSdkAreRefused() throws InterruptedException {
		// finishSdkInit has not run, so the SDK is not valid and both calls are refused at once.
		M4399SDKHelper.login();
		M4399SDKHelper.logout();
		assertEquals(List.of("setNativeContext(context)", "onLogin(false, instance is nill)",
				"onLoginOut(false, instance is null)"), nativeCallsAfterGLThread());
		// After destory the same two refusals are appended again.
		M4399SDKHelper.getInstance().destory();
		M4399SDKHelper.login();
		M4399SDKHelper.logout();
		assertEquals(List.of("setNativeContext(context)", "onLogin(false, instance is nill)",
				"onLoginOut(false, instance is null)", "onLogin(false, instance is nill)",
				"onLoginOut(false, instance is null)"), AppStartTest.nativeCalls());
	}

	@Test
	public void loginAnswersOnTheGLThread() throws InterruptedException {
		finishSdkInit();
		// Holding the GL thread busy keeps the login answer queued behind it, so only
		// setNativeContext from app start has been recorded at this point.
		final CountDownLatch glBusy = new CountDownLatch(1);
		screen.get().runOnGLThread(() -> {
			try {
				glBusy.await();
			} catch (InterruptedException e) {
			}
		});
		M4399SDKHelper.login();
		assertEquals(List.of("setNativeContext(context)"), AppStartTest.nativeCalls());
		glBusy.countDown();
		// The first login had no account set and was cancelled; with an account set, the next
		// login succeeds with the SDK's message, and a second login while already signed in
		// answers with a different success text.
		OperateCenter.getInstance().setAccount(new User("name", "nick", "42"));
		M4399SDKHelper.login();
		M4399SDKHelper.login();
		assertEquals(List.of("setNativeContext(context)", "onLogin(false, login cancelled)",
				"onLogin(true, login success)", "onLogin(true, 登陆成功)"), nativeCallsAfterGLThread());
	}

	@Test
	public void logoutReachesNative() throws InterruptedException {
		finishSdkInit();
		OperateCenter.getInstance().setAccount(new User("name", "nick", "42"));
		M4399SDKHelper.login();
		M4399SDKHelper.logout();
		// isLogin is read at once, while the native logout answer has to wait for the GL thread to
		// drain.
		assertFalse(M4399SDKHelper.isLogin());
		assertTrue(nativeCallsAfterGLThread().contains("onLoginOut(false, logout)"));
	}

	@Test
	public void accountSwitchReachesNative() throws InterruptedException {
		finishSdkInit();
		OperateCenter.getInstance().setAccount(new User("name", "nick", "42"));
		M4399SDKHelper.login();
		// switchAccount calls the helper's switch listener directly; getUserInfo then gives uid 43
		// instead of the 42 used to log in.
		OperateCenter.getInstance().switchAccount(new User("other", "nick2", "43"));
		assertTrue(nativeCallsAfterGLThread().contains("onSwitchAccount()"));
		assertEquals("43", M4399SDKHelper.getUserInfo().getUid());
	}

	@Test
	public void accountQueryFollowsTheSdk() {
		// Before SDK init has finished, there is no user info at all.
		assertNull(M4399SDKHelper.getUserInfo());
		finishSdkInit();
		assertTrue(M4399SDKHelper.sdkValid());
		assertFalse(M4399SDKHelper.isLogin());
		OperateCenter.getInstance().setAccount(new User("name", "nick", "42"));
		M4399SDKHelper.login();
		assertTrue(M4399SDKHelper.isLogin());
		UserInfo info = M4399SDKHelper.getUserInfo();
		// name, nick and uid come from the User, while the platform value "4399" comes from the
		// helper.
		assertEquals(List.of("name", "nick", "42", "4399"),
				List.of(info.getName(), info.getNickName(), info.getUid(), info.getPlatform()));
	}
}
