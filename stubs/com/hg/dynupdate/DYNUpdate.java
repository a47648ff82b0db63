package com.hg.dynupdate;

import android.app.Activity;

/**
 * Stand-in for the maker's update SDK and its server, which are not rebuilt here; this game
 * leaves it off (HGMainActivity.smartUpdate is never called), so nothing is done.
 */
public class DYNUpdate {
	private static final DYNUpdate mInstance = new DYNUpdate();

	public static DYNUpdate getInstance() {
		return mInstance;
	}

	public void init(Activity activity, String strResPath, String strUpdateUrl, DYNUpdateListener listener) {
	}

	public void setScreenOrientation(int orientation) {
	}

	public void start() {
	}
}
