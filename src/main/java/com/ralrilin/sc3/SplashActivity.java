/*
 * Shows the splash layout full screen. When the window first gets focus, it schedules a one-shot
 * timer task that opens MenuActivity after TIMEOUT (2000 ms) and finishes the splash.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	public static final long TIMEOUT = 2000;

	private Timer timer;
	private boolean start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create timer
		timer = new Timer();
		// create view
		setContentView(R.layout.splash);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The start flag keeps repeated focus changes from scheduling more than one task.
		if (!start) {
			start = true;
			// start timer
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// This runs on the Timer's own thread, not the UI thread.
					Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
					startActivity(intent);
					finish();
				}
			}, TIMEOUT);

		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// ends the timer thread; a splash left before the timeout opens no menu
		timer.cancel();
		super.onDestroy();
	}

}
