/*
 * Runs the weapon store screen for slots 6–11, which are bought with bonus points. onCreate reads
 * each slot's unlock marker and the "EXP" balance from the preferences wrapper, then greys out
 * locked buttons. A tap on an open slot stores its number under "GUN" and closes the screen. A tap
 * on a locked slot compares the slot price with the balance and shows either a dialog leading to
 * Armory_0_Activity or a purchase dialog that calls openSlot, changeExp and setGun. The back and
 * next buttons swap to the neighbouring store screens, and the single flag lets only one of them
 * fire.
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

/**
 * Экран магазина оружия со слотами 6–11, оплачиваемыми очками бонуса. <br>
 * Переходы: назад — {@link GunStore_0_Activity}, вперёд — {@link GunStore_2_Activity}.
 */
public class GunStore_1_Activity extends Activity implements View.OnClickListener
{
	/**
	 * Диапазон слотов этого экрана.
	 */
	public static final int FROM_SLOT = 6, TO_SLOT = 11;
	
	/**
	 * Created at the end of onCreate; onPause and onResume forward to it, and onDestroy releases
	 * it and nulls it.
	 */
	private BannerManager bannerManager;

	/**
	 * Holds all store state shared by onCreate, onClick and the helpers: the "SLOT_n_OPEN"
	 * markers, the "EXP" balance and the selected "GUN".
	 */
	private SharedPreferences opt;
	/**
	 * Each playSound call checks for null because onDestroy clears and nulls this field.
	 */
	private SoundManager manager;
	
