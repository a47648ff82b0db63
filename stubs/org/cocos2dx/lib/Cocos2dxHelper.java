package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the engine's Java helper, which is not rebuilt here: it only keeps the context.
 */
public class Cocos2dxHelper {
	private static Context sContext = null;

	/**
	 * Ignores listener, unlike cocos2d-x's init.
	 */
	public static void init(Context context, Object listener) {
		sContext = context;
	}
}
