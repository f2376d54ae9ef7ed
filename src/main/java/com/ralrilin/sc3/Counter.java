package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * An icon with a number beside it (bullets, targets). fPaint, the fill of the text, is public so
 * its colour can change.
 */
public class Counter {
	private int textX, textY, iconX, iconY;
	private Bitmap icon;
	private Paint bPaint;
	public Paint fPaint;

	public Counter(int textX, int textY, int iconX, int iconY, Typeface face, Bitmap icon,
			int textSize) {
		this.textX = textX;
		this.textY = textY;
		this.iconX = iconX;
		this.iconY = iconY;
		this.icon = icon;
		fPaint = new Paint();
		fPaint.setAntiAlias(true);
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setTextAlign(Paint.Align.CENTER);
		fPaint.setColor(Color.BLACK);
		fPaint.setTypeface(face);
		fPaint.setTextSize(textSize);
		// a light outline keeps the text readable on the dark screen, as in HitTitle
		bPaint = new Paint(fPaint);
		bPaint.setStyle(Paint.Style.STROKE);
		bPaint.setStrokeWidth(3);
		bPaint.setColor(Color.parseColor("#eae2de"));
	}

	public void draw(Canvas canvas, String text) {
		canvas.drawBitmap(icon, iconX, iconY, null);
		canvas.drawText(text, textX, textY, bPaint);
		canvas.drawText(text, textX, textY, fPaint);
	}

	public void clear() {
		if (icon != null) {
			icon.recycle();
			icon = null;
		}
	}
}
