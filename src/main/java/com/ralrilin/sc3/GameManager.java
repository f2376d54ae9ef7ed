/*
 * Runs the render loop on its own thread. While running is true, it redraws at most once per
 * SKIP_TIME window: it locks the surface canvas, has GameState draw under the GameState lock, and
 * posts the canvas. setRunning(false) stops the loop.
 */
package com.ralrilin.sc3;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameManager extends Thread {

    private SurfaceHolder holder;
    private GameState state;
    private volatile boolean running;
    private long point;
    
    public static final int FPS_LIMIT = 31; 
    public static final int SKIP_TIME = 32; 

    public GameManager(SurfaceHolder holder, GameState state) {
        this.holder = holder;
        this.state = state;
    }

    /**
     * running is volatile, so the loop sees a change made from another thread.
     */
    public void setRunning(boolean run) {
        running = run;
    }

    public void refreshCanvas(Canvas canvas) {
        synchronized (state) {
            state.drawState(canvas);
        }
    }
    
    private boolean needUpdate(){
        long curTime = System.currentTimeMillis();
        // The test is strictly greater than 32 ms, so frames are at least 33 ms apart, about 30
        // per second.
        if (curTime - point > SKIP_TIME) {
            point = curTime;
            return true;
        } else return false;
    }

    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            if (needUpdate() == false) continue;
            canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                synchronized (holder) {
                    refreshCanvas(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
