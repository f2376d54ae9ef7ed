package com.ralrilin.sc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * A round on level 0 (level_0_0.xml) on an 800x480 surface: the big rear zombie stands at
 * (240,168) 100x156 with its legs behind the wall (x under 400, y from 288), the small front one
 * at (496,216) 64x99, the small rear one at (80,96) 64x99. Zombie masks: head in the top sixth,
 * chest blue.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private GameActivity activity;
	private GameView view;
	private GameState state;
	private SurfaceHolder holder;

	@Before
	public void startRound() throws Exception {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = (GameView) activity.findViewById(R.id.gameFrame);
		state = view.state;
		// the test plays the surface: frames go onto a bitmap
		final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		view.surfaceCreated(holder);
		await(() -> state.loaded);
	}

	@After
	public void stopSurface() {
		view.surfaceDestroyed(holder);
	}

	@Test
	public void roundScoresHitsKillsAndEndsWithResult() throws Exception {
		assertEquals(activity.getString(R.string.tip_0),
				((TextView) activity.findViewById(R.id.tip)).getText().toString());
		assertEquals(3, state.targetsActive);
		assertEquals(25, state.gun.bullets);

		// the first tap only begins
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		assertTrue(state.gameBegin);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tip).getVisibility());
		assertEquals(25, state.gun.bullets);

		// headshot on the front zombie kills it on its first hit
		shoot(528, 224, 0);
		assertEquals(24, state.gun.bullets);
		assertEquals(1, state.hHits);
		assertEquals(250, state.exp);
		assertEquals(2, state.targetsActive);

		// the wall's black mask pixel blocks a shot at the rear zombie's legs
		shoot(288, 310, 0);
		assertEquals(1, state.hits);
		assertEquals(60, state.zombies.get(0).health);

		shoot(288, 224, 0); // chest: perfect, double damage
		assertEquals(1, state.pHits);
		assertEquals(20, state.zombies.get(0).health);

		Thread.sleep(Zombie.HIT_TIMEOUT); // it must stand again to be hit
		shoot(288, 262, 0); // body: good, second hit kills
		assertEquals(1, state.gHits);
		assertEquals(400, state.exp);

		// wind from the left carries the shot (480-104)*0.08 = 30 px onto the last head
		shoot(82, 104, 1);
		assertEquals(0, state.targetsActive);
		assertEquals(650, state.exp);
		assertEquals(5, state.shoots);

		Intent end = awaitEnd();
		assertEquals(EndActivity.class.getName(), end.getComponent().getClassName());
		assertTrue(end.getBooleanExtra("WIN", false));
		assertEquals(650, end.getIntExtra("EXP", 0));
		assertEquals("4/5", end.getStringExtra("TOTAL"));
		assertEquals("1/4", end.getStringExtra("PERFECT"));
		assertEquals("1/4", end.getStringExtra("GOOD"));
		assertEquals("2/4", end.getStringExtra("HEADSHOTS"));
		assertEquals(2, end.getIntExtra("HEADSHOTS_INT", 0));
		assertEquals(1, end.getIntExtra("PERFECT_INT", 0));
		assertEquals(1, end.getIntExtra("GOOD_INT", 0));
	}

	@Test
	public void dragBonusItemsBackKeyAndLastBullet() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		// the 380 px scope starts centred at (210,50) and follows a drag
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		touch(MotionEvent.ACTION_UP, 300, 200);
		assertEquals(110, state.gun.left);
		assertEquals(10, state.gun.top);
		// fingers 0, 1 (on the scope) and 2 go down, 0 and then 2 lift: finger 1, now alone at
		// index 0, still drags and lets go
		touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 700, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] { 0, 1 }, 700, 100, 300, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] { 0, 1, 2 }, 700, 100, 300, 200, 700, 150);
		touch(MotionEvent.ACTION_POINTER_UP, new int[] { 0, 1, 2 }, 700, 100, 300, 200, 700, 150);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] { 1, 2 }, 300, 200, 700, 150);
		touch(MotionEvent.ACTION_MOVE, new int[] { 1 }, 260, 200);
		touch(MotionEvent.ACTION_UP, new int[] { 1 }, 260, 200);
		assertEquals(70, state.gun.left);
		// bonus 1 (x 106..178, y 408..480): slower heart until the next shot
		touch(MotionEvent.ACTION_DOWN, 142, 444);
		assertTrue(state.gun.bRate.disabled);
		assertEquals(1, prefs().getInt("ITEM_1_COUNTER", -1));
		assertEquals(activity.getString(R.string.bonus_1_title), ShadowToast.getTextOfLatestToast());
		// bonus 0 (x 190..262): two bullets; its only charge is gone
		touch(MotionEvent.ACTION_DOWN, 226, 444);
		assertEquals(27, state.gun.bullets);
		assertEquals(0, prefs().getInt("ITEM_0_COUNTER", -1));
		assertEquals(activity.getString(R.string.bonus_2_title), ShadowToast.getTextOfLatestToast());
		touch(MotionEvent.ACTION_DOWN, 226, 444);
		assertEquals(27, state.gun.bullets);

		// back asks first and holds the heartbeat; "no" goes on
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(state.gun.heartBeat.onHold);
		AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(state.gun.heartBeat.onHold);
		assertFalse(activity.isFinishing());
		// "yes" leaves the round while it goes on
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());

		// the test's surface still runs, "yes" left the heartbeat held: the last bullet, off the
		// bottom edge, ends a lost round; the shot gives the rate bonus back
		synchronized (state) {
			state.gun.heartBeat.onHold = false;
			state.gun.bullets = 1;
		}
		shoot(400, 480, 0);
		synchronized (state) {
			assertFalse(state.gun.bRate.disabled);
			assertEquals(Color.parseColor("#FF3333"), state.bulletsCounter.fPaint.getColor());
		}
		assertFalse(awaitEnd().getBooleanExtra("WIN", true));
	}

	@Test
	public void tipCyclesThroughSevenTips() {
		assertEquals(0, prefs().getInt("TIP_NUMBER", -1));
		prefs().edit().putInt("TIP_NUMBER", 5).commit();
		assertEquals(activity.getString(R.string.tip_6), tipOfNewGame());
		assertEquals(activity.getString(R.string.tip_0), tipOfNewGame());
	}

	private String tipOfNewGame() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		return ((TextView) game.findViewById(R.id.tip)).getText().toString();
	}

	/** A level file with a zombie and no flag: the game loads, draws and takes a shot. */
	@Test
	public void levelWithoutFlagLoadsAndPlays() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				final XmlPullParser level = Xml.newPullParser();
				try {
					level.setInput(new StringReader("<level><zombie x=\"0.30\" y=\"0.35\" size=\"0\""
							+ " type=\"0\" health=\"60\" front=\"0\" /></level>"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) ->
						method.getName().equals("close") ? null : XmlPullParser.class
								.getMethod(method.getName(), method.getParameterTypes()).invoke(level, args));
			}
		};
		GameState flagless = new GameState(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		});
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		flagless.drawState(canvas);
		await(() -> flagless.loaded);
		assertEquals(null, flagless.flag);
		flagless.gameBegin = true;
		flagless.gun.hitX = 288; // the zombie's chest
		flagless.gun.hitY = 224;
		flagless.gun.newHit = true;
		flagless.drawState(canvas);
		assertEquals(1, flagless.pHits);
		flagless.clear();
	}

	/** Fires, then puts the shot where it is wanted before the next frame takes it. */
	private void shoot(int x, int y, int wind) throws Exception {
		final int shots = state.shoots;
		await(() -> state.gun.heartBeat.onHold == false); // reloaded
		synchronized (state) {
			touch(MotionEvent.ACTION_DOWN, 780, 470);
			touch(MotionEvent.ACTION_UP, 780, 470);
			state.gun.hitX = x;
			state.gun.hitY = y;
			// a waving flag whose direction is known; gun 0 has WIND_COEF 0.08
			Bitmap cloth = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			state.flag = new Flag(new Bitmap[] { cloth, cloth, cloth, cloth }, 680, 24, wind, 480, 0.08f);
		}
		await(() -> state.shoots > shots);
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Fingers ids[i] at x, y pairs; the action's index bits name the finger that changed. */
	private void touch(int action, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private Intent awaitEnd() throws Exception {
		await(() -> {
			ShadowLooper.idleMainLooper();
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		return new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", 0));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
