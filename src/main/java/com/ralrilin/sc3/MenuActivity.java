package com.ralrilin.sc3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

/**
 * Main menu: opens the world map or the gun store.
 */
public class MenuActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create view
		setContentView(R.layout.menu);
		findViewById(R.id.play).setOnClickListener(this);
		findViewById(R.id.store).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.play)
			startActivity(new Intent(this, WorldActivity.class));
		else
			startActivity(new Intent(this, GunStore_0_Activity.class));
	}
}
