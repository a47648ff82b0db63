/*
 * Shows a progress screen while a background thread copies every top-level file of one asset
 * folder into a destination folder. Each finished file is reported to a main-looper handler, which
 * updates the bar and the text and ends the screen once all are done. On an error, the exception
 * replaces the text and the screen stays open with no result set.
 */
package com.hg.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.Framework.DynamicActivityId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the game's resources out of the assets on a first start. m_handler takes progress
 * messages (what: the type, arg1: the total, arg2: the current count); when the current count
 * reaches the total the screen finishes with RESULT_OK.
 */
public class StartGameUpdateActivity extends Activity {
	public static final String EXTRA_ASSETS = "assets";
	public static final String EXTRA_DEST = "dest";
	public static Handler m_handler = null;

	private ProgressBar mProgress;
	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DynamicActivityId.MainQuery("hg_update", "layout"));
		mProgress = findViewById(DynamicActivityId.MainQuery("update_progress", "id"));
		mText = findViewById(DynamicActivityId.MainQuery("update_text", "id"));
		// The handler is bound to the main looper so that messages from the copy thread touch the
		// views on the UI thread. The field is static so that callers outside this screen can send
		// it progress.
		m_handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				mProgress.setMax(msg.arg1);
				mProgress.setProgress(msg.arg2);
				mText.setText(msg.arg2 + "/" + msg.arg1);
				// For example, arg1 10 with arg2 3 sets max 10 and the text "3/10", and keeps the
				// screen open because 3 < 10.
				if (msg.arg2 >= msg.arg1) {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		final String strAssets = getIntent().getStringExtra(EXTRA_ASSETS);
		final String strDest = getIntent().getStringExtra(EXTRA_DEST);
		// The thread keeps this local reference, so clearing m_handler in onDestroy cannot leave
		// it with null during the copy.
		final Handler handler = m_handler;
		new Thread() {
			public void run() {
				try {
					String[] files = getAssets().list(strAssets);
					// mkdirs only returns false when the folder cannot be made. A plain file at
					// strDest therefore shows up as an exception when the first output is opened.
					new File(strDest).mkdirs();
					// A single 50 KB buffer (51200 bytes) is reused for every file.
					byte[] buf = new byte[50*1024];
					for (int i = 0; i < files.length; i++) {
						InputStream input = getAssets().open(strAssets + "/" + files[i]);
						try {
							FileOutputStream output = new FileOutputStream(new File(strDest, files[i]));
							try {
								int len;
								while ((len = input.read(buf)) != -1) {
									output.write(buf, 0, len);
								}
							} finally {
								output.close();
							}
						} finally {
							input.close();
						}
						// With 3 files the thread sends (3,1), (3,2) and (3,3), and only the last
						// meets arg2 >= arg1 and finishes the screen with RESULT_OK. An empty
						// folder sends nothing, so the screen does not finish by itself.
						handler.sendMessage(handler.obtainMessage(0, files.length, i + 1));
					}
				} catch (final Exception e) {
					// The text view may only change on the UI thread, so the error is posted
					// rather than set here.
					handler.post(new Runnable() {
						public void run() {
							mText.setText(e.toString());
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, m_handler no longer reaches this screen's views; the test
		// updateProgressReachesOnlyAnOpenScreen checks this.
		m_handler = null;
	}
}
