/*
 * Starts the SDK helper only after the engine activity's own onCreate has run, and takes the
 * helper down before the superclass does its own teardown.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.xm4399.gamini.rdtower.M4399SDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It brings up the 4399 SDK helper with itself and takes it down with it.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		M4399SDKHelper.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		// The helper goes first, reversing the order used in onCreate.
		M4399SDKHelper.getInstance().destory();
		super.onDestroy();
	}
}
