/*
 * Robolectric tests of the start-up paths: resources present, a first start that copies them, a
 * copy that fails, a start without network, and the alarms set when the game goes to the
 * background. The static helpers at the end read the scheduled alarms by the ALARM_TYPE extra of
 * their intents, and GamePlayTest uses them too.
 */
package com.hg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.hg.Framework.DynamicActivityId;
import com.hg.Framework.HGFrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startWithResourcesEntersTheGame() throws Exception {
		StartGame.online();
		StartGame.resourcesInPlace();
		HGMainActivity game = StartGame.launch();
		// A started game must request portrait. It must log SetResPath, SetDeviceID and
		// NativeEnterGame with the files folder as the resource path.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		assertTrue(HGFrameworkActivity.sW >= HGFrameworkActivity.sH);
		assertTrue(StartGame.log("GameProxy").contains("applicateInit"));
		String dir = app.getFilesDir().getAbsolutePath();
		String nativeLog = StartGame.log("NativeGame");
		assertTrue(nativeLog.contains("SetResPath " + dir));
		assertTrue(nativeLog.contains("SetDeviceID "));
		assertTrue(nativeLog.contains("NativeEnterGame " + dir + " "));
		assertTrue(game.bStart);
		// The first dialog shown in this test is expected to be the waiting ProgressDialog, and it
		// must be closed once the game is entered.
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertFalse(waiting.isShowing());
	}

	@Test
	public void firstStartCopiesTheResourcesThenEnters() throws Exception {
		StartGame.online();
		// Without resourcesInPlace, the launch must not enter the game. runUpdateScreen must find
		// a request for the update screen.
		HGMainActivity game = StartGame.launch();
		assertFalse(game.bStart);
		assertTrue(StartGame.runUpdateScreen(game));
		for (String name : app.getAssets().list("resources")) {
			assertTrue(new File(app.getFilesDir(), name).length() > 0);
		}
		// The entered game is a new instance after the update, so it is read from the static
		// mMainActivity.
		assertTrue(((HGMainActivity) HGMainActivity.mMainActivity).bStart);
		assertTrue(StartGame.log("NativeGame").contains("NativeEnterGame"));
	}

	@Test
	public void failedCopyShowsTheErrorAndStaysOpen() throws Exception {
		// A plain file is used as the destination, so mkdirs fails and opening an output under it
		// throws. The screen must then show the exception and must not finish.
		File notADir = new File(app.getFilesDir(), "file");
		notADir.createNewFile();
		Intent intent = new Intent(app, StartGameUpdateActivity.class)
			.putExtra(StartGameUpdateActivity.EXTRA_ASSETS, "resources")
			.putExtra(StartGameUpdateActivity.EXTRA_DEST, notADir.getPath());
		StartGameUpdateActivity update = Robolectric.buildActivity(StartGameUpdateActivity.class, intent).setup().get();
		TextView text = update.findViewById(DynamicActivityId.MainQuery("update_text", "id"));
		// Polls up to 2 seconds (200 × 10 ms), idling the main looper so that the posted error
		// text lands.
		for (int i = 0; i < 200 && text.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text.getText().toString().contains("Exception"));
		assertFalse(update.isFinishing());
	}

	@Test
	public void offlineStartAsksToLeave() throws Exception {
		StartGame.online();
		// No active network at launch: the game must show the server message and register no
		// receiver. The positive button must finish the activity and kill the process.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HGMainActivity game = StartGame.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unable to connect to the server. Please check your network and try again!",
			shadowOf(dialog).getMessage());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backgroundSendsAlarmsOnlyOnceStarted() throws Exception {
		StartGame.online();
		// Pausing a game that has not entered, because its resources are not yet in place, must
		// schedule no type 2 alarm.
		StartGame.launch().onPause();
		assertFalse(alarmTypes().contains(2));
		StartGame.resourcesInPlace();
		// This second launch finds the files, enters the game, and must schedule types 2 to 5 when
		// paused.
		ActivityController<HGMainActivity> game = Robolectric.buildActivity(HGMainActivity.class).setup();
		game.pause();
		assertTrue(alarmTypes().containsAll(List.of(2, 3, 4, 5)));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted while in the background must be cleared on resume. The HLService
		// log must end with onResume, and the type 1000 alarm must carry the tips stop.
		notifications.notify(1, new android.app.Notification());
		game.resume();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(StartGame.log("HLService").endsWith("onResume"));
		assertEquals("stop", shadowOf(alarm(1000).operation).getSavedIntent().getStringExtra("tips"));
	}

	/**
	 * Each scheduled alarm's ALARM_TYPE, in the same order as alarms(), with 0 where the extra is
	 * missing.
	 */
	static List<Integer> alarmTypes() {
		List<Integer> types = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			types.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("ALARM_TYPE", 0));
		}
		return types;
	}

	static ShadowAlarmManager.ScheduledAlarm alarm(int type) {
		// Takes the first alarm of that type. A type that was never scheduled gives index -1, and
		// get then throws.
		return alarms().get(alarmTypes().indexOf(type));
	}

	/**
	 * The alarms that the shadow of the application's AlarmManager holds as scheduled.
	 */
	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
			.getScheduledAlarms();
	}
}
