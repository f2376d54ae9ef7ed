package com.ralrilin.sc3;

import java.util.Random;

/**
 * Background moans: called every frame, plays one of ZOMBIE_1..ZOMBIE_4 now and then.
 */
public class BackSound {
	public static final long MIN_PAUSE = 3000;
	public static final int RANDOM_PAUSE = 5000;

	private final Random random = new Random();
	private SoundManager manager;
	private long next;

	public BackSound(SoundManager manager) {
		this.manager = manager;
		next = System.currentTimeMillis() + MIN_PAUSE;
	}

	public void play() {
		long time = System.currentTimeMillis();
		if (manager == null || time < next)
			return;
		next = time + MIN_PAUSE + random.nextInt(RANDOM_PAUSE);
		manager.playSound(SoundManager.ZOMBIE_1 + random.nextInt(4));
	}

	public void clear() {
		if (manager != null) {
			manager.clear();
			manager = null;
		}
	}
}
