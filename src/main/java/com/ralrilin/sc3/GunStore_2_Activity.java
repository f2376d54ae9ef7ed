/*
 * Runs the premium weapon store for slots 12–14, which are unlocked through Google Play in-app
 * billing via IabHelper. onCreate greys out slots whose marker in the shared "opt.dat" preferences
 * is missing. It then sets up billing asynchronously and queries owned products, reopening the
 * slot for each owned SKU. Tapping a locked slot launches the purchase flow for its SKU. The
 * result returns through onActivityResult to the helper and then to the purchase listener, which
 * opens and selects the slot. Open slots store their number under "GUN" and close the screen, and
 * back returns to GunStore_1_Activity.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Экран магазина оружия со слотами 12–14, открываемыми покупками через Google Play. <br>
 * Переход назад — {@link GunStore_1_Activity}.
 */
public class GunStore_2_Activity extends Activity implements View.OnClickListener
{
	/**
	 * Диапазон слотов этого экрана.
	 */
	public static final int FROM_SLOT = 12, TO_SLOT = 14;

	private BannerManager bannerManager;

	private SharedPreferences opt;
	/**
	 * Only CLICK and RELOAD are loaded, and locked slots play CLICK here instead of a lock sound.
	 */
	private SoundManager manager;

	/**
	 * Same one-shot navigation guard as the other store screens.
	 */
	boolean single;

	/*
	 * Далее переменные управления платными товарами через Google Play.
	 */
	
	/** Продукт с идентификатором "colt" оплачивается для открытия слота 12. */
	static final String COLT = "colt";
	/** Продукт с идентификатором "golden_ak_47" оплачивается для открытия слота 13.*/
	static final String GOLDEN_AK_47 = "golden_ak_47";
	/** Продукт с идентификатором "golden_desert_eagle" оплачивается для открытия слота 14.*/
	static final String GOLDEN_DESERT_EAGLE = "golden_desert_eagle";
	/** Код запроса для процесса покупки. */
	static final int REQUEST_CODE = 505;
	
