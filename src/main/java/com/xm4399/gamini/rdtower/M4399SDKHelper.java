/*
 * Wraps the operate SDK for the game. init() configures and starts it, and its listener marks the
 * helper initialized and relays logouts and account switches. Static login(), logout() and
 * getUserInfo() act on the shared instance. Results go back to native code through the Trigger
 * methods, which post to the game's GL thread, while SDK calls that show UI are posted to the UI
 * thread. login() and logout() only reach the SDK once sdkValid() is true.
 */
package com.xm4399.gamini.rdtower;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import org.cocos2dx.lua.AppActivity;

/**
 * Process-wide singleton between the 4399 operate SDK and native code. getUserInfo() reads
 * instance, so it must run after init() or with no instance at all.
 */
public class M4399SDKHelper {
	static public M4399SDKHelper instance = null;
	private OperateCenter mOpeCenter = null;
	private Context context = null;
	/**
	 * Set only by the SDK's asynchronous init callback, so it stays false between init() and
	 * onInitFinished.
	 */
	private boolean initialized = false;

	private M4399SDKHelper() {
		context = null;
	}

	static public M4399SDKHelper getInstance() {
		if (instance == null) {
			instance = new M4399SDKHelper();
		}
		return instance;
	}

	/**
	 * After this, sdkValid() returns false and TriggerOnLogin and TriggerOnLogOut answer native at
	 * once.
	 */
	public void destory() {
		if (mOpeCenter != null) {
			mOpeCenter.destroy();
		}
		instance = null;
	}

	/**
	 * Resets initialized first, so a repeated init() makes sdkValid() false again until the SDK
	 * reports back; the activity kept here is later cast to Activity and AppActivity.
	 */
	public void init(Activity activity) {
		initialized = false;
		context = activity;
		mOpeCenter = OperateCenter.getInstance();

		OperateCenterConfig mOpeConfig = new OperateCenterConfig.Builder(
				context)
				.setGameKey("YOUR_GAME_KEY")
				.setDebugEnabled(false)
				.setOrientation(0)
				.setSupportExcess(true)
				.setPopLogoStyle(
						OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
				.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
				.build();
		mOpeCenter.setConfig(mOpeConfig);

		mOpeCenter.init(context, new OperateCenter.OnInitGloabListener() {

			public void onInitFinished(boolean isLogin, User userInfo) {
				initialized = true;
				Log.e("4399SDK", "initialized");
				assert (isLogin == mOpeCenter.isLogin());
			}

			public void onUserAccountLogout(boolean fromUserCenter,
					int resultCode) {
				// 游戏内处理登出的支持代码
				M4399SDKHelper.TriggerOnLogOut(fromUserCenter,
						OperateCenter.getResultMsg(resultCode));
			}

			@Override
			public void onSwitchUserAccountFinished(User userInfo) {
				// 游戏内支持切换账号的支持代码
				M4399SDKHelper.TriggerSwitchUserAccount();
			}

		});
	}

	static public UserInfo getUserInfo() {
		UserInfo info = null;
		// Gives null when no helper exists, nobody is logged in, or the SDK has no current
		// account.
		if (instance != null && instance.mOpeCenter.isLogin()) {
			User user = instance.mOpeCenter.getCurrentAccount();
			if (user != null) {
				info = new UserInfo(user.getName(), user.getNick(),
						user.getUid(), "4399");
			}
		}
		return info;

	}

	static public boolean sdkValid() {
		if (instance == null) {
			return false;
		}
		return instance.initialized;
	}

	static public boolean isLogin() {
		if (!sdkValid()) {
			return false;
		}
		return instance.mOpeCenter.isLogin();
	}

	static public void login() {
		// Native code always gets an answer: a failure when the SDK is not ready, an immediate
		// success when already logged in, otherwise the SDK's own result.
		if (!sdkValid()) {
			TriggerOnLogin(false, "instance is nill");
			return;
		}

		if (instance.mOpeCenter.isLogin()) {
			TriggerOnLogin(true, "登陆成功");
		} else {
			((Activity) instance.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the activity's UI thread; the SDK's result is then handed to
					// TriggerOnLogin, which moves it to the GL thread.
					instance.mOpeCenter.login(instance.context, // 当前的Context环境

								new OperateCenter.OnLoginFinishedListener() {
									public void onLoginFinished(
											boolean result,
											int resultCode, User userInfo) {
										Log.e("4399SDK",
												"onLoginFinished, result = "
														+ result);

										TriggerOnLogin(result,
												OperateCenter
														.getResultMsg(resultCode));
									}
								});

				}
			});
		}
	}

	static public void logout() {
		if (!sdkValid()) {
			TriggerOnLogOut(false, "instance is null");
			return;
		}
		((AppActivity) instance.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the not-ready case above answers native code directly; this UI-thread call
				// sends nothing back itself.
				instance.mOpeCenter.logout();
			}
		});

	}

	/**
	 * Native callbacks run on the cocos2d-x GL thread, not the caller's thread, while a live
	 * instance has an AppActivity as context; without one they run at once on the caller's thread.
	 */
	static private void runOnGLThread(Runnable runnable) {
		if (instance == null || instance.context == null) {
			runnable.run();
			return;
		}
		((AppActivity) instance.context).runOnGLThread(runnable);
	}
	static public void TriggerOnLogin(final boolean success, final String errorMsg)
	{
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onLogin(success, errorMsg);
			}
		});
	}
	static public void TriggerOnLogOut(final boolean success, final String errorMsg)
	{
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onLoginOut(success, errorMsg);
			}
		});
	}
	/**
	 * Unlike the other Trigger methods this posts straight to the context's GL thread with no
	 * fallback, so it needs a live instance whose context is an AppActivity.
	 */
	static public void TriggerSwitchUserAccount()
	{
		((AppActivity) instance.context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onSwitchAccount();
			}
		});
	}
	/**
	 * Implemented in the loaded native library; in this class they are called only from the
	 * GL-thread runnables above.
	 */
	native public static void onLogin(boolean success, String errorMsg);
	native public static void onLoginOut(boolean success, String errorMsg);
	native static public void onSwitchAccount();
}
