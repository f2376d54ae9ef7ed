package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A bonus item button in the game. A touch inside it takes one charge, marks it pressed and plays
 * RELOAD; the caller resets pressed once it has applied the bonus.
 */
public class BonusButton {
	private int left, top, right, bottom;
	private Bitmap iconDefault, iconDisabled;
	private SoundManager manager;
	private Paint paint;

	public int counter;
	public boolean disabled;
	public boolean pressed;

	public BonusButton(int x, int y, Typeface face, Bitmap iconDefault, Bitmap iconDisabled,
			SoundManager manager) {
		this.iconDefault = iconDefault;
		this.iconDisabled = iconDisabled;
		this.manager = manager;
		left = x;
		top = y;
		right = x + iconDefault.getWidth();
		bottom = y + iconDefault.getHeight();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.BLACK);
		paint.setTypeface(face);
		paint.setTextSize(iconDefault.getHeight() / 3);
	}

	public void touch(float x, float y) {
		if (counter > 0 && x >= left && x <= right && y >= top && y <= bottom) {
			counter--;
			pressed = true;
			if (manager != null)
				manager.playSound(SoundManager.RELOAD);
		}
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(disabled ? iconDisabled : iconDefault, left, top, null);
		canvas.drawText(String.valueOf(counter), right, top + paint.getTextSize(), paint);
	}

	/**
	 * Also releases the SoundManager, which both buttons share.
	 */
	public void clear() {
		if (iconDefault != null) {
			iconDefault.recycle();
			iconDefault = null;
		}
		if (iconDisabled != null) {
			iconDisabled.recycle();
			iconDisabled = null;
		}
		if (manager != null) {
			manager.clear();
			manager = null;
		}
	}
}
