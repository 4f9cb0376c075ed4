/*
 * Keeps the pending pushes and drives the exchange with native code. requestPush() connects if
 * needed; once logged in and with a loaded list, it shows due pushes and reports their ids back,
 * and native code answers with a fresh list through onNewPushList. pushListState keeps a second
 * request from starting while one is pending: Unknown triggers a request, Loading waits, and
 * Loaded with entries allows pushing. Per-type on/off switches live in the PushSetting
 * preferences.
 */
package com.xm4399.gamini.rdtower;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushHelper {
	public static final int NOTIFICATION_COMMON_ID = 1;
	static String SP_PUSH_NAME = "PushSetting";

	public static String LUNCH_PUSH_RECORDER = "LUNCH_PUSH_RECORDER";
	public static String DINNER_PUSH_RECORDER = "DINNER_PUSH_RECORDER";

	/**
	 * Created by getInstacne from the service's thread; onNewPushList drops a list that arrives
	 * before it exists.
	 */
	static public PushHelper instance = null;

	public enum PushListState{
		Unknown,
		Loading,
		Loaded,
	}
	private PushListState pushListState = PushListState.Unknown;
	private Context context = null;
	public ArrayList<PushData> checkList = new ArrayList<PushData>();
	public ArrayList<Long> pushedList = new ArrayList<Long>();


	public PushHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	static public PushHelper getInstacne(Context context) {
		if (instance == null) {
			instance = new PushHelper(context);
		}
		return instance;
	}



	/**
	 * Uses one timestamp for the whole pass; each shown push moves its id from checkList to
	 * pushedList, and any shown push triggers a new list request carrying those ids.
	 */
	public void tryPush() {
		long currentTimeInMillies = System.currentTimeMillis();
		Iterator<PushData> iterator = checkList.iterator();
		while (iterator.hasNext()) {
			PushData data = iterator.next();
			if (data.tryPush(currentTimeInMillies)) {
				pushedList.add(data.getId());
				iterator.remove();
			}
		}
		if (pushedList.size() > 0) {
			requestPushList();
		}
	}

	public void setPushList(String jsonStr) {
		// Reset first, so an empty string, a missing pushList or a parse error leaves the state
		// Unknown and the next check asks again; only a full parse reaches Loaded and clears the
		// ids already reported.
		pushListState = PushListState.Unknown;
		if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.isNull("pushList")) {
				return;
			}
			long currentTimeInMillies = System.currentTimeMillis();
			JSONArray pushArray = (JSONArray) jsonObject.get("pushList");
			checkList.clear();
			for (int i = 0; i < pushArray.length(); ++i) {
				JSONObject pushObject = (JSONObject) pushArray.get(i);
				PushData data = PushData.create(context, currentTimeInMillies,
						pushObject);
				if (data != null) {
					checkList.add(data);
				}
			}
			pushedList.clear();
			pushListState = PushListState.Loaded;
		} catch (Exception e) {
		}
		LogUtils.print("PushHelper   " + jsonStr, "PushDebug");

	}
	public String list2PushedString(ArrayList<Long> pushedList) {
		StringBuilder msg = new StringBuilder();
		msg.append("[");
		// Builds a JSON-style id array, e.g. ids 3 and 7 give "[3,7]", and null or empty gives
		// "[]".
		int size = (pushedList == null ? 0 : pushedList.size());
		for(int i = 0; i < size; ++i)
		{
			msg.append(pushedList.get(i));
			if (i < (size - 1)) {
				msg.append(',');
			}
		}
		msg.append("]");
		return msg.toString();
	}
	public void requestPushList() {
		pushListState = PushListState.Loading;
		String param = list2PushedString(pushedList);
		LogUtils.print("PushHelper  requestPushList " + param, "PushDebug");
		requestPushList(param);
	}

	public boolean checkPushListState()
	{
		boolean valid = false;
		// A loaded but emptied list counts as stale and is requested again right away.
		if (pushListState == PushListState.Loaded) {
			if (checkList.size() == 0) {
				pushListState = PushListState.Unknown;
			}
		}
		if (pushListState == PushListState.Unknown) {
			requestPushList();
		}else if(pushListState == PushListState.Loaded){
			valid = true;
		}
		return valid;
	}
	public  void requestPush() {
		if (needConnect()) {
			connect();
		} else {
			Log.e("PushHelper", "needConnect == false");
			if (!isLogin()) {
				LogUtils.print("PushHelper not login", "PushDebug");
			}else if(!checkPushListState())
			{
				LogUtils.print("PushHelper not load Push list", "PushDebug");
			} else {
				tryPush();
			}
		}
	}

	static public Context getContext() {
		return RDTApplication.getContext();
	}

	/**
	 * An unset switch or a missing application context means the type is allowed.
	 */
	static public boolean canPush(int pushType) {
		Context context = getContext();
		boolean canPush = true;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(SP_PUSH_NAME,
					Context.MODE_PRIVATE);
			canPush = sp.getBoolean("push_" + pushType, true);
		}
		return canPush;
	}

	public static boolean isLoginGame() {
		// The game counts as logged in when BrigeHelper has a non-empty value under rdtower_uid.
		String uid = BrigeHelper.getStr("rdtower_uid");
		if (uid != null && !TextUtils.isEmpty(uid)) {
			return true;
		}
		return false;
	}

	static public void switchPush(int pushType, boolean push) {
		Context context = getContext();
		if (context != null) {
			String keyName = "push_" + pushType;
			SharedPreferences sp = context.getSharedPreferences(SP_PUSH_NAME,
					Context.MODE_PRIVATE);
			boolean oldSetting = sp.getBoolean(keyName, true);
			// Writes only when the value changes; commit() stores it synchronously.
			if (push != oldSetting) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(keyName, push);
				editor.commit();
			}
		}
	}

	static public void onNewPushList(String jsonStr) {
		if (instance != null) {
			instance.setPushList(jsonStr);
		}
	}

	@Deprecated
	static public void notifyRemoteMsg(String msg) {
		LogUtils.print("PushHelper   " + msg, "PushDebug");
		Context context = PushService.getInstance();
		if (context != null) {
			LogUtils.print("PushHelper notifyRemoteMsg  " + msg, "PushDebug");
		}
	}

	static public native boolean isLogin();
	static public native boolean needConnect();
	static public native void connect();
	static public native void disconnect();
	static public native void requestPushList(String param);
	@Deprecated
	static public native void requestRemotePush();
	static public native void setNativeContext(Context ctx);
}
