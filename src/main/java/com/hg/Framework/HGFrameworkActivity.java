/*
 * An abstract activity that sets up the game's start. onCreate prepares DynamicActivityId and
 * loads the exit-dialog and Wi-Fi strings. ExtractRes then either finds the resources in place or
 * starts the copy screen. EnterGame sets bStart and hands the resource and library paths to the
 * native side. The back key goes to the subclass's showExit and never closes the activity
 * directly.
 */
package com.hg.Framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hg.game.HGMainActivity;
import com.hg.game.StartGameUpdateActivity;

import java.io.File;
import java.io.IOException;

public abstract class HGFrameworkActivity extends Activity {
	public static int sW = 0;
	public static int sH = 0;
	public boolean bStart = false;
	public boolean CanSystemExit = false;
	public String strappexitgametitle;
	public String strappexitgame;
	public String strappexitok;
	public String strappexitcancel;
	public String strWifiNot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the lookups below, since MainQuery reads the context that Init
		// stores.
		DynamicActivityId.Init(this);
		// getString throws Resources.NotFoundException for id 0, so a missing name here, for which
		// MainQuery returns 0, stops onCreate.
		strappexitgametitle = getString(DynamicActivityId.MainQuery("appexitgametitle", "string"));
		strappexitgame = getString(DynamicActivityId.MainQuery("appexitgame", "string"));
		strappexitok = getString(DynamicActivityId.MainQuery("appexitok", "string"));
		strappexitcancel = getString(DynamicActivityId.MainQuery("appexitcancel", "string"));
		strWifiNot = getString(DynamicActivityId.MainQuery("WifiNot", "string"));
	}

	/**
	 * The current configuration's orientation, such as Configuration.ORIENTATION_PORTRAIT.
	 */
	public int GetDeviceOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Returns false when every file of the asset folder strAssets stands in strDest; otherwise
	 * starts the update screen, whose result R_UpdateFinish enters the game, and returns true.
	 */
	public boolean ExtractRes(String strAssets, String strDest) {
		try {
			// Only the top-level names of the asset folder are compared with the destination.
			for (String name : getAssets().list(strAssets)) {
				// Only existence is checked, so an empty file counts as present. The first missing
				// name starts the update screen, which copies the whole folder again. For example,
				// a folder listing a and b with only a present starts the copy and returns true.
				if (!new File(strDest, name).exists()) {
					Intent intent = new Intent(this, StartGameUpdateActivity.class);
					intent.putExtra(StartGameUpdateActivity.EXTRA_ASSETS, strAssets);
					intent.putExtra(StartGameUpdateActivity.EXTRA_DEST, strDest);
					startActivityForResult(intent, HGMainActivity.R_UpdateFinish);
					return true;
				}
			}
		} catch (IOException e) {
			// A listing failure is only printed, and the method then returns false as if nothing
			// were missing.
			e.printStackTrace();
		}
		return false;
	}

	public void EnterGame(String strResPath, String strLibPath) {
		bStart = true;
		NativeEnterGame(strResPath, strLibPath);
	}

	/**
	 * The resources are in place now, so the activity is created again and enters through onCreate.
	 */
	public void EnterGameReal() {
		recreate();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so pressing back never finishes the activity by
		// itself and showExit decides.
		showExit();
	}

	public abstract void showExit();

	public static native void NativeEnterGame( String strResPath, String strLibPath );
}
