/*
 * Checks how a finished round is scored and saved, and how saved progress opens levels and cities.
 * end() hands EndActivity a round result as intent extras, and the tests then read the preferences
 * or build the level list and world map so they pick up that state.
 */
package com.ralrilin.sc3;

import static com.ralrilin.sc3.ObscuredSharedPreferencesTest.prefs;
import static com.ralrilin.sc3.WorldTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	/**
	 * Each count goes in twice: as "n/4" text for display and as a plain int under its _INT key;
	 * TOTAL is fixed at 4/5.
	 */
	private EndActivity end(boolean win, int exp, int headshots, int perfect, int good) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndActivity.class)
				.putExtra("WIN", win).putExtra("EXP", exp).putExtra("TOTAL", "4/5")
				.putExtra("PERFECT", perfect + "/4").putExtra("GOOD", good + "/4").putExtra("HEADSHOTS", headshots + "/4")
				.putExtra("HEADSHOTS_INT", headshots).putExtra("PERFECT_INT", perfect).putExtra("GOOD_INT", good);
		return Robolectric.buildActivity(EndActivity.class, intent).setup().get();
	}

	@Test
	public void wonRoundStoresStarsOpensNextLevelAndKeepsTheBetterStars() {
		// LEVEL 1 with SUB_LEVEL 1 is the level whose stars the test expects under LEVEL_4_STARS,
		// three levels per city; EXP 100 plus the round's 650 gives the 750 checked below.
		prefs().edit().putInt("LEVEL", 1).putInt("SUB_LEVEL", 1).putLong("EXP", 100).commit();
		EndActivity end = end(true, 650, 1, 1, 2);
		assertEquals(end.getString(R.string.win), ((TextView) end.findViewById(R.id.end_title)).getText().toString());
		assertTrue(((TextView) end.findViewById(R.id.result)).getText().toString().contains("Perfect: 1/4"));
		assertEquals(750, prefs().getLong("EXP", 0));
		assertEquals(2, prefs().getInt("LEVEL_4_STARS", 0)); // headshots and perfect match the good hits
		assertEquals(5, prefs().getInt("MAX_LVL", 0));

		end(true, 50, 0, 1, 2); // a worse win: one star
		assertEquals(2, prefs().getInt("LEVEL_4_STARS", 0));
		end(true, 50, 3, 1, 0); // no merely good hit: three stars
		assertEquals(3, prefs().getInt("LEVEL_4_STARS", 0));
		assertEquals(5, prefs().getInt("MAX_LVL", 0));

		// The first EndActivity is still alive, so its next button can be clicked after the
		// replays; it leads back to the level list.
		end.findViewById(R.id.next).performClick();
		assertStarted(end, LevelSelectActivity.class);
	}

	@Test
	public void lostRoundAddsOnlyItsExp() {
		// Preferences start empty, so EXP goes from 0 to 300, and with LEVEL unset the lost round
		// is level 0, whose stars key must stay absent.
		EndActivity end = end(false, 300, 1, 0, 0);
		assertEquals(end.getString(R.string.lose), ((TextView) end.findViewById(R.id.end_title)).getText().toString());
		assertEquals(300, prefs().getLong("EXP", 0));
		assertFalse(prefs().contains("LEVEL_0_STARS"));
		assertFalse(prefs().contains("MAX_LVL"));
	}

	@Test
	public void levelSelectOpensLevelsUpToMaxAndStartsTutorialOrGame() {
		// With LEVEL 1 the test reads the buttons as levels 3, 4 and 5: level_0 shows number 4
		// with the 2 stars of LEVEL_3_STARS, level 4 equals MAX_LVL and is enabled, level 5 is
		// not.
		prefs().edit().putInt("LEVEL", 1).putInt("MAX_LVL", 4).putInt("LEVEL_3_STARS", 2).commit();
		LevelSelectActivity select = Robolectric.setupActivity(LevelSelectActivity.class);
		Button first = (Button) select.findViewById(R.id.level_0);
		assertEquals(select.getString(R.string.level_title, 4, 2), first.getText().toString());
		assertTrue(first.isEnabled());
		assertTrue(select.findViewById(R.id.level_1).isEnabled());
		assertFalse(select.findViewById(R.id.level_2).isEnabled());

		select.findViewById(R.id.level_1).performClick();
		assertEquals(1, prefs().getInt("SUB_LEVEL", -1));
		// TUTORIAL_ON is unset here and the click goes to the tutorial; once it is false the same
		// kind of click starts the game directly.
		assertStarted(select, Tutorial_Activity.class);

		prefs().edit().putBoolean("TUTORIAL_ON", false).commit();
		select = Robolectric.setupActivity(LevelSelectActivity.class);
		select.findViewById(R.id.level_0).performClick();
		assertEquals(0, prefs().getInt("SUB_LEVEL", -1));
		assertStarted(select, GameActivity.class);

		select = Robolectric.setupActivity(LevelSelectActivity.class);
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(select, WorldActivity.class);
	}

	@Test
	public void winningLevelTwoOpensSecondCityAndCompletesTheFirst() {
		// SUB_LEVEL 2 with LEVEL unset is the first city's last level, so winning it opens city_1
		// and marks city_0 complete, and picking city_1 stores LEVEL 1.
		prefs().edit().putInt("SUB_LEVEL", 2).commit();
		end(true, 250, 1, 0, 0);
		WorldActivity world = Robolectric.setupActivity(WorldActivity.class);
		assertTrue(world.findViewById(R.id.city_1).isEnabled());
		assertFalse(world.findViewById(R.id.city_2).isEnabled());
		assertSame(world.getDrawable(R.drawable.complete_city).getConstantState(),
				world.findViewById(R.id.city_0).getBackground().getConstantState());
		world.findViewById(R.id.city_1).performClick();
		assertEquals(1, prefs().getInt("LEVEL", -1));
	}
}
