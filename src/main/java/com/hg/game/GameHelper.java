/*
 * Holds one GameHelper, created lazily without locking, together with the activity passed to
 * setMainActivity.
 */
package com.hg.game;

import android.app.Activity;

/**
 * The native game reaches the activity through this helper.
 */
public class GameHelper {
	private static GameHelper mInstance = null;
	private Activity mMainActivity = null;

	public static GameHelper getInstance() {
		if (mInstance == null) {
			mInstance = new GameHelper();
		}
		return mInstance;
	}

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}
}
