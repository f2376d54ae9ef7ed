/*
 * Animates a flag sprite strip at a fixed spot and shifts horizontal coordinates by a wind offset.
 * draw advances the frame every FRAME_TIMEOUT ms unless direction is 0. applyWind combines
 * direction, height and windCoef to push a point sideways.
 */
package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Flag {
    private Bitmap[] sprites;
    private int left;
    private int top;
    
    public int direction;
    
    private int height;
    private float windCoef;
    private long point;
    public static final long FRAME_TIMEOUT = 150;
    private int frame;

    public Flag(Bitmap[] sprites, int left, int top, int direction, int height, float windCoef) {
        this.windCoef = windCoef;
        this.sprites = sprites;
        this.left = left;
        this.top = top;
        this.direction = direction;
        this.height = height;
    }

    /**
     * Frames wrap to 0 after the last sprite; with direction 0 the frame never changes.
     */
    private void update() {
        if (direction == 0) return;
        
        long ct = System.currentTimeMillis();
        if (ct - point >= FRAME_TIMEOUT){
            point = ct;
            if (frame + 1 >= sprites.length){
                frame = 0;
            } else frame++;
        }
        
    }

    public void draw(Canvas canvas) {
        update();
        canvas.drawBitmap(sprites[frame], left, top, null);
    }
    
    public void clear(){
        if (sprites != null){
            for (Bitmap bitmap : sprites) {
                if (bitmap != null) bitmap.recycle();
            }
            sprites = null;
        }
    }

    /**
     * The shift grows as y moves up from height and is truncated toward zero: height 400, y 300,
     * windCoef 0.05 and direction -1 give a shift of -5.
     */
    public int applyWind(int value, int y) {
        int corr = (int) ((height - y) * windCoef * direction);
        return value + corr;
    }
}
