/*
 * Steps the player through tutorial pages with the next button, then starts GameActivity and saves
 * whether the tutorial should show again. step counts the pages from 0 to 2 and sets the frame
 * background to drawable tutorial_1 and then tutorial_2. The don't-show toggle appears on the last
 * page and flips showTutorial, which is written as TUTORIAL_ON when the final next press leaves.
 * Sound and banner are set up in onCreate and released in onDestroy.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Tutorial_Activity extends Activity implements OnClickListener {

	private int step;
	/**
	 * Starts false, so finishing without touching the toggle saves TUTORIAL_ON as false.
	 */
	private boolean showTutorial;
	private BannerManager bannerManager;
	private SoundManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create view
		setContentView(R.layout.tutorial);
		// sound
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// sound manager
		manager = SoundManager.getManager(this,
				new String[] { "CLICK" });
		// add listener
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.dont_show).setOnClickListener(this);

		bannerManager = new BannerManager(this);
		bannerManager.showBanner(R.id.adContainer1);
	}

	@Override
	protected void onDestroy() {
		if (manager != null) {
			// free sound resources
			manager.clear();
			manager = null;
		}
		if (bannerManager != null) {
			bannerManager.onDestroy();
			bannerManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// bannerManager is created in onCreate, which runs before onPause and onResume.
		bannerManager.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bannerManager.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			if (manager != null)
				manager.playSound(SoundManager.CLICK);
			// Trace: step 0 to 1 shows tutorial_1, and 1 to 2 shows tutorial_2 and reveals the
			// toggle. A press at step 2 goes to the game.
			if (step < 2) {
				step++;
				View view = findViewById(R.id.tutorial_frame);
				view.setBackgroundResource(getResources().getIdentifier("tutorial_" + step, "drawable", getPackageName()));
				if (step == 2) {
					// show "dont show"_button
					Button dontShow = (Button) findViewById(R.id.dont_show);
					dontShow.setVisibility(View.VISIBLE);
				}
			} else {
				Intent intent = new Intent(this, GameActivity.class);
				startActivity(intent);
				// save new preferences
				SharedPreferences prefs = new ObscuredSharedPreferences(this, getSharedPreferences(
						"opt.dat", MODE_PRIVATE));
				Editor editor = prefs.edit();
				editor.putBoolean("TUTORIAL_ON", showTutorial);
				editor.commit();
				// finish activity
				finish();
			}
			break;
		case R.id.dont_show:
			if (manager != null)
				manager.playSound(SoundManager.CLICK);
			// A dont_show_off background means the tutorial stays on; dont_show_on means it will
			// be skipped next time.
			showTutorial = !showTutorial;
			Button dontShow = (Button) findViewById(R.id.dont_show);
			if (showTutorial) dontShow.setBackgroundResource(R.drawable.dont_show_off);
			else dontShow.setBackgroundResource(R.drawable.dont_show_on);
			break;
		default:
			break;
		}
	}

}