	/**
	 * Built before startSetup because the setup callback hands it to queryInventoryAsync.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	/**
	 * Assigned in onCreate, so it is set before any click can pass it to launchPurchaseFlow.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	/**
	 * Used by onClick and onActivityResult; onDestroy disposes it and nulls it.
	 */
	private IabHelper mHelper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gun_store_2);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		manager = SoundManager.getManager(this, new String[] { "CLICK", "RELOAD" });

		// Mode 0 equals MODE_PRIVATE. The file "opt.dat" is the same one GunStore_1_Activity
		// opens, so slot markers and "GUN" are shared between the screens.
		opt = new ObscuredSharedPreferences(this, getSharedPreferences("opt.dat", 0));

		Resources res = getResources();
		String pack = getPackageName();
		
		Button button;
		String storageName, isOpen;
		
		// Same lock check as GunStore_1_Activity: a missing or different "SLOT_i_OPEN" value
		// selects the "slot_i_disabled" drawable.
		for (int i = FROM_SLOT; i <= TO_SLOT; i++)
		{
			button = (Button) findViewById(res.getIdentifier("slot_" + i, "id", pack));
			storageName = "SLOT_" + i + "_OPEN";
			isOpen = opt.getString(storageName, "");
			
			if (!isOpen.equals("IS_OPEN_" + i + "_SLOT"))
			{
				button.setBackgroundDrawable(res.getDrawable(res.getIdentifier("slot_" + i + "_disabled", "drawable", pack)));
			}

			button.setOnClickListener(this);
		}
		findViewById(R.id.store_back).setOnClickListener(this);
		
		/*
		 * Далее код управления платными товарами на основе Google Play.
		 */
		
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				// On failure the stored markers are left as they are, so previously opened slots
				// stay open.
				if (result.isFailure())
				{
					Log.d("BILLING", "Query Inventory failure");
				}
				else
				{
					// Each owned SKU maps to one slot: colt to 12, golden_ak_47 to 13,
					// golden_desert_eagle to 14. openSlot rewrites that slot's marker and
					// background, and this listener never locks a slot.
					boolean colt = inventory.hasPurchase(COLT);
					boolean goldenAk47 = inventory.hasPurchase(GOLDEN_AK_47);
					boolean goldenDesertEagle = inventory.hasPurchase(GOLDEN_DESERT_EAGLE);
					if (colt)
					{
						openSlot(12);
					}
					if (goldenAk47)
					{
						openSlot(13);
					}
					if (goldenDesertEagle)
					{
						openSlot(14);
					}
					if (!colt && !goldenAk47 && !goldenDesertEagle)
					{
						Log.d("BILLING", "Premium guns were not purchased");
					}
				}
			}
		};
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		// Setup runs asynchronously, and the inventory query starts only after it reports success.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
					Log.d("BILLING", "Setup failure");
				else
				{
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
		
		/*
		 * Обработчик завершения покупки; передаётся в IabHelper#launchPurchaseFlow.
		 */
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isFailure())
				{
					Log.d("BILLING", "Purchase failure");
				}
				else
				{
					// Uses the same SKU-to-slot mapping and also selects the gun. An unrecognised
					// SKU changes nothing, and the screen stays open.
					if (purchase.getSku().equals(COLT))
					{
						openSlot(12);
						setGun(12);
					}
					else if (purchase.getSku().equals(GOLDEN_AK_47))
					{
						openSlot(13);
						setGun(13);
					}
					else if (purchase.getSku().equals(GOLDEN_DESERT_EAGLE))
					{
						openSlot(14);
						setGun(14);
					}
				}
			}
		};
		
		bannerManager=new BannerManager(this);
		bannerManager.showBanner(R.id.adContainer1);
	}
	
	/*
	 * Передаёт результат покупки в IabHelper; остальные результаты обрабатывает базовый класс.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase flow's result arrives here and must reach the helper so it can call
		// mPurchaseFinishedListener. Results the helper does not claim go to the base class.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (manager != null)
		{
			manager.clear();
			manager = null;
		}
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
		if (bannerManager != null)
		{
			bannerManager.onDestroy();
			bannerManager = null;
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
		switch (v.getId())
		{
		case R.id.store_back:
			if (manager != null)
				manager.playSound(SoundManager.CLICK);

			if (!single)
			{
				store = new Intent(this, GunStore_1_Activity.class);
				startActivity(store);
				findViewById(R.id.store_back).setEnabled(false);
				single = true;
				finish();
			}
			break;
		case R.id.slot_12:
			if (opt.getString("SLOT_12_OPEN", "").equals("IS_OPEN_12_SLOT"))
			{
				if (manager != null)
					manager.playSound(SoundManager.RELOAD);
				setGun(12);
				finish();
				break;
			}
			else
			{
				if (manager != null)
					manager.playSound(SoundManager.CLICK);
				
				// REQUEST_CODE 505 tags the purchase request, and the result comes back through
				// onActivityResult.
				mHelper.launchPurchaseFlow(this, COLT, REQUEST_CODE, mPurchaseFinishedListener);
			}
			break;
		case R.id.slot_13:
			if (opt.getString("SLOT_13_OPEN", "").equals("IS_OPEN_13_SLOT"))
			{
				if (manager != null)
					manager.playSound(SoundManager.RELOAD);
				setGun(13);
				finish();
				break;
			}
			else
			{
				if (manager != null)
					manager.playSound(SoundManager.CLICK);
				
				mHelper.launchPurchaseFlow(this, GOLDEN_AK_47, REQUEST_CODE, mPurchaseFinishedListener);
			}
			break;
		case R.id.slot_14:
			if (opt.getString("SLOT_14_OPEN", "").equals("IS_OPEN_14_SLOT"))
			{
				if (manager != null)
					manager.playSound(SoundManager.RELOAD);
				setGun(14);
				finish();
				break;
			}
			else
			{
				if (manager != null)
					manager.playSound(SoundManager.CLICK);
				
				mHelper.launchPurchaseFlow(this, GOLDEN_DESERT_EAGLE, REQUEST_CODE, mPurchaseFinishedListener);
			}
			break;
		}
	}

	/**
	 * Метод записывающий номер выбранного оружия в SharedPreferences под ключом "GUN".
	 * 
	 * @param gun номер слота, выбранного в любом из магазинов.
	 * @see GunStore_1_Activity#FROM_SLOT
	 * @see GunStore_1_Activity#TO_SLOT
	 * @see #FROM_SLOT
	 * @see #TO_SLOT
	 */
	private void setGun(int gun)
	{
		SharedPreferences.Editor ed = opt.edit();
		ed.putInt("GUN", gun);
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
		// Swaps to the drawable named without "_disabled", then writes the marker that onCreate
		// and onClick test.
		findViewById(res.getIdentifier("slot_" + slot, "id", pack)).setBackgroundResource(res.getIdentifier("slot_" + slot, "drawable", pack));

		SharedPreferences.Editor ed = opt.edit();
		ed.putString("SLOT_" + slot + "_OPEN", "IS_OPEN_" + slot + "_SLOT");
		ed.commit();
	}
}
