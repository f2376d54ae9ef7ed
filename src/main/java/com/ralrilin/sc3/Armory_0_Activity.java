package com.ralrilin.sc3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Armory: bonus items 0 (two more bullets) and 1 (slower heart) bought for EXP.
 */
public class Armory_0_Activity extends Activity implements View.OnClickListener {

	private SoundManager manager;
	private SharedPreferences opt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.armory_0);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		manager = SoundManager.getManager(this, new String[]{"CLICK", "CASH", "LOCK"});
		opt = new ObscuredSharedPreferences(this, getSharedPreferences("opt.dat", MODE_PRIVATE));

		findViewById(R.id.buy_0).setOnClickListener(this);
		findViewById(R.id.buy_1).setOnClickListener(this);
		findViewById(R.id.store_back).setOnClickListener(this);
		showCounters();
	}

	@Override
	protected void onDestroy() {
		if (manager != null) {
			manager.clear();
			manager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_0:
			buy(0);
			break;
		case R.id.buy_1:
			buy(1);
			break;
		case R.id.store_back:
			if (manager != null) manager.playSound(SoundManager.CLICK);
			finish();
			break;
		}
	}

	/**
	 * Takes the item's price from EXP and adds one to its counter; too little EXP buys nothing.
	 */
	private void buy(int item) {
		int price = ResourcesLoader.getItemPrice(item);
		long exp = opt.getLong("EXP", 0);
		if (price > exp) {
			if (manager != null) manager.playSound(SoundManager.LOCK);
			Toast.makeText(this, R.string.not_enough_exp, Toast.LENGTH_SHORT).show();
			return;
		}
		String counter = "ITEM_" + item + "_COUNTER";
		SharedPreferences.Editor edit = opt.edit();
		edit.putLong("EXP", exp - price);
		edit.putInt(counter, opt.getInt(counter, ResourcesLoader.getDefValue(item)) + 1);
		edit.commit();
		if (manager != null) manager.playSound(SoundManager.CASH);
		showCounters();
	}

	private void showCounters() {
		((TextView) findViewById(R.id.exp)).setText(getString(R.string.exp_title) + " "
				+ opt.getLong("EXP", 0));
		((TextView) findViewById(R.id.item_0)).setText(getString(R.string.item_0,
				opt.getInt("ITEM_0_COUNTER", ResourcesLoader.getDefValue(0)),
				ResourcesLoader.getItemPrice(0)));
		((TextView) findViewById(R.id.item_1)).setText(getString(R.string.item_1,
				opt.getInt("ITEM_1_COUNTER", ResourcesLoader.getDefValue(1)),
				ResourcesLoader.getItemPrice(1)));
	}
}
