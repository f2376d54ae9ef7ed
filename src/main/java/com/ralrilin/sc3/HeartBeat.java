package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Класс, контролирующий перемещение виртуального прицела сообразно с пульсацией сердца.
 * 
 */

public class HeartBeat
{
	/*
	 * Next properties hold the sprites, the sound manager and the animation timing state.
	 */
	private SoundManager manager;
	private Bitmap staticSprite, dynamicSprite, watchSprite;
	private long fPoint, bPoint;
	private int item;
	public int x, y;
	/**
	 * Длительность паузы сердцебиения, когда прицел находится в нулевом положении.
	 * 
	 */
	private int beatTimeout;
	public boolean onHold;
	/*
	 * Next values are drawing offsets in pixels.
	 */
	private int zeroPointLeft, zeroPointTop, shift_h, shift_v, stTop, stLeft;
	/**
	 * Тактовый отрезок, в течение которого прицел находится в одном из смещённых положений.
	 * 
	 */
	public static final long FRAME_TIMEOUT = 100;
	/*
	 * Sequence of shifts (x, y) the target goes through; the last one is the neutral position.
	 */
	public static final int[][] PATTERN =
	{ new int[]
	{ 0, -1 }, new int[]
	{ 0, 1 }, new int[]
	{ -1, 0 }, new int[]
	{ 1, 0 }, new int[]
	{ 0, 0 } };
	/*
	 * Next constants are coeficients used to determine exact values of offsets.
	 */
	/**
	 * Коэффициент, по которому определяется разовое смещение прицела по оси X.
	 * 
	 */
	public static final float SHIFT_H_COEF = 0.2f;
	/**
	 * Коэффициент, по которому определяется разовое смещение прицела по оси Y.
	 * 
	 */
	public static final float SHIFT_V_COEF = 0.12f;
	/**
	 * Коэффициент, по которому определяется верхний отступ статичного изображения.
	 * 
	 */
	public static final float OFFSET_COEF = 0.24f;

	/**
	 * Конструктор, принимающий три изображения и ссылку на объект управления аудиофайлами.
	 * 
	 * @param staticSprite
	 *            объект, статично закрепляемый посреди дисплея.
	 * @param dynamicSprite
	 *            объект, смещающийся по {@link #PATTERN} относительно центра {@link #staticSprite} и отображаемый поверх него.
	 * @param watchSprite
	 *            изображение, рисуемое поверх остальных от левого верхнего угла.
	 * @param manager
	 *            воспроизводит звук при каждом возврате {@link #dynamicSprite} в нулевое положение.
	 */

	public HeartBeat (Bitmap staticSprite, Bitmap dynamicSprite, Bitmap watchSprite, SoundManager manager)
	{
		this.staticSprite = staticSprite;
		this.dynamicSprite = dynamicSprite;
		this.watchSprite = watchSprite;

		this.manager = manager;

		int width = watchSprite.getWidth();
		int height = watchSprite.getHeight();

		int stWidth = staticSprite.getWidth();
		int stHeight = staticSprite.getHeight();

		stTop = (int) (height * OFFSET_COEF);
		stLeft = width / 2 - stWidth / 2;

		shift_h = (int) (width * SHIFT_H_COEF);
		shift_v = (int) (height * SHIFT_V_COEF);
		
		zeroPointLeft = width / 2 - dynamicSprite.getWidth() / 2;
		zeroPointTop = stTop + stHeight / 2 - dynamicSprite.getHeight() / 2;
		
		beatTimeout = 500;
	}

	/**
	 * Метод, освобождающий оперативную память от образов.
	 * 
	 */
	public void clear()
	{
		if (staticSprite != null)
		{
			staticSprite.recycle();
			staticSprite = null;
		}
		if (dynamicSprite != null)
		{
			dynamicSprite.recycle();
			dynamicSprite = null;
		}
		if (watchSprite != null)
		{
			watchSprite.recycle();
			watchSprite = null;
		}
	}
	/**
	 * Метод, замедляющий темп сердцебиения: пауза в нулевом положении становится {@link #beatTimeout 1500 мс}.
	 * 
	 */
	public void slowDown()
	{
		beatTimeout = 1500;
	}
	/**
	 * Метод, ускоряющий темп сердцебиения: пауза в нулевом положении становится {@link #beatTimeout 500 мс}.
	 * 
	 */
	public void rateInc()
	{
		beatTimeout = 500;
	}
	private void update()
	{
		/*
		 * В нулевом положении прицел ждёт beatTimeout, в смещённом — FRAME_TIMEOUT,
		 * после чего переходит к следующему элементу PATTERN.
		 */
		long time = System.currentTimeMillis();
		if (x == 0 && y == 0)
		{
			if (time - bPoint < beatTimeout) return;
		}
		else
		{
			if (time - fPoint < FRAME_TIMEOUT) return;
		}
		/*
		 * Переход к следующему положению по кругу.
		 */
		if (item == PATTERN.length - 1)
		{
			item = 0;
		}
		else
		{
			item++;
		}
		x = PATTERN[item][0];
		y = PATTERN[item][1];
		fPoint = time;
		/*
		 * При возврате в нулевое положение начинается пауза и воспроизводится звук удара.
		 */
		if (x == 0 && y == 0)
		{
			bPoint = time;
			if (manager != null) manager.playSound(SoundManager.BEAT);
		}
	}
	/**
	 * Метод, обновляющий положение прицела (если он не удерживается) и рисующий изображения.
	 * 
	 * @param canvas слой для отображения статичного изображения, смещающейся точки и изображения поверх них.
	 */
	public void draw(Canvas canvas)
	{
		if (!onHold)
			update();

		canvas.drawBitmap(staticSprite, stLeft, stTop, null);
		canvas.drawBitmap(dynamicSprite, zeroPointLeft + shift_h * x, zeroPointTop + shift_v * y, null);
		canvas.drawBitmap(watchSprite, 0, 0, null);
	}
}
