/*
 * Holds every object of one game session and draws one frame per drawState call, which the render
 * thread makes under this object's lock. Until resources are loaded and the player has tapped, it
 * shows a loading screen, sizes the layout from the first canvas and starts a ResourcesLoader.
 * During play it draws the layers and turns each new gun hit into an impact point, a hit test and
 * a score change. Once bullets or targets run out, it sweeps a black rectangle across the screen
 * and then sends handler one message. onTouch runs on the UI thread and shares the gun lock with
 * drawing.
 */
package com.ralrilin.sc3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class GameState {
    
    public Bitmap background;
    public Bitmap foreground;
    public Bitmap mask;

    public Gun gun;

    private ArrayList<Point> points = new ArrayList<Point>();
    public ArrayList<Zombie> zombies = new ArrayList<Zombie>();
    public ArrayList<Zombie> zombiesFront = new ArrayList<Zombie>();
    private ArrayList<HitTitle> titles = new ArrayList<HitTitle>();
    
    public Bitmap pointBack;

    private Paint fPaint;
    
    private SharedPreferences opt;

    private int fCounter;
    private int fps;

    private long point;

    private Bitmap loadingBack;

    public static final String LOADING = "LOADING...";
    public static final String TAP_TO_BEGIN = "TAP ANYWHERE TO BEGIN";
    public static final float TEXT_COEF = 0.09f;
    public static final float OFFSET_COEF = 0.01f;
    public static final float BACK_COEF = 0.08f;
    public static final boolean SHOW_FPS = false;
    public static final float END_SPEED_COEF = 0.02f;

    private Paint lPaint;

    private Paint bPaint;

    private int textX;

    private int textY;

    private int height;

    private int backTop;

    private int width;

    /**
     * Right edge of the black end-of-game sweep; after gameEnd it grows by endSpeed per frame
     * until it reaches width.
     */
    private int eRight = 0;
    
    private int forgrnX = 0;
    private int forgrnY = 0;

    private int width2;

    private Context context;

    public boolean loaded;
    
    public boolean gameBegin;
    public Handler handler;

    private ResourcesLoader preloader;

    private Typeface face;

    private int endSpeed;

    
    /**
     * Experience earned this session; testHit adds to it on each kill, and it is passed to the end
     * screen.
     */
    public int exp; 
    
    public int shoots;
    public int hits; 
    public int pHits; 
    public int gHits; 
    public int hHits;

    /**
     * Targets still alive; drawState ends the game when this reaches 0.
     */
    public int targetsActive;

    public Counter bulletsCounter;

    public Counter targetsCounter;

    public Flag flag;
    public Flash flash;

    public Bitmap pointer;
    public int pointerSize2;

    public BackSound backSound;

    private boolean windDisabled = false;

    public boolean gameEnd;
    
    public GameState(Context context){
        this.context = context;
        
        fPaint = new Paint();
        fPaint.setAntiAlias(true);
        fPaint.setStyle(Paint.Style.FILL);
        fPaint.setTextSize(16);
        fPaint.setFakeBoldText(true);
        fPaint.setTextAlign(Paint.Align.CENTER);
        fPaint.setColor(Color.WHITE);
        
        face = Typeface.createFromAsset(context.getAssets(), "fonts/monsters.ttf");

        lPaint = new Paint();
        lPaint.setAntiAlias(true);
        lPaint.setStyle(Paint.Style.FILL);
        lPaint.setColor(Color.parseColor("#CC3300"));
        lPaint.setTextAlign(Paint.Align.LEFT);
        lPaint.setTypeface(face);

        bPaint = new Paint();
        bPaint.setStyle(Paint.Style.FILL);
        bPaint.setColor(Color.BLACK);
        
        opt = new ObscuredSharedPreferences(context, 
                context.getSharedPreferences("opt.dat", 
                        Context.MODE_PRIVATE));

    }
    
    /**
     * Releases the session's bitmaps and sub-objects and drops the context; GameActivity calls it
     * while handling the end message, before leaving.
     */
    public void clear(){
        context = null;
        preloader = null;
        if (gun!=null) gun.clear();
        if (background!= null) {
            background.recycle();
            background = null;
        }
        if (foreground != null) {
            foreground.recycle();
            foreground = null;
        }
        clearPoints();
        clearTargets();
        if (pointBack != null){
            pointBack.recycle();
            pointBack = null;
        }
        if (bulletsCounter!=null){
            bulletsCounter.clear();
            bulletsCounter = null;
        }
        if (targetsCounter!=null){
            targetsCounter.clear();
            targetsCounter = null;
        }
        if (flag!=null){
            flag.clear();
            flag = null;
        }
        if (flash!=null){
            flash.clear();
            flash = null;
        }
        if (pointer!=null){
            pointer.recycle();
            pointer = null;
        }
        if (backSound!=null){
            backSound.clear();
        }
        if (mask!=null){
            mask.recycle();
            mask = null;
        }
    }

    public void onTouch(MotionEvent event) {
        
        // Touches are ignored once the game has ended, while the sweep runs.
        if (gameEnd) return;

        // Locks on gun so that the gun's state does not change while drawState reads hits and
        // bullets from it.
        synchronized (gun){
            
            gun.onTouch(event);
            
            // Проверка бонусов
            
            int bonusTitle = 0;
            // A pressed bonus button has its remaining counter saved at once. If both buttons were
            // pressed in one event, the bAdd title is the one shown.
            if (gun.bRate.pressed){
                SharedPreferences.Editor editor = opt.edit();
                editor.putInt("ITEM_1_COUNTER", gun.bRate.counter);
                editor.commit();
                gun.bRate.pressed = false;
                bonusTitle = R.string.bonus_1_title;
            }
            
            if (gun.bAdd.pressed){
                SharedPreferences.Editor editor = opt.edit();
                editor.putInt("ITEM_0_COUNTER", gun.bAdd.counter);
                editor.commit();
                gun.bAdd.pressed = false;
                // Turns the bullet count back to black once extra bullets lift it above 3, undoing
                // the red set in drawState.
                if (gun.bullets>3) bulletsCounter.fPaint.setColor(Color.BLACK);
                bonusTitle = R.string.bonus_2_title;
            }

            if (bonusTitle != 0) {
                String message = context.getString(bonusTitle); 
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
            }
            
        }
    }
    
    private void clearPoints(){
        for (Point point : points) {
            point.clear();
        }
        points.clear();
    }

    private void drawPoints(Canvas canvas) {
        for (Point point : points) {
            point.draw(canvas);
        }
    }
    
    private void drawTargets(Canvas canvas, ArrayList<Zombie> targets) {
        for (Zombie zombie : targets) {
            zombie.draw(canvas);
        }
    }
    
    private void clearTargets(){
        for (Zombie zombie : zombies) {
            zombie.clear();
        }
        zombies.clear();    
        for (Zombie zombie : zombiesFront) {
            zombie.clear();
        }
        zombiesFront.clear();        
    }

    public void drawState(Canvas canvas) {
        
        // Play needs both loaded and gameBegin; loaded alone only switches the loading text to the
        // tap prompt.
        if (loaded && gameBegin){
            
            // The loading picture is freed on the first play frame, since it is not drawn again.
            if (loadingBack != null){
                loadingBack.recycle();
                loadingBack = null;
            }

            // Once the sweep covers the whole width, play is no longer drawn and only the end
            // message is sent.
            if (eRight < width){

                // Layer order decides what covers what: background, impact points, rear zombies,
                // foreground, front zombies, flag, flash, gun, pointer, counters, life bars,
                // titles.
                canvas.drawBitmap(background, 0, 0, null);
                drawPoints(canvas);
                drawTargets(canvas, zombies);
                if (foreground != null) canvas.drawBitmap(foreground, forgrnX, forgrnY, null);
                drawTargets(canvas, zombiesFront);
                
                if (flag != null) flag.draw(canvas);
                
                flash.draw(canvas);

                synchronized (gun) {
                    gun.draw(canvas);

                    // Each new hit is consumed once. Its wind-shifted position becomes a lasting
                    // impact point and is hit tested, then newHit is cleared and the shot is
                    // counted.
                    if (gun.newHit) {

                        int hX = gun.hitX;
                        int hY = gun.hitY; 

                        if (windDisabled == false && flag != null){
                            hX = flag.applyWind(hX, hY);
                        }
                        
                        points.add(new Point(hX, hY, pointBack));
                        titlesProcessing(hX, hY, gun.damage);
                        gun.newHit = false;
                        shoots++;
                        // At 3 bullets or fewer the counter turns red.
                        if (gun.bullets <=3) bulletsCounter.fPaint.setColor(Color.parseColor("#FF3333"));
                        // Re-enables the rate bonus after a shot if any of it is left.
                        if (gun.bRate.disabled && gun.bRate.counter > 0){
                            gun.bRate.disabled = false;
                        }
                    }
                    
                    if (pointer != null) {
                        int pX = gun.hPoint;
                        int pY = gun.vPoint;
                        if (windDisabled == false && flag != null){
                            pX = flag.applyWind(pX, pY);
                        }
                        // The aim pointer gets the same wind shift as the shot and is drawn offset
                        // by pointerSize2 on both axes.
                        canvas.drawBitmap(pointer, pX - pointerSize2, pY - pointerSize2, null);
                    }
                    
                    bulletsCounter.draw(canvas, String.valueOf(gun.bullets));
                    targetsCounter.draw(canvas, String.valueOf(targetsActive));
                    
                    // The game ends when either counter reaches 0; until then play() is called on
                    // the background sound every frame.
                    if (gun.bullets == 0 || targetsActive == 0) {
                        gameEnd = true;
                    } else {
                        backSound.play();
                    }
                }

                drawTargetsLife(canvas);
                drawTitles(canvas);
                
                // With width 800, endSpeed is 16, so the sweep needs 50 frames to cover the
                // screen.
                if (gameEnd) eRight += endSpeed;

            } else {
                // handler is set to null after sending, so only one message goes out even though
                // this branch runs every frame.
                if (handler!=null) {
                    Message message = new Message();
                    handler.sendMessage(message);
                    handler = null;
                }
            }
            if (gameEnd) canvas.drawRect(0, 0, eRight, height, bPaint);
            
        } else {
            // The first loading frame fixes the layout from the canvas. For example, height 480
            // gives backTop 441, an offset of 4, textY 476 and a text size of 43.2.
            if (height == 0) {
                width = canvas.getWidth();
                height = canvas.getHeight();
                width2 = width/2;
                backTop = (int) (height - (height*BACK_COEF));
                int offset = (int) (height*OFFSET_COEF);
                textX = offset;
                textY = height - offset;
                lPaint.setTextSize(height*TEXT_COEF);
                endSpeed = (int) (width*END_SPEED_COEF);
            }
            // Started only once, with the sizes measured above.
            if (preloader == null) {
                preloader = new ResourcesLoader(this, width, height, context);
                preloader.start();
            }
            // Decoded at screen size once and kept until play begins.
            if (loadingBack == null) loadingBack = ResourcesLoader.loadBitmap(context.getResources().getDrawable(R.drawable.preloader), width, height, Bitmap.Config.RGB_565);
            canvas.drawBitmap(loadingBack, 0, 0, null);
            canvas.drawRect(0, backTop, width, height, bPaint);
            if (loaded){
                canvas.drawText(TAP_TO_BEGIN, textX, textY, lPaint);
            } else{
                canvas.drawText(LOADING, textX, textY, lPaint);
            }
        }
    }

    private void drawTargetsLife(Canvas canvas) {
        for (Zombie target : zombies) {
            if (target.life!=null) target.life.draw(canvas);
        }
        for (Zombie target : zombiesFront) {
            if (target.life!=null) target.life.draw(canvas);
        }
    }

    /**
     * Called once per new hit from drawState, with wind-shifted coordinates and the gun's damage.
     */
    private void titlesProcessing(int x, int y, int damage) {
        // Front zombies are tested first. A hit there stops the shot. A black mask pixel blocks
        // shots at rear zombies; a hit outside the mask is not blocked and goes on to testHit.
        if (testHit(x, y, damage, zombiesFront)) return;
        if (mask != null && x >= 0 && y >= 0 && x < mask.getWidth() && y < mask.getHeight()
                && mask.getPixel(x, y) == Color.BLACK) return;
        testHit(x, y, damage, zombies);
    }

    /**
     * Only the first target whose hitTest returns a positive value is scored. A resp of 1, 2 or 3
     * means GOOD, PERFECT or HEADSHOT and raises gHits, pHits or hHits.
     */
    private boolean testHit(int x, int y, int damage, ArrayList<Zombie> targets) {
        int resp = 0;
        String title = "";
        for (Zombie target : targets) {
            resp = target.hitTest(x, y, damage);
            if (resp > 0) {
                if (resp == 1) {
                    title = "GOOD!";
                    gHits++;
                } else if (resp == 2){
                    title = "PERFECT!";
                    pHits++;
                } else if (resp == 3){
                    title = "HEADSHOT!";
                    hHits++;
                }
                // A kill pays more for fewer hits: 250 exp for a one-hit kill, 150 for two and 50
                // otherwise, shown as its own title.
                if (target.health <= 0){
                    targetsActive--;
                    int cExp = 0;
                    if (target.hits == 1){
                        cExp = 250;
                    } else if (target.hits == 2){
                        cExp = 150;
                    } else cExp = 50;
                    exp += cExp;
                    titles.add(new HitTitle(x, y, height, face, "+"+cExp+" exp", 500));
                }
                hits++;
                break;
            }
        }
        boolean hit = false;
        // resp stays 0 when the list is empty or every hitTest returned 0. A miss on the front
        // list still shows a default flash, which a following rear test replaces.
        if (resp != 0){
            hit = true;
            flash.show(x, y, 1);
            if (resp == 3){
                titles.add(new HitTitle(x, y, height, face, title, 0));
            } else {
                // The damage shown scales with resp: damage 20 on a PERFECT hit shows -40
                // PERFECT!, while headshots show only their word.
                titles.add(new HitTitle(x, y, height, face, "-"+(damage*resp)+" "+title, 0));
            }
        } else {
            flash.show(x, y, 0);
        }
        return hit;
    }

    private void drawTitles(Canvas canvas) {
        Iterator<HitTitle> i = titles.iterator();
        while (i.hasNext()) {
            HitTitle title = i.next();
            // Removal goes through the iterator so the list can shrink while it is walked.
            if (title.remove) {
                i.remove();
            } else title.draw(canvas);
        }
    }
    
    /**
     * Counts the frames drawn in the current one-second window. On the first call after the window
     * ends, fps takes that count and a new window starts.
     */
    private void drawDebugInfo(Canvas canvas) {
        long ct = System.currentTimeMillis();
        if (ct - point < 1000) {
            fCounter++;
        } else {
            fps = fCounter;
            fCounter = 0;
            point = ct;
        }
        canvas.drawText("FPS: " + fps, width2, 21, fPaint);
    }
}
