/*
 * Loads a chosen set of sound effects into a SoundPool and plays them by the int constants
 * declared below. The constructor takes constant names such as "CLICK" and reads each constant's
 * value by reflection. It then loads the raw resource with the same name in lower case. getManager
 * is the entry point: it returns null when sound is off or setup throws, so callers check for null
 * before playSound. After clear releases the pool, playSound must not be called.
 */
package com.ralrilin.sc3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SoundManager {

	// sounds
	public static final int CLICK = 0;
	public static final int RELOAD = 1;
	public static final int SHOT_0 = 2;
	public static final int BEAT = 3;
	public static final int HIT = 4;
	public static final int CASH = 5;
	public static final int LOCK = 6;
	public static final int SHOT_2 = 7;
	public static final int SHOT_4 = 8;
	public static final int ZOMBIE_1 = 9;
	public static final int ZOMBIE_2 = 10;
	public static final int ZOMBIE_3 = 11;
	public static final int ZOMBIE_4 = 12;

	private SoundPool pool;
	/**
	 * Maps a sound constant such as CLICK (0) to the sample id returned by pool.load; playSound
	 * looks the id up here.
	 */
	private HashMap<Integer, Integer> map;

	public SoundManager(Context context, String[] loadList) {

		// storage for sounds
		map = new HashMap<Integer, Integer>();

		// sound pool
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		// get constants from the class using reflection
		int soundIndex = 0;
		Resources resources = context.getResources();
		String pkg = context.getPackageName();
		for (int i = 0; i < loadList.length; i++) {
			try {
				// If the name matches no field, the exception is only printed and soundIndex keeps
				// the previous entry's value (0 for the first entry), so that sample is stored
				// under that key.
				Field field = getClass().getDeclaredField(loadList[i]);
				soundIndex = (Integer) field.get(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			// add all sounds to the pool
			map.put(soundIndex, pool.load(context, resources.getIdentifier(
					loadList[i].toLowerCase(), "raw", pkg), 1));
		}
	}
	
	public static SoundManager getManager(Context context, String[] loadList) {
		// get sound preferences
		SharedPreferences prefs = new ObscuredSharedPreferences(context,
				context.getSharedPreferences("opt.dat",
						Context.MODE_PRIVATE));
		boolean soundOn = prefs.getBoolean("SOUND_ON", true);
		SoundManager manager = null;
		if (soundOn) {
			try {
				manager = new SoundManager(context, loadList);
			} catch (Exception e) {
				// sound is not available on current device
			}
		}
		return manager;
	}

	public void clear() {
		if (pool != null) {
			pool.release();
			pool = null;
			map = null;
		}
	}

	public void playSound(int index) {
		// index must be one of the constants named in the load list, because the looked-up sample
		// id is unboxed to an int.
		pool.play(map.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
	}

}
