/*
 * Shows a short two-frame impact flash centered on a point, picking the default or blood sprite
 * set by type. show resets the position, frame and timer; draw then advances one frame per
 * FRAME_TIMEOUT ms and hides the flash after the second frame.
 */
package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Flash {
    private Bitmap[] spritesDefault;
    private Bitmap[] spritesBlood;
    private int x;
    private int y;
    int type;
    private boolean visible;
    public static final long FRAME_TIMEOUT = 80;
    private int frame;
    private long point;
    private int corrX;
    private int corrY;

    public Flash(Bitmap[] spritesDefault, Bitmap[] spritesBlood) {
        this.spritesDefault = spritesDefault;
        this.spritesBlood = spritesBlood;
        // Half the size of the first default sprite; both sets are centered with it, as if they
        // all had that size.
        corrX = spritesDefault[0].getWidth()/2;
        corrY = spritesDefault[0].getHeight()/2;
    }

    public void show(int x, int y, int type) {
        this.x = x - corrX;
        this.y = y - corrY;
        this.type = type;
        visible = true;
        frame = 0;
        point = System.currentTimeMillis();
    }
    
    private void update() {
        long ct = System.currentTimeMillis();
        if (ct - point >= FRAME_TIMEOUT){
            point = ct;
            // Frame 0 and then frame 1 each last at least 80 ms; the next timeout hides the flash
            // instead of moving to frame 2.
            if (frame + 1 >= 2){
                visible = false;
            } else frame++;
        }
    }

    public void draw(Canvas canvas) {
        if (!visible) return;
        update();
        // Type 0 uses the default set; any other value uses the blood set.
        if (type == 0){
            canvas.drawBitmap(spritesDefault[frame], x, y, null);
        } else {
            canvas.drawBitmap(spritesBlood[frame], x, y, null);
        }
    }

    public void clear() {
        for (int i = 0; i < spritesDefault.length; i++) {
            if (spritesDefault[i] != null){
                spritesDefault[i].recycle();
                spritesDefault[i] = null;
            }
        }
        for (int i = 0; i < spritesBlood.length; i++) {
            if (spritesBlood[i] != null){
                spritesBlood[i].recycle();
                spritesBlood[i] = null;
            }
        }
    }
}
