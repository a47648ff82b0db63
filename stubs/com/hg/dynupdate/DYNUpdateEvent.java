package com.hg.dynupdate;

/**
 * Stand-in for the update SDK's event: the outcome code of an update.
 */
public class DYNUpdateEvent {
	private int mCode = 0;

	public int getCode() {
		return mCode;
	}
}
