/*
 * Looks up the app's resource ids by name and type through a static application context, which
 * Init must set before any lookup.
 */
package com.hg.Framework;

import android.content.Context;

public class DynamicActivityId {
	private static Context mContext = null;

	/**
	 * Called by HGFrameworkActivity.onCreate before any lookup.
	 */
	public static void Init(Context context) {
		// The application context lives as long as the app, so this static field does not hold on
		// to a finished activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * The id of the app's resource of that name and type, 0 when there is none.
	 */
	public static int MainQuery(String name, String type) {
		// Calling this before Init throws a NullPointerException, because mContext is still null.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
