/*
 * Checks that SoundManager maps the given sound names to raw resources, plays the requested one
 * through its SoundPool, and yields no manager at all when sound is turned off.
 */
package com.ralrilin.sc3;

import static com.ralrilin.sc3.ObscuredSharedPreferencesTest.prefs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void namedSoundsPlayTheirRawResourceAndSoundOffGivesNoManager() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SoundManager manager = SoundManager.getManager(context, new String[] { "CLICK", "ZOMBIE_4" });
		manager.playSound(SoundManager.ZOMBIE_4);
		// The pool field is private, so it is read by reflection; the Robolectric shadow of the
		// pool records which resource ids were played.
		Field pool = SoundManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		SoundPool soundPool = (SoundPool) pool.get(manager);
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.zombie_4));
		assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.click));

		prefs().edit().putBoolean("SOUND_ON", false).commit();
		// With SOUND_ON false, getManager hands back null rather than a manager that stays silent.
		assertNull(SoundManager.getManager(context, new String[] { "CLICK" }));
	}
}
