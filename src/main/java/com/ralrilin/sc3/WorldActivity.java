/*
 * Builds the city map from progress saved in obscured preferences and lets the player pick a city
 * for level select; the bonus city is sold through in-app billing. onCreate enables cities up to
 * the one holding MAX_LVL, marks finished ones and decides whether the bonus city is open. Billing
 * setup then queries the inventory, and both that query and a finished purchase call
 * bonusLevelOpening to store the unlock. A tap stores the chosen city as LEVEL and moves to
 * LevelSelectActivity. A tap on a locked bonus city instead shows the purchase dialog, whose
 * result returns through onActivityResult.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class WorldActivity extends Activity implements OnClickListener {

	public static final int FROM_CITY = 0;
	public static final int TO_CITY = 7;
	private BannerManager bannerManager;
	/**
	 * True when the bonus city may be entered. It comes from BONUS_CITY_OPEN, from three stars on
	 * all TOTAL_LEVELS levels, or from bonusLevelOpening; onClick reads it.
	 */
	private boolean bonusCityAvailable;
	private SoundManager manager;

	// In-App Billing
	private IabHelper mHelper;
	static final String BONUS_LEVEL = "bonus_level_unlock";
	/**
	 * Request code given to launchPurchaseFlow; the purchase result comes back through
	 * onActivityResult.
	 */
	static final int REQUEST_CODE = 505;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	/**
	 * Regular levels, three per city for cities 0 to 7; each must have three stars before the
	 * bonus city opens without a purchase.
	 */
	public static final int TOTAL_LEVELS = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create view
		setContentView(R.layout.world_map);
		// sound
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// sound manager
		manager = SoundManager.getManager(this, new String[] { "CLICK" });

		Resources resources = getResources();
		String pkg = getPackageName();

		// get sharedPreferences
		SharedPreferences preferences = getSharedPreferences(
				"opt.dat", MODE_PRIVATE);
		// create new safe SharedPreferences
		SharedPreferences prefs = new ObscuredSharedPreferences(this,
				preferences);

		// define max accessible city
		int cityIndex = prefs.getInt("MAX_LVL", FROM_CITY) / 3;
		// Each city holds three levels, so cityIndex = MAX_LVL / 3; for example, MAX_LVL 7 gives
		// city 2. The last level of previousCity is previousCity * 3 + 2.
		int previousCity = -1;
		// set listeners and show accessible cities
		for (int i = FROM_CITY; i <= TO_CITY; i++) {
			Button city = (Button) findViewById(resources
					.getIdentifier("city_" + i, "id", pkg));
			city.setOnClickListener(this);
			// Cities above cityIndex are disabled. For a later reachable city, the previous city
			// is marked complete if its last level has stars; otherwise the current city is
			// disabled. So a city opens only after the one before it is finished. Example: MAX_LVL
			// 7 gives cityIndex 2 and disables cities 3 to 7; city 1 needs LEVEL_2_STARS and city
			// 2 needs LEVEL_5_STARS.
			if (i > cityIndex) {
				city.setEnabled(false);
				city.setBackgroundResource(R.drawable.city_disabled);
			} else if (i > FROM_CITY) {
				previousCity = i - 1;
				int stars = prefs.getInt("LEVEL_" + (previousCity * 3 + 2)
						+ "_STARS", 0);
				if (stars > 0) {
					city = (Button) findViewById(resources.getIdentifier(
							"city_" + previousCity, "id", pkg));
					city.setBackgroundResource(R.drawable.complete_city);
				} else {
					// city still refers to city i here, since it is reassigned only in the branch
					// above.
					city.setEnabled(false);
					city.setBackgroundResource(R.drawable.city_disabled);
				}
			}
		}
		// The loop marks a city complete only from the city after it. So once cityIndex passes 7,
		// city 7 is checked here against its last level, LEVEL_23_STARS (7 * 3 + 2).
		if (cityIndex > TO_CITY) {
			Button city = (Button) findViewById(R.id.city_7);
			int stars = prefs.getInt("LEVEL_" + (TO_CITY * 3 + 2)
					+ "_STARS", 0);
			if (stars > 0)
				city.setBackgroundResource(R.drawable.complete_city);
		}

		Button bonusCity = (Button) findViewById(R.id.city_8);
		bonusCity.setOnClickListener(this);
		// check if the player has already purchased hidden level
		bonusCityAvailable = prefs.getBoolean("BONUS_CITY_OPEN", false);
		if (!bonusCityAvailable) {
			// all regular levels with three stars also open the bonus city
			boolean allBought = true;
			for (int i = 0; i < TOTAL_LEVELS; i++) {
				int stars = prefs.getInt("LEVEL_" + i + "_STARS",
						0);
				if (stars != 3) {
					allBought = false;
					break;
				}
			}
			bonusCityAvailable = allBought;
		}
		// The same check for the bonus city: cityIndex 9 or more (MAX_LVL 27 and up) reads
		// LEVEL_26_STARS (7 * 3 + 5).
		if (cityIndex > TO_CITY + 1) {
			int stars = prefs.getInt("LEVEL_" + (TO_CITY * 3 + 5)
					+ "_STARS", 0);
			if (stars > 0)
				bonusCity.setBackgroundResource(R.drawable.com_bonus_city);
		}

		// listener for update
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				if (result.isFailure()) {
					Log.d("BILLING", "Query Inventory failure");
				} else {
					// An owned BONUS_LEVEL item unlocks the city through bonusLevelOpening.
					if (inventory.hasPurchase(BONUS_LEVEL)) {
						bonusLevelOpening();
					} else
						Log.d("BILLING", "Bonus level is not purchased");
				}
			}
		};

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// initialize in-app
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// startup
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d("BILLING", "Setup failure");
				} else {
					// The inventory query is skipped when the city is already open from
					// preferences or stars.
					if (!bonusCityAvailable) {
						// check if bonus level is available
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			}
		});

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isFailure()) {
					Log.d("BILLING", "Purchase failure");
				} else if (info.getSku().equals(BONUS_LEVEL)) {
					bonusLevelOpening();
				}
			}
		};

		bannerManager = new BannerManager(this);
		bannerManager.showBanner(R.id.adContainer1);
	}

	/**
	 * Sets bonusCityAvailable so the next tap on city 8 goes straight in, and saves
	 * BONUS_CITY_OPEN with MAX_LVL 99. The next onCreate reads 99 / 3 = 33 as cityIndex, above
	 * TO_CITY, so the cityIndex check disables no city. The map already on screen is not redrawn
	 * here.
	 */
	private void bonusLevelOpening() {
		bonusCityAvailable = true;
		Context context = getApplicationContext();
		// get sharedPreferences
		SharedPreferences preferences = context.getSharedPreferences(
				"opt.dat", MODE_PRIVATE);
		// create new safe SharedPreferences
		SharedPreferences prefs = new ObscuredSharedPreferences(context,
				preferences);
		Editor editor = prefs.edit();
		// need to open new city
		editor.putBoolean("BONUS_CITY_OPEN", true);
		// max level possible
		editor.putInt("MAX_LVL", 99);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// forward result to billing
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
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
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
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
		// play click
		if (manager != null)
			manager.playSound(SoundManager.CLICK);
		SharedPreferences preferences = getSharedPreferences(
				"opt.dat", MODE_PRIVATE);
		// create new safe SharedPreferences
		SharedPreferences prefs = new ObscuredSharedPreferences(this,
				preferences);
		Editor editor = prefs.edit();
		// start stays true except for the locked bonus city, which opens the purchase dialog and
		// keeps the map on screen.
		boolean start = true;
		// determine which city was clicked
		switch (v.getId()) {
		case R.id.city_0:
			editor.putInt("LEVEL", 0);
			break;
		case R.id.city_1:
			editor.putInt("LEVEL", 1);
			break;
		case R.id.city_4:
			editor.putInt("LEVEL", 4);
			break;
		case R.id.city_3:
			editor.putInt("LEVEL", 3);
			break;
		case R.id.city_2:
			editor.putInt("LEVEL", 2);
			break;
		case R.id.city_5:
			editor.putInt("LEVEL", 5);
			break;
		case R.id.city_6:
			editor.putInt("LEVEL", 6);
			break;
		case R.id.city_7:
			editor.putInt("LEVEL", 7);
			break;
		case R.id.city_8:
			if (bonusCityAvailable)
				editor.putInt("LEVEL", 8);
			else {
				start = false;
				// show info about purchasing hidden city
				purchaseDialog(this);
			}
			break;
		default:
			break;
		}
		// save new preferences
		editor.commit();
		// commit has already written LEVEL by the time the next activity is started.
		if (start) {
			// start activity for selected city
			Intent intent = new Intent(this, LevelSelectActivity.class);
			startActivity(intent);
			// finish activity
			finish();
		}
	}

	/**
	 * The activity is passed in for launchPurchaseFlow, because inside the click listener this
	 * refers to the listener.
	 */
	private void purchaseDialog(final Activity activity) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.purchase);
		dialog.setCancelable(true);
		// setup text
		TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
		text.setText(R.string.open_bonus_text);

		// setup button Ok
		Button buttonOk = (Button) dialog.findViewById(R.id.Ok);
		buttonOk.setText(R.string.open_bonus_ok);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes right after the flow starts; the outcome arrives in
				// mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(activity, BONUS_LEVEL, REQUEST_CODE,
						mPurchaseFinishedListener);
				dialog.cancel();
			}
		});

		// setup button Cancel
		Button buttonCancel = (Button) dialog.findViewById(R.id.Cancel);
		buttonCancel.setText(R.string.open_bonus_cancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});

		dialog.show();
	}

}
