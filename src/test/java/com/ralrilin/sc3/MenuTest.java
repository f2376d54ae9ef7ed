/*
 * Drives the splash and menu screens under Robolectric and checks which screen each one starts,
 * read from the activity shadow's queue of started intents.
 */
package com.ralrilin.sc3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void splashOpensMenuAfterTimeout() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.windowFocusChanged(true);
		assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
		// Real time must pass TIMEOUT, with 500 ms slack, and idling the main looper then runs
		// whatever was posted to it, so the menu start can land.
		Thread.sleep(SplashActivity.TIMEOUT + 500);
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, splash.get().isFinishing());
	}

	@Test
	public void menuButtonsOpenWorldMapAndGunStore() {
		Activity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.play).performClick();
		assertEquals(WorldActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes the intent it returns, so once the play start has been
		// read, the store start is next in the queue.
		menu.findViewById(R.id.store).performClick();
		assertEquals(GunStore_0_Activity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
