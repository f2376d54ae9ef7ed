package com.ralrilin.sc3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game surface of layout game. It owns the GameState and runs a GameManager on it while the
 * surface exists.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	public GameState state;
	private GameManager manager;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = new GameState(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		manager = new GameManager(holder, state);
		manager.setRunning(true);
		manager.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// the thread must not touch the surface once this returns
		manager.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				manager.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again
			}
		}
		manager = null;
	}
}
