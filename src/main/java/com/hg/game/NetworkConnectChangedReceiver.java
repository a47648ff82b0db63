/*
 * On each connectivity broadcast, tells HGMainActivity through a static call whether an active
 * network is connected.
 */
package com.hg.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by HGMainActivity.onCreate for Wi-Fi and connectivity changes.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		// Having no active network (null) counts as disconnected, the same as a network that is
		// present but not connected.
		HGMainActivity.AlertConnectConnect(network != null && network.isConnected());
	}
}
