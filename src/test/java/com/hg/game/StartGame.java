/*
 * Drives a start the way the platform would, and also provides the helpers for the other tests.
 * The helpers grant permissions, report a network, create the resource files, launch
 * HGMainActivity, and play out the requested update screen by hand, returning its result to the
 * game. start then prints every log line, any dialog still showing, and whether the game was
 * entered.
 */
package com.hg.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.stream.Collectors;

/**
 * Starts the game the way Android does (mvn test -Dtest=StartGame) and prints what it did.
 * Its helpers do Android's part for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		online();
		HGMainActivity game = launch();
		if (runUpdateScreen(game)) {
			// After an update the game is a new instance, so the entered activity is read from
			// mMainActivity.
			game = (HGMainActivity) HGMainActivity.mMainActivity;
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		System.out.println("Game entered: " + game.bStart);
	}

	/** Grants what the manifest asks for and reports a connected network. */
	static void online() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission that the manifest requests, so the game's permission checks
		// pass.
		shadowOf(app).grantPermissions(app.getPackageManager()
			.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network is reported as the active one, so checks that ask only
		// whether a connected network exists pass without Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Puts the resource files where a former start left them. */
	static void resourcesInPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : app.getAssets().list("resources")) {
			// Creates empty files. ExtractRes checks only existence, so zero-length files count as
			// present, and files that already exist are left as they are.
			new File(app.getFilesDir(), name).createNewFile();
		}
	}

	static HGMainActivity launch() {
		return Robolectric.buildActivity(HGMainActivity.class).setup().get();
	}

	/** Runs the update screen that the game asked for, if it did, and hands its result back. */
	static boolean runUpdateScreen(HGMainActivity game) throws Exception {
		// The intent that ExtractRes passed to startActivityForResult. Null means the game needed
		// no copy.
		Intent asked = shadowOf(game).getNextStartedActivity();
		if (asked == null) {
			return false;
		}
		ActivityController<StartGameUpdateActivity> update =
			Robolectric.buildActivity(StartGameUpdateActivity.class, asked).setup();
		// Waits up to 5 seconds (500 × 10 ms) for the copy thread, idling the looper so that its
		// progress messages reach the handler that finishes the screen.
		for (int i = 0; i < 500 && !update.get().isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Log.i("StartGame", "Update screen finished with result " + shadowOf(update.get()).getResultCode());
		// Delivers the screen's result code to the game's onActivityResult, matched by the intent
		// the game started.
		shadowOf(game).receiveResult(asked, shadowOf(update.get()).getResultCode(), null);
		// Destroying the screen clears StartGameUpdateActivity.m_handler. The idle after it runs
		// whatever the game posted on receiving the result.
		update.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	static String log(String tag) {
		// Joins every message of one tag with newlines, so tests use contains for any call and
		// endsWith for the latest one.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}
}
