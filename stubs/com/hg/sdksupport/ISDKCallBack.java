package com.hg.sdksupport;

/**
 * Stand-in for the channel SDK's callback, called when its initialisation succeeds.
 */
public interface ISDKCallBack {
	void callback();
}
