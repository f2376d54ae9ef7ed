/*
 * Animates one target that idles, reacts to taps and falls when its health runs out. draw paints
 * the sprite for the current state and then calls update, which advances frames and states by the
 * wall-clock time since point. hitTest reads a colour mask of the current stand frame to decide
 * damage. States go from STAND to HIT, then back to STAND or on to FALL and DESTROYED.
 */
package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import java.util.HashMap;

public class Zombie {

	public static final String STAND = "STAND";
	public static final String FALL = "FALL";
	public static final String MASK = "MASK";

	public static final float TITLE_OFFSET = 0;

	public static final long TIMEOUT_0 = 800;
	public static final long TIMEOUT_1 = 300;
	public static final long STAND_TIMEOUT = 100;
	public static final long FALL_TIMEOUT = 100;
	public static final long HIT_TIMEOUT = 400;

	private enum States {
		STAND, HIT, FALL, DESTROYED
	};

	// zombie position and size
	private int top, left, right, bottom;
	private Bitmap[] standSprites;
	private Bitmap[] fallSprites;
	private Bitmap[] mask;
	private States state;
	private int frame;
	private int standEnd, fallEnd;
	/**
	 * Milliseconds of the last frame or state change; every timeout below is measured from it.
	 */
	private long point;
	public int health;
	private boolean rightDir;
	private SoundManager manager;
	// life indicator
	public LifeIndicator life;
	public int hits;

	public Zombie(HashMap<String, Bitmap[]> sprites, int startX, int startY,
			boolean firstDirection, int startHealthPoints,
			SoundManager soundManager, int type,
			int titleSizeForLifeIndicator, Typeface fontForLifeIndicator) {
		standSprites = sprites.get(STAND);
		fallSprites = sprites.get(FALL);
		mask = sprites.get(MASK);
		// set bounds for zombie
		int width = standSprites[0].getWidth();
		int height = standSprites[0].getHeight();
		left = startX;
		top = startY;
		right = left + width;
		bottom = top + height;
		// animation
		rightDir = firstDirection;
		health = startHealthPoints;
		manager = soundManager;
		state = States.STAND;
		fallEnd = fallSprites.length - 1;
		standEnd = standSprites.length - 1;
		// Starts at the frame where the walk turns, so the first step moves away from that end.
		frame = firstDirection ? 0 : standEnd;
		point = System.currentTimeMillis();
		int centerX = left + width / 2;
		// With TITLE_OFFSET 0 the indicator sits at the top edge, centred over the sprite.
		int centerY = top - (int) (height * TITLE_OFFSET);
		life = new LifeIndicator(centerX, centerY, health,
				titleSizeForLifeIndicator, fontForLifeIndicator);
	}

	/**
	 * Returns 0 for a miss or for any tap outside STAND. Otherwise it returns 3 for a red mask
	 * pixel (health set to 0), 2 for blue (twice power lost) and 1 for another non-white colour
	 * (power lost). Bounds are strict, so edge pixels miss. Example: health 10 and power 3 on blue
	 * leaves 4.
	 */
	public int hitTest(int x, int y, int power) {
		int hitResult = 0;
		// check state and action area
		if (state == States.STAND && x > left && x < right && y > top
				&& y < bottom) {
			// calculate position in sprite
			int xSprite = x - left;
			int ySprite = y - top;
			// hit in the mask
			int pixel = mask[frame].getPixel(xSprite, ySprite);
			if (pixel != Color.WHITE) {
				// hit red part
				if (pixel == Color.RED) {
					state = States.HIT;
					health = 0;
					point = System.currentTimeMillis();
					if (manager != null)
						manager.playSound(SoundManager.HIT);
					// update hits counter
					hits++;
					life.updateLife(health);
					hitResult = 3;
				}
				// blue part
				else if (pixel == Color.BLUE) {
					state = States.HIT;
					health -= power * 2;
					point = System.currentTimeMillis();
					if (manager != null)
						manager.playSound(SoundManager.HIT);
					hits++;
					life.updateLife(health);
					hitResult = 2;
				} else {
					state = States.HIT;
					health -= power;
					point = System.currentTimeMillis();
					if (manager != null)
						manager.playSound(SoundManager.HIT);
					hits++;
					life.updateLife(health);
					hitResult = 1;
				}
			}

		}
		return hitResult;
	}

	private void update() {
		if (state != States.DESTROYED) {
			// check animation time
			long time = System.currentTimeMillis();
			// walking
			if (state == States.STAND) {
				boolean check = false;
				// Frames 0 and standEnd hold 800 ms, frame 1 holds 300 ms and the rest 100 ms.
				// With standEnd 3 the walk runs 0,1,2,3,2,1,0, stepping back one frame at either
				// end.
				if (frame == 0 || frame == standEnd) {
					check = (time - point >= TIMEOUT_0);
				} else if (frame == 1) {
					check = (time - point >= TIMEOUT_1);
				} else {
					check = (time - point >= STAND_TIMEOUT);
				}
				if (check) {
					// reset timer
					point = time;
					if (rightDir) {
						frame++;
					} else {
						frame--;
					}
					if (frame > standEnd) {
						frame = standEnd - 1;
						rightDir = !rightDir;
					} else if (frame < 0) {
						frame = 1;
						rightDir = !rightDir;
					}
				}
			}
			// falling and sleeping
			else if (state == States.FALL) {
				if (time - point >= FALL_TIMEOUT) {
					// reset timer
					point = time;
					frame++;
					// frame reaches fallEnd + 1 only as the state turns DESTROYED, and draw then
					// uses fallEnd.
					if (frame > fallEnd) {
						// destroy enemy image
						state = States.DESTROYED;
						// make indicator invisible
						life.invisible = true;
					}
				}
			}
			// hit reaction
			else {
				if (time - point >= HIT_TIMEOUT) {
					// reset timer
					point = time;
					// After 400 ms a dead zombie falls from frame 1, since HIT already drew
					// fallSprites[0]; a live one resumes STAND at its previous frame.
					if (health <= 0) {
						state = States.FALL;
						frame = 1;
					} else
						state = States.STAND;
				}
			}
		}
	}

	public void draw(Canvas canvas) {
		if (state == States.STAND)
			canvas.drawBitmap(standSprites[frame], left, top, null);
		else if (state == States.HIT) {
			canvas.drawBitmap(fallSprites[0], left, top, null);
		} else if (state == States.FALL) {
			canvas.drawBitmap(fallSprites[frame], left, top, null);
		} else {
			canvas.drawBitmap(fallSprites[fallEnd], left, top, null);
		}
		update();
	}

	/**
	 * Recycles all sprite bitmaps and releases the given SoundManager; draw and hitTest must not
	 * run afterwards.
	 */
	public void clear() {
		if (standSprites != null) {
			for (Bitmap zombie : standSprites)
				zombie.recycle();
			standSprites = null;
		}
		if (fallSprites != null) {
			for (Bitmap zombie : fallSprites)
				zombie.recycle();
			fallSprites = null;
		}
		if (mask != null) {
			for (Bitmap m : mask)
				m.recycle();
			mask = null;
		}
		if (manager != null) {
			manager.clear();
			manager = null;
		}
	}

}
