package com.ralrilin.sc3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The three levels of the city saved under LEVEL, each open up to MAX_LVL and showing its stars.
 */
public class LevelSelectActivity extends Activity implements OnClickListener {

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create view
		setContentView(R.layout.level_select);
		prefs = new ObscuredSharedPreferences(this, getSharedPreferences("opt.dat", MODE_PRIVATE));
		int city = prefs.getInt("LEVEL", 0);
		int maxLevel = prefs.getInt("MAX_LVL", 0);
		Resources resources = getResources();
		String pkg = getPackageName();
		for (int i = 0; i < 3; i++) {
			int level = city * 3 + i;
			Button button = (Button) findViewById(resources.getIdentifier("level_" + i, "id", pkg));
			button.setText(getString(R.string.level_title, level + 1,
					prefs.getInt("LEVEL_" + level + "_STARS", 0)));
			button.setEnabled(level <= maxLevel);
			button.setTag(i);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		prefs.edit().putInt("SUB_LEVEL", (Integer) v.getTag()).commit();
		// the tutorial comes first until the player turns it off
		Intent intent = new Intent(this, prefs.getBoolean("TUTORIAL_ON", true)
				? Tutorial_Activity.class : GameActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, WorldActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
