/*
 * Stand-in for the 4399 operate (sign-in) SDK, which can't be had here: no server, no login UI.
 * login() succeeds only with an account that a test's own call handed in (setAccount), else it
 * is cancelled.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OperateCenter {
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CANCELLED = 1;
	public static final int LOGOUT = 2;
	private static OperateCenter instance = null;

	private OnInitGloabListener listener = null;
	private User account = null;
	private User current = null;

	public interface OnInitGloabListener {
		void onInitFinished(boolean isLogin, User userInfo);

		void onUserAccountLogout(boolean fromUserCenter, int resultCode);

		void onSwitchUserAccountFinished(User userInfo);
	}

	public interface OnLoginFinishedListener {
		void onLoginFinished(boolean result, int resultCode, User userInfo);
	}

	public static OperateCenter getInstance() {
		if (instance == null) {
			instance = new OperateCenter();
		}
		return instance;
	}

	public static String getResultMsg(int code) {
		switch (code) {
		case LOGIN_SUCCESS:
			return "login success";
		case LOGIN_CANCELLED:
			return "login cancelled";
		case LOGOUT:
			return "logout";
		default:
			return "unknown result " + code;
		}
	}

	public void setConfig(OperateCenterConfig config) {
	}

	public void init(Context context, final OnInitGloabListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinished(isLogin(), getCurrentAccount());
			}
		});
	}

	/** A test's own call: the account that the next login signs in with. */
	public void setAccount(User user) {
		account = user;
	}

	/** A test's own call: the signed-in account switches to user. */
	public void switchAccount(User user) {
		current = user;
		listener.onSwitchUserAccountFinished(user);
	}

	public void login(Context context, OnLoginFinishedListener listener) {
		if (account == null) {
			listener.onLoginFinished(false, LOGIN_CANCELLED, null);
			return;
		}
		current = account;
		listener.onLoginFinished(true, LOGIN_SUCCESS, current);
	}

	public boolean isLogin() {
		return current != null;
	}

	public User getCurrentAccount() {
		return current;
	}

	public void logout() {
		current = null;
		listener.onUserAccountLogout(false, LOGOUT);
	}

	public void destroy() {
		listener = null;
		account = null;
		current = null;
	}
}
