package com.hg.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.hg.sdksupport.ISDKCallBack;

/**
 * Stand-in for the channel SDK (sign-in, billing), which is not rebuilt here: each call writes one
 * log line, tag GameProxy, with its name and arguments; applicateInit succeeds at once.
 */
public class GameProxy {
	private static final String TAG = "GameProxy";
	private static final GameProxy mInstance = new GameProxy();

	public static GameProxy getInstance() {
		return mInstance;
	}

	public void applicateInit(Activity activity, ISDKCallBack callBack) {
		Log.i(TAG, "applicateInit");
		callBack.callback();
	}

	public void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		Log.i(TAG, "onWindowFocusChanged " + hasFocus);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged " + newConfig.orientation);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onNewInent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewInent " + intent);
	}

	public void setOutBundle(Bundle outState) {
		Log.i(TAG, "setOutBundle");
	}

	public void TakeAction(Activity activity, int action) {
		Log.i(TAG, "TakeAction " + action);
	}
}
