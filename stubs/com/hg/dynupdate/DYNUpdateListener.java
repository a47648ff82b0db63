package com.hg.dynupdate;

/**
 * Stand-in for the update SDK's listener.
 */
public interface DYNUpdateListener {
	void OnSmartUpdate(DYNUpdateEvent event);
}
