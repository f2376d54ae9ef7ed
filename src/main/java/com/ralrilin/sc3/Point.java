package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bullet hole, drawn centred on the shot. The bitmap is shared by all holes and freed by
 * GameState.
 */
public class Point {
	private Bitmap bitmap;
	private int left, top;

	public Point(int x, int y, Bitmap bitmap) {
		this.bitmap = bitmap;
		left = x - bitmap.getWidth() / 2;
		top = y - bitmap.getHeight() / 2;
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, left, top, null);
	}

	public void clear() {
		bitmap = null;
	}
}
