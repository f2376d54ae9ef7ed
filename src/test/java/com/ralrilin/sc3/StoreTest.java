/*
 * Exercises the three gun-store pages and the armory: buying locked slots with EXP, picking open
 * ones, moving between pages, the interstitial on the first page and a premium gun that opens only
 * once billing reports it paid. Billing answers from IabHelper.testPurchases, so a test marks a
 * SKU as bought by adding it there.
 */
package com.ralrilin.sc3;

import static com.ralrilin.sc3.ObscuredSharedPreferencesTest.prefs;
import static com.ralrilin.sc3.WorldTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@After
	public void nothingBought() {
		// testPurchases is static and outlives a single test, so it is emptied after each one to
		// keep a purchase from opening items in the next.
		IabHelper.testPurchases.clear();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void lockedSlotIsBoughtWithEnoughExp() {
		// 5000 EXP is exactly slot 2's price here: confirming the dialog leaves EXP 0, marks the
		// slot open, selects gun 2 and swaps the slot off its disabled picture.
		prefs().edit().putLong("EXP", 5000).commit();
		GunStore_0_Activity store = Robolectric.setupActivity(GunStore_0_Activity.class);
		assertSame(store.getDrawable(R.drawable.slot_2_disabled).getConstantState(),
				store.findViewById(R.id.slot_2).getBackground().getConstantState());
		store.findViewById(R.id.slot_2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
		assertEquals("IS_OPEN_2_SLOT", prefs().getString("SLOT_2_OPEN", ""));
		assertEquals(0, prefs().getLong("EXP", 0));
		assertEquals(2, prefs().getInt("GUN", 0));
		assertEquals("EXP: 0", text(store, R.id.exp));
		assertNotSame(store.getDrawable(R.drawable.slot_2_disabled).getConstantState(),
				store.findViewById(R.id.slot_2).getBackground().getConstantState());
	}

	@Test
	public void tooLittleExpLeadsToTheArmory() {
		// EXP is 0 in fresh preferences, so confirming slot 6 sends the player to the armory,
		// closes the store and leaves the slot closed.
		GunStore_1_Activity store = Robolectric.setupActivity(GunStore_1_Activity.class);
		store.findViewById(R.id.slot_6).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
		assertStarted(store, Armory_0_Activity.class);
		assertTrue(store.isFinishing());
		assertEquals("", prefs().getString("SLOT_6_OPEN", ""));
	}

	@Test
	public void openSlotIsPickedAtOnceAndHackAddsExp() {
		prefs().edit().putString("SLOT_3_OPEN", "IS_OPEN_3_SLOT").commit();
		GunStore_0_Activity store = Robolectric.setupActivity(GunStore_0_Activity.class);
		// Hack adds 5000 to the empty EXP; a slot already open is chosen on click with no dialog,
		// and the store then finishes.
		store.findViewById(R.id.hack).performClick();
		assertEquals(5000, prefs().getLong("EXP", 0));
		assertEquals("EXP: 5000", text(store, R.id.exp));
		store.findViewById(R.id.slot_3).performClick();
		assertEquals(3, prefs().getInt("GUN", 0));
		assertTrue(store.isFinishing());
	}

	@Test
	public void interstitialShowsOnTheFirstStoreUnlessAdsAreDisabled() {
		Robolectric.setupActivity(GunStore_0_Activity.class);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		prefs().edit().putBoolean("AD_DISABLE", true).commit();
		Robolectric.setupActivity(GunStore_0_Activity.class);
		// With AD_DISABLE set no new dialog is shown, so the latest dialog is still the dismissed
		// interstitial.
		assertSame(ad, ShadowDialog.getLatestDialog());
	}

	@Test
	public void nextAndBackMoveBetweenTheThreePages() {
		Activity store0 = Robolectric.setupActivity(GunStore_0_Activity.class);
		store0.findViewById(R.id.store_next).performClick();
		assertStarted(store0, GunStore_1_Activity.class);
		Activity store1 = Robolectric.setupActivity(GunStore_1_Activity.class);
		store1.findViewById(R.id.store_next).performClick();
		assertStarted(store1, GunStore_2_Activity.class);
		// A fresh page is built for each press; back on the first page has no earlier page and
		// just finishes it.
		store1 = Robolectric.setupActivity(GunStore_1_Activity.class);
		store1.findViewById(R.id.store_back).performClick();
		assertStarted(store1, GunStore_0_Activity.class);
		Activity store2 = Robolectric.setupActivity(GunStore_2_Activity.class);
		store2.findViewById(R.id.store_back).performClick();
		assertStarted(store2, GunStore_1_Activity.class);
		store0 = Robolectric.setupActivity(GunStore_0_Activity.class);
		store0.findViewById(R.id.store_back).performClick();
		assertTrue(store0.isFinishing());
	}

	@Test
	public void premiumGunOpensOnlyWhenPaid() {
		GunStore_2_Activity store = Robolectric.setupActivity(GunStore_2_Activity.class);
		// Without the SKU in testPurchases the purchase flow reports failure with no Purchase, so
		// nothing opens and GUN stays 0.
		store.findViewById(R.id.slot_12).performClick(); // unpaid
		assertEquals("", prefs().getString("SLOT_12_OPEN", ""));
		assertEquals(0, prefs().getInt("GUN", 0));

		IabHelper.testPurchases.add(GunStore_2_Activity.COLT);
		store.findViewById(R.id.slot_12).performClick();
		assertEquals("IS_OPEN_12_SLOT", prefs().getString("SLOT_12_OPEN", ""));
		assertEquals(12, prefs().getInt("GUN", 0));
	}

	@Test
	public void armoryBuysItemsForExpAndRefusesWithoutIt() {
		prefs().edit().putLong("EXP", 2500).commit();
		Armory_0_Activity armory = Robolectric.setupActivity(Armory_0_Activity.class);
		// The label shows count 1 and price 2000 before buying; 2500 EXP covers one item_0,
		// leaving 500, which is short for a second, so only a toast follows and nothing changes.
		assertEquals(armory.getString(R.string.item_0, 1, 2000), text(armory, R.id.item_0));
		armory.findViewById(R.id.buy_0).performClick();
		assertEquals(500, prefs().getLong("EXP", 0));
		assertEquals(2, prefs().getInt("ITEM_0_COUNTER", 0));
		assertEquals(armory.getString(R.string.item_0, 2, 2000), text(armory, R.id.item_0));

		armory.findViewById(R.id.buy_0).performClick();
		assertEquals(armory.getString(R.string.not_enough_exp), ShadowToast.getTextOfLatestToast());
		assertEquals(500, prefs().getLong("EXP", 0));
		assertEquals(2, prefs().getInt("ITEM_0_COUNTER", 0));

		// Item 1 takes the remaining 500 here, bringing EXP to 0 and ITEM_1_COUNTER to 3.
		armory.findViewById(R.id.buy_1).performClick();
		assertEquals(0, prefs().getLong("EXP", 0));
		assertEquals(3, prefs().getInt("ITEM_1_COUNTER", 0));
		assertEquals("EXP: 0", text(armory, R.id.exp));

		armory.findViewById(R.id.store_back).performClick();
		assertTrue(armory.isFinishing());
	}
}
