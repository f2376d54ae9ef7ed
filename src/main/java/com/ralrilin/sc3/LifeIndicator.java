package com.ralrilin.sc3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The health of a zombie, written centred over it until it has fallen.
 */
public class LifeIndicator {
	private int x, y;
	private String text;
	private Paint paint;
	public boolean invisible;

	public LifeIndicator(int centerX, int centerY, int health, int textSize, Typeface font) {
		x = centerX;
		y = centerY;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#CC3300"));
		paint.setTypeface(font);
		paint.setTextSize(textSize);
		updateLife(health);
	}

	public void updateLife(int health) {
		text = String.valueOf(Math.max(health, 0));
	}

	public void draw(Canvas canvas) {
		if (!invisible)
			canvas.drawText(text, x, y, paint);
	}
}
