package com.ralrilin.sc3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the result of a round and saves it: the EXP always, the stars and the next open level on
 * a win.
 */
public class EndActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create view
		setContentView(R.layout.end);
		Intent intent = getIntent();
		boolean win = intent.getBooleanExtra("WIN", false);
		int exp = intent.getIntExtra("EXP", 0);
		((TextView) findViewById(R.id.end_title)).setText(win ? R.string.win : R.string.lose);
		((TextView) findViewById(R.id.result)).setText(getString(R.string.end_result, exp,
				intent.getStringExtra("TOTAL"), intent.getStringExtra("PERFECT"),
				intent.getStringExtra("GOOD"), intent.getStringExtra("HEADSHOTS")));
		findViewById(R.id.next).setOnClickListener(this);

		// save the result
		SharedPreferences prefs = new ObscuredSharedPreferences(this, getSharedPreferences(
				"opt.dat", MODE_PRIVATE));
		Editor editor = prefs.edit();
		editor.putLong("EXP", prefs.getLong("EXP", 0) + exp);
		if (win) {
			int level = prefs.getInt("LEVEL", 0) * 3 + prefs.getInt("SUB_LEVEL", 0);
			String starsKey = "LEVEL_" + level + "_STARS";
			int stars = getStars(intent.getIntExtra("HEADSHOTS_INT", 0),
					intent.getIntExtra("PERFECT_INT", 0), intent.getIntExtra("GOOD_INT", 0));
			// a worse round keeps the better stars
			if (stars > prefs.getInt(starsKey, 0))
				editor.putInt(starsKey, stars);
			// the next level opens
			if (prefs.getInt("MAX_LVL", 0) < level + 1)
				editor.putInt("MAX_LVL", level + 1);
		}
		editor.commit();
	}

	/**
	 * Three stars when no hit was only good, two when headshots and perfect hits together are at
	 * least the good ones, else one.
	 */
	private int getStars(int headshots, int perfect, int good) {
		if (good == 0)
			return 3;
		if (headshots + perfect >= good)
			return 2;
		return 1;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LevelSelectActivity.class));
		finish();
	}
}