	/**
	 * Set once a navigation button has started the other store, so a second tap before finish
	 * takes effect cannot start another activity.
	 */
	boolean single;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gun_store_1);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/monsters.ttf");
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The names loaded here cover every sound this screen plays: CLICK for navigation, LOCK
		// for locked slots, RELOAD for selection and CASH for purchase.
		manager = SoundManager.getManager(this, new String[]{"CLICK", "CASH", "RELOAD", "LOCK"});
		
		opt = new ObscuredSharedPreferences(this, getSharedPreferences("opt.dat", MODE_PRIVATE));

		Resources res = getResources();
		String pack = getPackageName();
		
		Button button;
		String storageName, isOpen;

		// For slot 8, the button id and drawable are looked up by the names "slot_8" and
		// "slot_8_disabled". The slot counts as open only if "SLOT_8_OPEN" holds exactly
		// "IS_OPEN_8_SLOT". A missing key gives "" and so the disabled drawable. Open slots keep
		// the layout's background, and every button gets the listener whether it is locked or not.
		for (int i = FROM_SLOT; i <= TO_SLOT; i++)
		{
			button = (Button) findViewById(res.getIdentifier( "slot_" + i, "id", pack));
			storageName = "SLOT_" + i + "_OPEN";
			isOpen = opt.getString(storageName, "");
			
			if (!isOpen.equals( "IS_OPEN_" + i + "_SLOT" ))
			{
				button.setBackgroundDrawable(res.getDrawable(res.getIdentifier("slot_" + i + "_disabled", "drawable", pack)));
			}

			button.setOnClickListener(this);
		}
		
		TextView expTitle = (TextView) findViewById(R.id.exp);
		// A balance that was never stored shows as 0.
		expTitle.setText(getString(R.string.exp_title) + " " + opt.getLong("EXP", 0));
		expTitle.setTypeface(font);
		
		findViewById(R.id.store_back).setOnClickListener(this);
		findViewById(R.id.store_next).setOnClickListener(this);
		
		bannerManager=new BannerManager(this);
		bannerManager.showBanner(R.id.adContainer1);
	}
	
	@Override
	protected void onDestroy()
	{
		if (manager != null)
		{
			manager.clear();
			manager = null;
		}
		if(bannerManager!=null)
		{
			bannerManager.onDestroy();
			bannerManager=null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		bannerManager.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		bannerManager.onResume();
		super.onResume();
	}


	public void onClick(View v)
	{
		Intent store;
		int price;
		switch (v.getId())
		{
			case R.id.store_back:
				if (manager != null) manager.playSound(SoundManager.CLICK);
				
			    if (!single)
			    {
				    store = new Intent(this, GunStore_0_Activity.class);
					startActivity(store);
					// Disabling the button and setting single together stop a repeat launch while
					// finish is pending.
					findViewById(R.id.store_back).setEnabled(false);
					single = true;
				    finish();
			    }
			break;
			
			case R.id.store_next:
				if (manager != null) manager.playSound(SoundManager.CLICK);
				
				if (!single)
				{
					store = new Intent(this, GunStore_2_Activity.class);
					startActivity(store);
					findViewById(R.id.store_next).setEnabled(false);
					single = true;
					finish();
				}
			break;
			
			case R.id.slot_6:
				// Each slot case follows the same pattern and differs only in its number: an open
				// slot is selected and the screen closes, while a locked one plays LOCK and goes
				// to the price check.
				if (opt.getString("SLOT_6_OPEN", "").equals("IS_OPEN_6_SLOT"))
				{
					if (manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(6);
					finish();
				}
				else
				{
					if (manager != null) manager.playSound(SoundManager.LOCK);
						
					price = ResourcesLoader.getSlotPrice(6);

					// Only a price strictly above the balance sends the user to the bonus store.
					// For example, price 300 with EXP 300 opens the purchase dialog and leaves a
					// balance of 0 after buying.
					if (price > opt.getLong("EXP", 0))
					{
						goToBonusStoreDialog();
					}
					else
					{
						purchaseDialog(6, price);
					}
				}
			break;
			
			case R.id.slot_7:
				if (opt.getString("SLOT_7_OPEN", "").equals("IS_OPEN_7_SLOT"))
				{
					if (manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(7);
					finish();
				}
				else
				{
					if (manager != null) manager.playSound(SoundManager.LOCK);
	
					price = ResourcesLoader.getSlotPrice(7);

					if (price > opt.getLong("EXP", 0))
					{
						goToBonusStoreDialog();
					}
					else
					{
						purchaseDialog(7, price);
					}
				}
			break;
			
			case R.id.slot_8:
				if (opt.getString("SLOT_8_OPEN", "").equals("IS_OPEN_8_SLOT"))
				{
					if (manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(8);
					finish();
				}
				else
				{
					if (manager != null) manager.playSound(SoundManager.LOCK);

					price = ResourcesLoader.getSlotPrice(8);

					if (price > opt.getLong("EXP", 0))
					{
						goToBonusStoreDialog();
					}
					else
					{
						purchaseDialog(8, price);
					}
				}
			break;
			
			case R.id.slot_9:
				if (opt.getString("SLOT_9_OPEN", "").equals("IS_OPEN_9_SLOT"))
				{
					if (manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(9);
					finish();
				}
				else
				{
					if (manager != null) manager.playSound(SoundManager.LOCK);
	
					price = ResourcesLoader.getSlotPrice(9);

					if (price > opt.getLong("EXP", 0))
					{
						goToBonusStoreDialog();
					}
					else
					{
						purchaseDialog(9, price);
					}
				}
			break;
			
			case R.id.slot_10:
				if (opt.getString("SLOT_10_OPEN", "").equals("IS_OPEN_10_SLOT"))
				{
					if (manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(10);
					finish();
				}
				else
				{
					if (manager != null) manager.playSound(SoundManager.LOCK);
	
					price = ResourcesLoader.getSlotPrice(10);

					if (price > opt.getLong("EXP", 0))
					{
						goToBonusStoreDialog();
					}
					else
					{
						purchaseDialog(10, price);
					}
				}
			break;
			
			case R.id.slot_11:
				if (opt.getString("SLOT_11_OPEN", "").equals("IS_OPEN_11_SLOT"))
				{
					if (manager != null) manager.playSound(SoundManager.RELOAD);
					setGun(11);
					finish();
				}
				else
				{
					if (manager != null) manager.playSound(SoundManager.LOCK);
	
					price = ResourcesLoader.getSlotPrice(11);

					if (price > opt.getLong("EXP", 0))
					{
						goToBonusStoreDialog();
					}
					else
					{
						purchaseDialog(11, price);
					}
				}
			break;
		}
	}
	/**
	 * Диалог с предложением перейти в {@link Armory_0_Activity}, когда очков бонуса не хватает.
	 * 
	 */
	private void goToBonusStoreDialog()
	{
		// The dialog is cancelable, so back or a tap outside dismisses it without any change.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.go_to_bonus_store);
		dialog.setCancelable(true);
		
		Button buttonOk = (Button) dialog.findViewById(R.id.Ok);
		buttonOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the bonus store and finishes this screen as well, so the store is not left
				// underneath it.
				Intent armory = new Intent(getApplicationContext(), Armory_0_Activity.class);
				startActivity(armory);
				dialog.cancel();
				finish();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.Cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		dialog.show();
	}
	/**
	 * Метод предлагающий совершить покупку оружия.
	 * 
	 * @param slot кнопка соответствующая типу оружия.
	 * @param sum стоимость оружия в очках бонуса.
	 */
	private void purchaseDialog(final int slot, final int sum)
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.purchase);
		dialog.setCancelable(true);
		
		Button buttonOk = (Button) dialog.findViewById(R.id.Ok);
		buttonOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Marks the slot open and swaps its background, deducts the price, then selects
				// the gun. Each step commits on its own, and the screen stays open with the slot
				// now selectable.
				openSlot(slot);
				// The price is passed negated, so changeExp subtracts it from the stored balance.
				changeExp(-sum);
				setGun(slot);

				if (manager != null) manager.playSound(SoundManager.CASH);
				
				dialog.cancel();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.Cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		dialog.show();
	}
	/**
	 * Метод записывающий номер выбранного оружия в SharedPreferences под ключом "GUN".
	 * 
	 * @param gun номер слота, выбранного в любом из магазинов.
	 * @see #FROM_SLOT
	 * @see #TO_SLOT
	 * @see GunStore_2_Activity#FROM_SLOT
	 * @see GunStore_2_Activity#TO_SLOT
	 */
	private void setGun(int gun)
	{
		SharedPreferences.Editor ed = opt.edit();
		ed.putInt("GUN", gun);
		// commit writes synchronously, so the value is stored before this method returns.
		ed.commit();
	}
	/**
	 * Метод меняющий фон кнопки на открытый и записывающий в SharedPreferences признак открытого слота.
	 * 
	 * @param slot кнопка соответствующая типу оружия.
	 */
	private void openSlot(int slot)
	{
		Resources res = getResources();
		String pack = getPackageName();
		// Switches the button to the drawable named without the "_disabled" suffix, so the unlock
		// shows at once.
		findViewById(res.getIdentifier("slot_" + slot, "id", pack)).setBackgroundResource(res.getIdentifier("slot_" + slot, "drawable", pack));

		SharedPreferences.Editor ed = opt.edit();
		// Writes the exact marker string that onCreate and onClick compare against.
		ed.putString("SLOT_" + slot + "_OPEN", "IS_OPEN_" + slot + "_SLOT");
		ed.commit();
	}
	/**
	 * Метод изменяющий состояние {@link TextView}, а также записывающий в SharedPreferences новое значение количества очков бонуса.
	 * 
	 * @param sum прибавка или убывание очков бонуса.
	 */
	private void changeExp(int sum)
	{
		// Read-modify-write on the balance: for example, EXP 500 with sum -300 gives 200, which is
		// shown in the label and then stored.
		long exp = opt.getLong("EXP", 0);
		exp += sum;
		
		TextView expTitle = (TextView) findViewById(R.id.exp);
		expTitle.setText(getString(R.string.exp_title) + " " + exp);

		SharedPreferences.Editor ed = opt.edit();
		ed.putLong("EXP", exp);
		ed.commit();
	}
}
