/*
 * Lets the player pick a gun slot, buy locked slots with experience points, or move to the next
 * store page. Unlock flags, the EXP balance and the chosen gun id all live in one preferences
 * store wrapped by ObscuredSharedPreferences; onCreate reads them to grey out locked slots and
 * show the balance, and onClick and the dialogs write them back. Picking an unlocked slot saves
 * its id under "GUN" and closes the screen. A locked slot opens either a purchase dialog or, when
 * EXP is too low, a dialog leading to Armory_0_Activity.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class GunStore_0_Activity extends Activity implements View.OnClickListener{
	/**
	 * Bounds of the slot loop in onCreate; slot 0 lies outside this range, so it is never shown
	 * locked and a click on it always selects gun 0.
	 */
	public static final int FROM_SLOT = 1;
	public static final int TO_SLOT = 5;

	private SoundManager manager;
	private SharedPreferences opt;

	/**
	 * Set after the first store_next click so a repeated tap before finish takes effect does not
	 * start GunStore_1_Activity a second time.
	 */
	boolean single;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gun_store_0);
		
		Typeface monstersFont = Typeface.createFromAsset(getAssets(), "fonts/monsters.ttf");
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Released in onDestroy; every playSound call checks it for null.
		manager = SoundManager.getManager(this, new String[]{"CLICK", "CASH", "RELOAD", "LOCK"});
		opt = new ObscuredSharedPreferences(this, getSharedPreferences("opt.dat", MODE_PRIVATE));

		String isOpened;
		Resources res = getResources();
		String pack = getPackageName();
		// Button ids and drawables are found by name, so slot s needs resources named "slot_s" and
		// "slot_s_disabled".
		for(int s=FROM_SLOT; s<=TO_SLOT; s++){//slot buttons from 1 to 5
			Button slot = (Button)findViewById(res.getIdentifier("slot_"+s, "id", pack));
			//locked slots get the disabled look
			isOpened = opt.getString("SLOT_"+s+"_OPEN", "");
			// A slot counts as open only if its stored string equals the exact marker, e.g.
			// "IS_OPEN_3_SLOT" for slot 3; a missing key yields "" and the slot shows as disabled.
			if(!isOpened.equals("IS_OPEN_"+s+"_SLOT"))
				slot.setBackgroundDrawable(res.getDrawable(res.getIdentifier("slot_"+s+"_disabled", "drawable", pack)));
			slot.setOnClickListener(this);
		}
		TextView exp = (TextView)findViewById(R.id.exp);
		// EXP defaults to 0 when it has never been saved.
		exp.setText(getString(R.string.exp_title)+" "+opt.getLong("EXP", 0));
		exp.setTypeface(monstersFont);		
		
		View store_next = findViewById(R.id.store_next);
		store_next.setOnClickListener(this);
		
		View store_back = findViewById(R.id.store_back);
		store_back.setOnClickListener(this);
		
		View startSlot = findViewById(R.id.slot_0);
		startSlot.setOnClickListener(this);
		
		//hacks and cheats
		findViewById(R.id.hack).setOnClickListener(this);
		
		new BannerManager(this).showIntImmediately();
	}

	@Override
	protected void onDestroy(){
		if(manager != null){
			manager.clear();
			manager = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.slot_0:
				if(manager != null) manager.playSound(SoundManager.RELOAD);
				setGun(0);
				finish();
			break;
			// Cases 1 to 5 share one pattern: an open slot is selected and the screen closes; a
			// locked one looks up its price and offers a purchase only when EXP covers it. With a
			// price of 3000, an EXP of 3000 opens the purchase dialog, while 2999 opens the
			// bonus-store dialog.
			case R.id.slot_1:
				String opt_1 = opt.getString("SLOT_1_OPEN", "");
				if(opt_1.equals("IS_OPEN_1_SLOT")){
					if(manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(1);
					finish();
				} else {
					if(manager != null) manager.playSound(SoundManager.LOCK);
					int price_1 = ResourcesLoader.getSlotPrice(1);
					if(price_1 > opt.getLong("EXP", 0)){
						goToBonusStoreDialog();
					} else {
						purchaseDialog(1, price_1);
					}
				}
			break;
			case R.id.slot_2:
				String opt_2 = opt.getString("SLOT_2_OPEN", "");
				if(opt_2.equals("IS_OPEN_2_SLOT")){
					if(manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(2);
					finish();
				} else {
					if(manager != null) manager.playSound(SoundManager.LOCK);
					int price_2 = ResourcesLoader.getSlotPrice(2);
					if(price_2 > opt.getLong("EXP", 0)){
						goToBonusStoreDialog();
					} else {
						purchaseDialog(2, price_2);
					}
				}
			break;
			case R.id.slot_3:
				String opt_3 = opt.getString("SLOT_3_OPEN", "");
				if(opt_3.equals("IS_OPEN_3_SLOT")){
					if(manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(3);
					finish();
				} else {
					if(manager != null) manager.playSound(SoundManager.LOCK);
					int price_3 = ResourcesLoader.getSlotPrice(3);
					if(price_3 >  opt.getLong("EXP", 0)){
						goToBonusStoreDialog();
					} else {
						purchaseDialog(3, price_3);
					}
				}
			break;
			case R.id.slot_4:
				String opt_4 = opt.getString("SLOT_4_OPEN", "");
				if(opt_4.equals("IS_OPEN_4_SLOT")){
					if(manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(4);
					finish();
				} else {
					if(manager != null) manager.playSound(SoundManager.LOCK);
					int price_4 = ResourcesLoader.getSlotPrice(4);
					if(price_4 > opt.getLong("EXP", 0)){
						goToBonusStoreDialog();
					} else {
						purchaseDialog(4, price_4);
					}
				}
			break;
			case R.id.slot_5:
				String opt_5 = opt.getString("SLOT_5_OPEN", "");
				if(opt_5.equals("IS_OPEN_5_SLOT")){
					if(manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(5);
					finish();
				} else {
					if(manager != null) manager.playSound(SoundManager.LOCK);
					int price_5 = ResourcesLoader.getSlotPrice(5);
					if(price_5 > opt.getLong("EXP", 0)){
						goToBonusStoreDialog();
					} else {
						purchaseDialog(5, price_5);
					}
				}
			break;
			case R.id.store_next:
				if(manager != null) manager.playSound(SoundManager.CLICK);
				// The single flag is never reset, because finish closes this activity right after.
				if(single == false){
					Intent gunStore_1 = new Intent(this, GunStore_1_Activity.class);
					startActivity(gunStore_1);
					findViewById(R.id.store_next).setEnabled(false);
					single = true;
					finish();
				}
			break;
			case R.id.store_back:
				if(manager != null) manager.playSound(SoundManager.CLICK);
				finish();
			break;
			
			// Adds 5000 EXP through changeExp, which also refreshes the label and saves the new
			// balance.
			case R.id.hack:
				if(manager != null) manager.playSound(SoundManager.CASH);
				changeExp(5000);
			break;
		}
	}
	
	/**
	 * Ok starts Armory_0_Activity and closes this screen; Cancel, or a back press since the dialog
	 * is cancelable, only dismisses it.
	 */
	private void goToBonusStoreDialog(){
		final Dialog dialog = new Dialog(GunStore_0_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.go_to_bonus_store);
		dialog.setCancelable(true);
		
		Button buy = (Button)dialog.findViewById(R.id.Ok);
		buy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent bonusStore = new Intent(getApplicationContext(), Armory_0_Activity.class);								
				startActivity(bonusStore);
				dialog.cancel();
				finish();
			}
		});
		
		Button cancel = (Button)dialog.findViewById(R.id.Cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * On Ok the slot is unlocked, its price is taken from EXP and the gun is selected, but this
	 * activity stays open, unlike a direct pick of an open slot.
	 */
	private void purchaseDialog(final int slot, final int sum){
		final Dialog dialog = new Dialog(GunStore_0_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.purchase);
		dialog.setCancelable(true);
					
		Button buy = (Button)dialog.findViewById(R.id.Ok);
		buy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openSlot(slot);
				// The price is negated, so changeExp subtracts it from the balance read fresh from
				// preferences.
				changeExp(-sum);
				setGun(slot);
				if(manager != null) manager.playSound(SoundManager.CASH);
				dialog.cancel();
			}
		});
		
		Button cancel = (Button)dialog.findViewById(R.id.Cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * commit writes synchronously, so the choice is stored before any finish call that follows.
	 */
	private void setGun(int curGunId){
		SharedPreferences.Editor edit_gun = opt.edit();
		edit_gun.putInt("GUN", curGunId);
		edit_gun.commit();
	}
	
	/**
	 * Switches the button to its enabled drawable and stores the same marker string that onCreate
	 * and onClick compare against, so the slot stays open on later visits.
	 */
	private void openSlot(int slotId){
		Resources res = getResources();
		String pack = getPackageName();
		View slot_i = findViewById(res.getIdentifier("slot_"+slotId, "id", pack));
		slot_i.setBackgroundResource(res.getIdentifier("slot_"+slotId, "drawable", pack));
		//Edit SharedPreferences buy slot_
		SharedPreferences.Editor edit_slot = opt.edit();
		edit_slot.putString("SLOT_"+slotId+"_OPEN", "IS_OPEN_"+slotId+"_SLOT");
		edit_slot.commit();
	}
	
	/**
	 * Adds a signed amount to the stored balance; for example, an EXP of 1200 and a sum of -1000
	 * shows and saves 200.
	 */
	private void changeExp(int sum){
		//read current EXP
		long exp = opt.getLong("EXP", 0);
	
		exp+=sum;
		TextView exp_tv = (TextView)findViewById(R.id.exp);
		exp_tv.setText(getString(R.string.exp_title)+" "+exp);
		
		//edit SharedPreferences a/o EXP
		SharedPreferences.Editor edit = opt.edit();
		edit.putLong("EXP", exp);
		edit.commit();
				
	}
}
