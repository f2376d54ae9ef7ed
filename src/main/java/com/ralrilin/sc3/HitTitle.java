package com.ralrilin.sc3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Класс, отображающий на дисплее в определенном направлении ранее заданную строку с подложкой.
 * 
 */

public class HitTitle
{
	/*
	 * Here are the properties, describing two formats of the text: for background and foreground.
	 * Background text is drawn as a light stroke around the glyphs.
	 * Foreground text is filled with a dark color.
	 */
	private Paint bPaint, fPaint;
	/*
	 * The text is rendered at the given point, that is its horizontal and vertical coordinates are ready-made.
	 * Here are also the frame counter, the speed of translocation and the text itself.
	 */
	private int frame, speed, y, x;
	private String text;
	/*
	 * Finally are the flag to destruct this object and the delay before the text becomes visible.
	 */
	private boolean invisible;
	private long point, timeout;
	public boolean remove;
	/**
	 * Сколько кадров текст движется вверх до удаления.
	 * 
	 */
	public static final int TOTAL_FRAMES = 30;
	/**
	 * Коэффициент размера текста относительно высоты.
	 * 
	 */
	public static final float TEXT_COEF = 0.07f;
	/**
	 * Коэффициент скорости движения текста относительно высоты.
	 * 
	 */
	public static final float SPEED_COEF = 0.01f;
	/**
	 * Тактовый отрезок воспроизведения движения текста, на который текст смещается вверх.
	 * 
	 */
	public static final long FRAME_TIMEOUT = 30;

	/**
	 * Конструктор, принимающий координаты, высоту, шрифт, строку текста и задержку появления.
	 * 
	 * @param x
	 *            горизонтальная координата центра строки.
	 * @param y
	 *            начальная вертикальная координата строки.
	 * @param height
	 *            высота, от которой рассчитываются размер текста и скорость.
	 * @param font
	 *            шрифт текста.
	 * @param text
	 *            соответствует переданной строке текста.
	 * @param timeout
	 *            задержка перед появлением текста; при 0 текст виден сразу.
	 */

	public HitTitle (int x, int y, int height, Typeface font, String text, long timeout)
	{
		this.x = x;
		this.y = y;

		this.text = text;
		this.timeout = timeout;
		invisible = timeout != 0;
		/*
		 * Here the fillings for the body are prepared.
		 */
		fPaint = new Paint();
		fPaint.setAntiAlias( true );
		fPaint.setStyle( Paint.Style.FILL );
		fPaint.setTextAlign( Paint.Align.CENTER );
		fPaint.setColor(Color.parseColor("#111111"));
		fPaint.setTypeface( font );
		fPaint.setTextSize(height * TEXT_COEF);
		/*
		 * Here the fillings for the background are prepared.
		 */
		bPaint = new Paint();
		bPaint.setAntiAlias( true );
		bPaint.setStyle( Paint.Style.STROKE );
		bPaint.setTextAlign( Paint.Align.CENTER );
		bPaint.setColor(Color.parseColor("#eae2de"));
		bPaint.setTypeface( font );
		bPaint.setStrokeWidth( 3 );
		bPaint.setTextSize(height * TEXT_COEF);

		speed = (int) (height * SPEED_COEF);
		/*
		 * Also we initialize the field saving the beginning of the counting of time, then base time.
		 */
		point = System.currentTimeMillis();
	}
	/**
	 * Метод, перемещающий строку вверх на {@link #speed} за каждый прошедший такт.
	 * 
	 */
	private void updateFrame()
	{
		/*
		 * For any case we are taking current time now in further calculations.
		 */
		long time = System.currentTimeMillis();
		/*
		 * If the text was set invisible, but the timeout is still ticking, we do not move the text and wait for the time to pass.
		 */
		if (invisible)
		{
			if (time - point < timeout) return;
			invisible = false;
			point = time;
		}
		/*
		 * Once the text is visible, we move it upwards according to frame timeout.
		 */
		if (time - point >= FRAME_TIMEOUT)
		{
			point = time;
			y -= speed;
			frame++;
			/*
			 * After all frames are passed the flag is set, so the object can be removed externally.
			 */
			if (frame == TOTAL_FRAMES)
				remove = true;
		}
	}
	/**
	 * Метод, переносящий изображение текста на уже подготовленный слой.
	 * 
	 * @param canvas слой для отображения строки текста.
	 */

	public void draw(Canvas canvas)
	{
		if (remove) return;
		updateFrame();

		if (!invisible)
		{
			canvas.drawText( text, x, y, bPaint );
			canvas.drawText( text, x, y, fPaint );
		}
	}
}
