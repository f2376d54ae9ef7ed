/*
 * Checks the world map and the tutorial: which cities saved progress enables, which screen a city
 * click starts, the paid or earned opening of the bonus city, the banner ad and the tutorial
 * pages. assertStarted is shared with the other test classes.
 */
package com.ralrilin.sc3;

import static com.ralrilin.sc3.ObscuredSharedPreferencesTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorldTest {

	@After
	public void nothingBought() {
		// The static purchase set survives between tests, so it is cleared after each one.
		IabHelper.testPurchases.clear();
	}

	@Test
	public void onlyFirstCityOpensAtFirstAndItsClickOpensLevelSelect() {
		// LEVEL is seeded as 5 to show that clicking city_0 overwrites it with 0; with no MAX_LVL
		// only the first city is enabled.
		prefs().edit().putInt("LEVEL", 5).commit();
		WorldActivity world = Robolectric.setupActivity(WorldActivity.class);
		assertTrue(world.findViewById(R.id.city_0).isEnabled());
		for (int id : new int[] { R.id.city_1, R.id.city_4, R.id.city_7 })
			assertFalse(world.findViewById(id).isEnabled());
		// the banner lands in its container
		assertNotNull(world.findViewById(R.id.adContainer1).findViewWithTag("AD_MOB_TAG"));

		world.findViewById(R.id.city_0).performClick();
		assertEquals(0, prefs().getInt("LEVEL", -1));
		assertStarted(world, LevelSelectActivity.class);
	}

	@Test
	public void noBannerWhenAdsAreDisabled() {
		prefs().edit().putBoolean("AD_DISABLE", true).commit();
		WorldActivity world = Robolectric.setupActivity(WorldActivity.class);
		assertEquals(0, ((ViewGroup) world.findViewById(R.id.adContainer1)).getChildCount());
	}

	@Test
	public void closedBonusCityAsksToBuyAndOnlyAPurchaseOpensIt() {
		WorldActivity world = Robolectric.setupActivity(WorldActivity.class);
		// city_8 is neither bought nor earned, so the click only asks through a dialog and starts
		// nothing.
		world.findViewById(R.id.city_8).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(world.getString(R.string.open_bonus_text),
				((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		assertNull(shadowOf(world).getNextStartedActivity());

		dialog.findViewById(R.id.Ok).performClick(); // unpaid
		assertFalse(prefs().getBoolean("BONUS_CITY_OPEN", false));
		assertEquals(0, prefs().getInt("MAX_LVL", 0));

		// Once the SKU counts as bought, confirming stores BONUS_CITY_OPEN and raises MAX_LVL to
		// 99.
		IabHelper.testPurchases.add(WorldActivity.BONUS_LEVEL);
		world.findViewById(R.id.city_8).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
		assertTrue(prefs().getBoolean("BONUS_CITY_OPEN", false));
		assertEquals(99, prefs().getInt("MAX_LVL", 0));
	}

	@Test
	public void threeStarsOnEveryLevelOpenTheBonusCity() {
		// Three stars on each of TOTAL_LEVELS levels earns city_8: the click opens it as level 8
		// at once and never sets the purchase flag.
		for (int i = 0; i < WorldActivity.TOTAL_LEVELS; i++)
			prefs().edit().putInt("LEVEL_" + i + "_STARS", 3).commit();
		WorldActivity world = Robolectric.setupActivity(WorldActivity.class);
		world.findViewById(R.id.city_8).performClick();
		assertEquals(8, prefs().getInt("LEVEL", -1));
		assertStarted(world, LevelSelectActivity.class);
		assertFalse(prefs().getBoolean("BONUS_CITY_OPEN", false));
	}

	@Test
	public void tutorialStepsThroughItsPagesThenStartsTheGame() {
		Tutorial_Activity tutorial = Robolectric.setupActivity(Tutorial_Activity.class);
		View frame = tutorial.findViewById(R.id.tutorial_frame);
		View dontShow = tutorial.findViewById(R.id.dont_show);
		// The don't-show toggle stays hidden on the first two pages and appears only on the third,
		// tutorial_2.
		assertEquals(View.INVISIBLE, dontShow.getVisibility());

		tutorial.findViewById(R.id.next).performClick();
		assertSame(tutorial.getDrawable(R.drawable.tutorial_1).getConstantState(),
				frame.getBackground().getConstantState());
		assertEquals(View.INVISIBLE, dontShow.getVisibility());
		tutorial.findViewById(R.id.next).performClick();
		assertSame(tutorial.getDrawable(R.drawable.tutorial_2).getConstantState(),
				frame.getBackground().getConstantState());
		assertEquals(View.VISIBLE, dontShow.getVisibility());

		dontShow.performClick();
		assertSame(tutorial.getDrawable(R.drawable.dont_show_off).getConstantState(),
				dontShow.getBackground().getConstantState());
		// With the toggle switched to its off picture, next on the last page starts the game and
		// TUTORIAL_ON is saved as true.
		tutorial.findViewById(R.id.next).performClick();
		assertStarted(tutorial, GameActivity.class);
		assertTrue(prefs().getBoolean("TUTORIAL_ON", false));
	}

	static void assertStarted(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts; if nothing was started, next is null and the test fails on
		// getComponent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}
}
