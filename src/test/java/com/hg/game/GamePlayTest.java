/*
 * Robolectric tests that start HGMainActivity with the network up and the resource files present.
 * They then drive it through lifecycle steps, broadcasts, dialogs, alarms, a sensor, the clipboard
 * and the update screen. The game's calls to the SDK stub and to the native side are checked
 * through log lines read with StartGame.log under the tags GameProxy and NativeGame. Alarms are
 * read through the static helpers in GameStartTest. startGame gives each test a fully set-up
 * activity whose start did not need the update screen.
 */
package com.hg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.Framework.DynamicActivityId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.List;

/** What a game does once it has started with its resources in place and the network up. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<HGMainActivity> controller;
	private HGMainActivity game;

	@Before
	public void startGame() throws Exception {
		// Both helpers must run before setup. With the files present, the activity enters the game
		// at once instead of asking for the update screen.
		StartGame.online();
		StartGame.resourcesInPlace();
		controller = Robolectric.buildActivity(HGMainActivity.class).setup();
		game = controller.get();
	}

	private static void idle() {
		// Runs the work queued on the main looper, so that posted dialog changes and handler
		// messages take effect before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(String name) {
		// Reads the same string resource the activity loads, so the asserts follow the app's
		// texts.
		return app.getString(DynamicActivityId.MainQuery(name, "string"));
	}

	@Test
	public void networkLostShowsOneDialogUntilReconnect() throws Exception {
		// The count of dialogs shown so far, so the check below sees exactly one new dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Two broadcasts are sent for one loss, and the test expects a single dialog rather than
		// one per broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your network has been disconnected", shadowOf(lost).getMessage());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		// Reconnecting must dismiss that dialog and also clear the static
		// HGMainActivity.alertDialog.
		StartGame.online();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(lost.isShowing());
		assertNull(HGMainActivity.alertDialog);
	}

	@Test
	public void backKeyAsksBeforeShuttingDown() {
		// Back goes to showExit. Its dialog must carry the title and message loaded from the
		// appexitgametitle and appexitgame strings.
		game.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("appexitgametitle"), shadowOf(exit).getTitle());
		assertEquals(text("appexitgame"), shadowOf(exit).getMessage());
		// The negative button must log TakeAction 102 to the SDK and leave the game running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(StartGame.log("GameProxy").endsWith("TakeAction 102"));
		assertFalse(game.isFinishing());
		game.onBackPressed();
		// The positive button must lead to the full shutdown that assertShutDown checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertShutDown();
	}

	@Test
	public void exitProcessShutsDownWithoutAsking() {
		game.ExitProcess();
		assertShutDown();
	}

	private void assertShutDown() {
		// A shutdown must log PostCmd 2002 0 as the latest native line and onDestroy as the latest
		// SDK line. It must also leave no registered receiver, finish the activity and kill the
		// process.
		assertTrue(StartGame.log("NativeGame").endsWith("PostCmd 2002 0"));
		assertTrue(StartGame.log("GameProxy").endsWith("onDestroy"));
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void timedReminderPostsTheTips() {
		// The count of alarms already scheduled at startup. SetNotification with type 7 must leave
		// it unchanged.
		int scheduled = GameStartTest.alarms().size();
		game.SetNotification(7, 5, "ignored");
		assertEquals(scheduled, GameStartTest.alarms().size());
		game.SetNotification(1, 5, "Come back");
		ShadowAlarmManager.ScheduledAlarm alarm = GameStartTest.alarm(1);
		// The delay is given in seconds: 5 must trigger at elapsedRealtime() + 5000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
		// Starts GameService with the very intent that the alarm holds, as the alarm firing would.
		GameService service = Robolectric.buildService(GameService.class,
			shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tips extra must become the text of notification 1.
		assertEquals("Come back", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT));
		assertFalse(shadowOf(service).isStoppedBySelf());
		// Type 1000 must make the service stop itself.
		service.onStartCommand(new Intent().putExtra("ALARM_TYPE", 1000), 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void checkWifiAsksOffWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi means CheckWifi must send PostCmd 2003 without asking.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		game.CheckWifi();
		assertTrue(StartGame.log("NativeGame").endsWith("PostCmd 2003 0"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		game.CheckWifi();
		// Off Wi-Fi, the game must ask with strWifiNot. waitForDialog polls, since the dialog need
		// not appear in the same call.
		AlertDialog ask = waitForDialog(null);
		assertEquals(game.strWifiNot, shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Splitting on PostCmd 2003 gives n + 1 parts for n occurrences. Three parts therefore
		// means that the positive button sent a second 2003. The loop waits up to 2 seconds (200 ×
		// 10 ms).
		for (int i = 0; i < 200 && StartGame.log("NativeGame").split("PostCmd 2003").length < 3; i++) {
			Thread.sleep(10);
		}
		assertEquals(3, StartGame.log("NativeGame").split("PostCmd 2003").length);
		game.CheckWifi();
		// A new dialog is asked for after the previous one. Its negative button must finish the
		// activity, and the loop below waits up to 2 seconds for that.
		waitForDialog(ask).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		for (int i = 0; i < 200 && !game.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(game.isFinishing());
	}

	private static AlertDialog waitForDialog(AlertDialog before) throws InterruptedException {
		// Waits until the latest dialog is a different one and is showing. After 200 tries it
		// returns whatever is latest, and the caller's asserts decide.
		for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == before
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
			Thread.sleep(10);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void shakeAboveFourteenTellsNative() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		// The sensor is added before the pause and resume, so the activity's resume can pick it
		// up.
		controller.pause().resume();
		// A resting reading (0, 0, 9.8) must not send OnTrigerYaoYiYao. The reading below, with
		// -15 on one axis, must send it.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		assertFalse(StartGame.log("NativeGame").contains("OnTrigerYaoYiYao"));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, -15, 9.8f}).build());
		assertTrue(StartGame.log("NativeGame").endsWith("OnTrigerYaoYiYao"));
	}

	@Test
	public void clipboardForwardsOnlyText() {
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Calls on an empty clipboard and on an empty text must both send no SetClipText. Only the
		// non-empty "code 42" is sent.
		game.getClipBoardText();
		clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
		game.getClipBoardText();
		assertFalse(StartGame.log("NativeGame").contains("SetClipText"));
		clipboard.setPrimaryClip(ClipData.newPlainText("", "code 42"));
		game.getClipBoardText();
		assertTrue(StartGame.log("NativeGame").endsWith("SetClipText code 42"));
	}

	@Test
	public void updateProgressReachesOnlyAnOpenScreen() {
		// Opens the update screen on its own, with the files folder as the destination. If the
		// folder named none lists no files, the copy thread sends nothing, and only the calls
		// below move the bar.
		Intent intent = new Intent(app, StartGameUpdateActivity.class)
			.putExtra(StartGameUpdateActivity.EXTRA_ASSETS, "none")
			.putExtra(StartGameUpdateActivity.EXTRA_DEST, app.getFilesDir().getPath());
		ActivityController<StartGameUpdateActivity> update =
			Robolectric.buildActivity(StartGameUpdateActivity.class, intent).setup();
		// This must reach the screen's handler: max 10, text 3/10, and the screen stays open
		// because 3 < 10.
		game.UpdateWaittingNotify(0, 10, 3);
		idle();
		ProgressBar bar = update.get().findViewById(DynamicActivityId.MainQuery("update_progress", "id"));
		TextView text = update.get().findViewById(DynamicActivityId.MainQuery("update_text", "id"));
		assertEquals(10, bar.getMax());
		assertEquals("3/10", text.getText().toString());
		// onDestroy has cleared the static handler, so this second notify must leave the bar at 3.
		update.pause().stop().destroy();
		game.UpdateWaittingNotify(0, 10, 5);
		idle();
		assertEquals(3, bar.getProgress());
	}

	@Test
	public void extraLostHpdCopiesOnlyFlaggedFiles() throws Exception {
		// Only the image flag is set, so only image.hpd must get content. model.hpd and effect.hpd
		// must stay at length 0, which holds whether they are empty or absent.
		game.mb_img_hpd_lost = true;
		game.ExtraLostHPD();
		assertTrue(new File(HGMainActivity.GetResPath(), "image.hpd").length() > 0);
		assertEquals(0, new File(HGMainActivity.GetResPath(), "model.hpd").length());
		assertEquals(0, new File(HGMainActivity.GetResPath(), "effect.hpd").length());
	}

	/** Android's figures for any pid, as ActivityManager would report them. */
	@Implements(ActivityManager.class)
	public static class MemoryShadow extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikSharedDirty = 100;
			info.dalvikPss = 200;
			info.dalvikPrivateDirty = 300;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = MemoryShadow.class)
	public void briefMemoryOfTheGameProcess() {
		// The first process list does not hold the game's process name, so the brief must be the
		// empty string.
		ShadowActivityManager am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("other", 7, new String[0])));
		assertEquals("", game.getDisplayBriefMemory());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 536870912 bytes / 1024 / 1024 = 512, printed as 512.00M. The fixed figures 100, 200 and
		// 300 must appear as Rss, Pss and USS in KB.
		memory.availMem = 536870912L;
		am.setMemoryInfo(memory);
		am.setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.hotgame.hl", 42, new String[0])));
		assertEquals("Rss:100KB Pss:200KB USS:300KB\nLeftMem:512.00M", game.getDisplayBriefMemory());
	}

	@Test
	public void waitingDialogOpensOnceAndCannotBeCancelled() {
		int shown = ShadowDialog.getShownDialogs().size();
		// Opening twice must show only one dialog, which cannot be cancelled. Closing twice must
		// hide it without failing.
		HGMainActivity.OpenCommonWaitingDlg();
		HGMainActivity.OpenCommonWaitingDlg();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(waiting).isCancelable());
		HGMainActivity.CloseCommonWaitingDlg();
		HGMainActivity.CloseCommonWaitingDlg();
		assertFalse(waiting.isShowing());
	}

	@Test
	public void linkOpensTheUrl() {
		// link must start a VIEW intent with the given address as its data.
		game.link("https://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
	}

	@Test
	public void payPausesTheGame() {
		// Pay must send TakeAction 103 to the SDK and schedule an alarm of type 2.
		game.Pay(new Product());
		assertTrue(StartGame.log("GameProxy").contains("TakeAction 103"));
		assertTrue(GameStartTest.alarmTypes().contains(2));
	}

	@Test
	public void phoneStateSendsTheMacWithoutDeviceId() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// At startup the device id sent is the Wi-Fi MAC. Once telephony reports an id,
		// UpdatePhoneState must send that id instead.
		assertTrue(StartGame.log("NativeGame").contains("SetDeviceID " + wifi.getConnectionInfo().getMacAddress()));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		game.UpdatePhoneState();
		assertTrue(StartGame.log("NativeGame").endsWith("SetDeviceID 356938035643809"));
	}

	@Test
	public void sdkHearsEveryStep() {
		// The result and each lifecycle step must reach the SDK stub. The check uses contains, so
		// order is not tested, and the names keep the stub's spelling onNewInent.
		game.onActivityResult(5, HGMainActivity.RESULT_OK, null);
		controller.saveInstanceState(new Bundle()).newIntent(new Intent()).pause().stop().restart().destroy();
		String sdk = StartGame.log("GameProxy");
		for (String step : new String[] {"onCreate", "onStart", "onResume", "onActivityResult 5 -1", "TakeAction 19872",
				"onNewInent", "onPause", "onStop", "onRestart", "onDestroy"}) {
			assertTrue(step, sdk.contains(step));
		}
	}

	@Test
	public void resPathAndReceiverUnregisteredOnce() {
		// The resource path must be the app's files folder. A second unregister must not throw,
		// although the receiver is already gone.
		assertEquals(app.getFilesDir().getAbsolutePath(), HGMainActivity.GetResPath());
		game.UnRegisterWifiReciver();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		game.UnRegisterWifiReciver();
	}
}
