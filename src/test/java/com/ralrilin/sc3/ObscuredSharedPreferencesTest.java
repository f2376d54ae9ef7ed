/*
 * Checks that the preferences wrapper gives back each stored type through a fresh instance, while
 * the backing XML file keeps key names readable but no value in plain text.
 */
package com.ralrilin.sc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObscuredSharedPreferencesTest {

	/** The app's preferences as every screen opens them. */
	static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		// All the test classes read and seed saved game state through this helper, which wraps the
		// private file opt.dat.
		return new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
	}

	@Test
	public void givesBackEachTypeAndStoresNoPlainText() throws Exception {
		SharedPreferences prefs = prefs();
		assertEquals(7, prefs.getInt("MAX_LVL", 7));
		// commit writes synchronously, so the file holds the values before they are read back and
		// before the XML is scanned.
		prefs.edit().putInt("MAX_LVL", 12345).putLong("EXP", 9876543210L)
				.putBoolean("AD_DISABLE", true).putString("SLOT_3_OPEN", "IS_OPEN_3_SLOT").commit();

		SharedPreferences again = prefs();
		assertEquals(12345, again.getInt("MAX_LVL", 0));
		assertEquals(9876543210L, again.getLong("EXP", 0));
		assertTrue(again.getBoolean("AD_DISABLE", false));
		assertEquals("IS_OPEN_3_SLOT", again.getString("SLOT_3_OPEN", ""));

		File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/opt.dat.xml");
		String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(stored.contains("MAX_LVL"));
		// Each plain form is looked for in the raw file; >true< would match a value kept as the
		// bare text true inside an element.
		for (String plain : new String[] { "12345", "9876543210", ">true<", "IS_OPEN" })
			assertFalse(plain, stored.contains(plain));
	}
}
