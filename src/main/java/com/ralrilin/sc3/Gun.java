package com.ralrilin.sc3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Random;

/**
 * Player gun: tracks the sprite rectangle, drag, fire button, reload timing, recoil and the
 * randomized hit point of each shot. bRate and bAdd are public and not set here, so they must be
 * assigned before the first draw() or touch event.
 */
public class Gun {
	private SoundManager manager;
	private Vibrator vibrator;
	private int fireSound;
	
	public static final boolean FIXED_POS = false;
	public static final boolean HEART_BEAT_OFF = false;
	public static final boolean DIST_OFFSET_OFF = false;

	private float HEART_BEAT_COEF;
	private float DIST_COEF;
	private float RAN_OFFSET_COEF;
	private long GUN_READY;
	private boolean SHOW_WIND;
	public int damage;

	private final Random random = new Random();

	private int height, width;

	private Paint rPaint; 

	private Bitmap gunDefault, gunShot, fireDefault, firePressed;

	public static final float REBOUND_COEF = 0.04f;

	//size of the gun
	private int spriteHeight, spriteHeight2, spriteWidth, spriteWidth2;

	private int spriteHeightShot, spriteWidthShot;

	//current coords of the gun
	public int left, right, top, bottom;   

	private int xFlashOffset, yFlashOffset;

	//size of the recoil on a shot
	private int rebound; 

	//maximum random offset of a shot, horizontally and vertically
	private int randomOffsetSize; 

	private int fireLeft, fireHeight;

	//side borders beyond which the gun is not dragged, may lie outside the screen
	private int leftBorder, rightBorder;

	//top border, which you can not rise. Also it can be negative.
	private int topBorder;

	//lowest position of the gun's top edge
	private int bottomBorder; 

	//offset of the touch point from the gun's top-left corner while dragging
	private int corrX, corrY; 

	public static final long UPD_POINT_TIMEOUT = 50; 
	public static final long GUN_RESET_TIMEOUT = 300; //how long the shooting sprite is shown after a shot
	public static final long FLASH_TIMEOUT = 200;  //how long the flash is shown after a shot
	public static final long VIBRATE_TIMEOUT = 80; 
	public static final int INVALID_POINTER_ID = -1;

	//pointers to hit, one is moving flares, the second can be different from the first, and takes into account the offset caused by the beat of the heart.
	//Its coordinates are RANDOM too, but apply only to shots.
	public int vPoint, hPoint, hitX, hitY;
	
	public HeartBeat heartBeat;

	private int fireState; 
	private int gunState;  
	private long pointButton; 
	private long pointShot;   
	private long pPoint; 
	private long fPoint; 
	private boolean gunReady;  
	private int fireId;      
	private int gunId;		

	private Bitmap flash;

	public boolean newHit;

	public boolean pointerEnabled;
	private boolean showFlash;

	//bonus buttons: slower heart rate, two extra bullets
	public BonusButton bRate, bAdd;  
	//current number of available shots
	public int bullets;	

	//display the wind, you must specify it to a start (the gun to -1/0/1)
	private Paint iPaint;
	private String windText;
	private int textLeftOffset;
	private int textTopOffset;
	public static final float TEXT_LEFT_COEF = 0.595f;
	public static final float TEXT_TOP_COEF = 0.215f;
	public static final float TEXT_SIZE_COEF = 0.08f;

	private int textLeftOffsetShot;
	private int textTopOffsetShot;

	private boolean noBlack;

	/**
	 * gunCoef must hold HEART_BEAT_COEF and RAN_OFFSET_COEF as Float, GUN_READY as Long, SHOW_WIND
	 * as Boolean and DAMAGE as Integer. DIST_COEF must be a Float. A missing key fails the
	 * unboxing cast with a NullPointerException, and a wrong type fails it with a
	 * ClassCastException.
	 */
	public Gun(HashMap<String, Bitmap> sprites, SoundManager manager, Vibrator vibrator, int fireSound, 
			int height, int width, HashMap<String, Object> gunCoef, int windDir, Bitmap flash){
		HEART_BEAT_COEF = (Float)gunCoef.get("HEART_BEAT_COEF");
		DIST_COEF = (Float)gunCoef.get("DIST_COEF");
		RAN_OFFSET_COEF = (Float)gunCoef.get("RAN_OFFSET_COEF");
		GUN_READY = (Long)gunCoef.get("GUN_READY");
		SHOW_WIND = (Boolean)gunCoef.get("SHOW_WIND");
		damage = (Integer)gunCoef.get("DAMAGE");

		fireId = INVALID_POINTER_ID;
		gunId = INVALID_POINTER_ID;
		gunReady = true;

		pointerEnabled = false;

		this.height = height;
		this.width = width;

		this.manager = manager;
		this.vibrator = vibrator;
		this.fireSound = fireSound;

		rPaint = new Paint();
		rPaint.setStyle(Paint.Style.FILL);
		rPaint.setColor(Color.BLACK);

		gunDefault = sprites.get("gun_default");
		gunShot = sprites.get("gun_shot");
		fireDefault = sprites.get("fire_default");
		firePressed = sprites.get("fire_pressed");

		spriteHeight = gunDefault.getHeight();
		spriteWidth = gunDefault.getWidth();

		spriteHeightShot = gunShot.getHeight();
		spriteWidthShot = gunShot.getWidth();

		//display the wind, you must specify it to a start (the gun to -1/0/1)
		if(SHOW_WIND){
			iPaint = new Paint();
			iPaint.setAntiAlias(true);
			iPaint.setStyle(Paint.Style.FILL);
			iPaint.setTextAlign(Paint.Align.CENTER);
			iPaint.setFakeBoldText(true);
			iPaint.setColor(Color.parseColor("#339933"));
			iPaint.setTextSize((int) (spriteHeight*TEXT_SIZE_COEF));

			textLeftOffset = (int) (spriteWidth*TEXT_LEFT_COEF);
			textTopOffset = (int) (spriteHeight*TEXT_TOP_COEF);

			textLeftOffsetShot = (int) (spriteWidthShot*TEXT_LEFT_COEF);
			textTopOffsetShot = (int) (spriteHeightShot*TEXT_TOP_COEF);

			windText = "no";
			// Any windDir other than -1 or 1 leaves the "no" text.
			if(windDir == -1){
				windText = "<<";
			} else if(windDir == 1){
				windText = ">>";
			}
		}

		spriteWidth2 = spriteWidth/2;
		spriteHeight2 = spriteHeight/2;
		left = width/2-spriteWidth2;
		top = height/2-spriteHeight2;
		right = left + spriteWidth;
		bottom = top + spriteHeight;
		fireHeight = fireDefault.getHeight();
		fireLeft = width - fireDefault.getWidth();		

		// The gun may hang 60% of its size past the left, right and top edges. For example, a 200
		// px wide sprite can go 120 px off either side.
		int xPart = (int)(spriteWidth*0.6);
		int yPart = (int)(spriteHeight*0.6);
		leftBorder = -xPart;
		rightBorder = width+xPart;
		topBorder = -yPart;
		// The lowest top position is half a sprite above the bottom edge, so the sprite centre
		// (the aim point) never leaves the screen downwards.
		bottomBorder = height-spriteHeight2;

		// With a screen height of 800 the recoil is 32 px.
		rebound = (int) (height*REBOUND_COEF);

		//maximum random offset of a shot, horizontally and vertically
		randomOffsetSize = (int) (height*RAN_OFFSET_COEF); 

		heartBeat = new HeartBeat(sprites.get("static_beat"), sprites.get("dynamic_beat"), sprites.get("watch"), manager);

		if(flash != null){
			xFlashOffset = spriteWidthShot/2 - flash.getWidth()/2;
			yFlashOffset = spriteHeightShot/2 - flash.getHeight()/2;
			
			this.flash = flash;
			noBlack = true;
		}
	}

	//update the coordinate on which to hit, without taking into account the beating of the heart
	private void updatePoint(long current){
		// Recalculated at most once per UPD_POINT_TIMEOUT, and only while draw() sees
		// pointerEnabled.
		if(current - pPoint < UPD_POINT_TIMEOUT){
			return;
		}
		pPoint = current;
		//bottom line of the screen sets the zero distance
		int dist = top+spriteHeight2;
		//calculate the value of the distance coefficient for the coordinate
		int distOffset = (int) ((height-dist)*DIST_COEF);
		//recalculate coordinates
		vPoint = dist + distOffset;
		hPoint = left + spriteWidth2;
	}

	private void updateState(long current){
		//if the fire button is still shown pressed
		if(fireState == 1){
			//but has the time passed?
			if(current - pointButton > GUN_READY){ 
				fireState = 0;
			}
		}

		//if the gun is still in the shooting sprite
		if(gunState == 1){
			//but has the time passed?
			if(current - pointShot > GUN_RESET_TIMEOUT){ 
				//change the state, update the coordinates
				gunState = 0;
				// Undoes the shift applied in fireDown with the same integer division, so the
				// sprite centre returns to where it was before the shot.
				left += (spriteWidthShot-spriteWidth)/2;
				top += (spriteHeightShot-spriteHeight)/2;
				right = left + spriteWidth;
				bottom = top + spriteHeight;
			}
		}

		//if you can shoot again, reloads ended
		if(!gunReady){
			if(current - pointShot > GUN_READY){
				gunReady = true;
				heartBeat.onHold = false;
			}
		} 

		if(showFlash){
			if(current - fPoint > FLASH_TIMEOUT){
				showFlash = false;
			}
		}
	}

	private void drawGun(Canvas canvas){
		// Without a flash bitmap, four non-overlapping black strips cover everything outside the
		// gun sprite.
		if(!noBlack){
			if(left > 0) canvas.drawRect(0, 0, left, height, rPaint);
			if(top > 0) canvas.drawRect(left, 0, width, top, rPaint);
			if(right < width) canvas.drawRect(right, top, width, height, rPaint);
			if(bottom < height) canvas.drawRect(left, bottom, right, height, rPaint);
		}
		if(gunState == 0){
			canvas.drawBitmap(gunDefault, left, top, null);
		} else {
			canvas.drawBitmap(gunShot, left, top, null);
		}
	}

	private void drawFire(Canvas canvas){
		if(fireState == 0){
			canvas.drawBitmap(fireDefault, fireLeft, height-fireHeight, null);
		} else {		
			canvas.drawBitmap(firePressed, fireLeft, height-fireHeight, null);
		}
	}

	/**
	 * Timers are advanced before anything is drawn. The flash is drawn before the gun so the gun
	 * sprite covers it, and the heart beat and bonus buttons go on top.
	 */
	public void draw(Canvas canvas){
		long current = System.currentTimeMillis();

		updateState(current);

		if(pointerEnabled) updatePoint(current);

		//for after-shot only
		if(flash != null) drawFlash(canvas);

		drawGun(canvas);	

		if(SHOW_WIND) drawWindIndicator(canvas);

		drawFire(canvas);

		heartBeat.draw(canvas);

		drawBonusButton(canvas);
	}

	private void drawWindIndicator(Canvas canvas){
		canvas.drawText(windText, left+(gunState == 0 ? textLeftOffset : textLeftOffsetShot), 
				top+(gunState == 0 ? textTopOffset : textTopOffsetShot), iPaint);
	}

	private void drawFlash(Canvas canvas){
		if(showFlash){
			canvas.drawBitmap(flash, left+xFlashOffset, top+yFlashOffset, null);
		}
	}

	private void drawBonusButton(Canvas canvas){
		bRate.draw(canvas);
		bAdd.draw(canvas);
	}

	/**
	 * Also clears the shared SoundManager and the bonus buttons and recycles all bitmaps. draw()
	 * must not be called afterwards.
	 */
	public void clear(){
		if(heartBeat != null){
			heartBeat.clear();
			heartBeat = null;
		}
		if(manager != null){
			manager.clear();
			manager = null;
		}
		if(gunDefault != null){
			gunDefault.recycle();
			gunDefault = null;
		}
		if(gunShot != null){
			gunShot.recycle();
			gunShot = null;
		}
		if(fireDefault != null){
			fireDefault.recycle();
			fireDefault = null;
		}
		if(firePressed != null){
			firePressed.recycle();
			firePressed = null;
		}
		if(bRate != null){
			bRate.clear();
			bRate = null;
		}
		if(bAdd != null){
			bAdd.clear();
			bAdd = null;
		}
		if(flash != null){
			flash.recycle();
			flash = null;
		}
	}

	private boolean inZoneFire(float x, float y){
		// The fire button sits in the bottom-right corner, so only its left and top edges are
		// checked.
		return x >= fireLeft && y >= height-fireHeight;
	}

	private boolean inZoneGun(float x, float y){
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public void fireDown(int point_id){
		// With no bullets even the pressed look is skipped.
		if(bullets == 0) return;//no shot without bullets

		fireState = 1;
		pointButton = System.currentTimeMillis();

		//if you can shoot right now
		if(gunReady){ 

			if(manager != null) manager.playSound(fireSound);

			if(vibrator != null) vibrator.vibrate(VIBRATE_TIMEOUT);

			bullets--;
			newHit = true;

			hitX = left + spriteWidth2;
			hitY = top + spriteHeight2;

			// With height 800, hitY 400 and HEART_BEAT_COEF 0.05, beatAmpl is 20. nextInt needs a
			// positive bound, hence the guards.
			int beatAmpl = (int) ((height-hitY)*HEART_BEAT_COEF); 
			int randomCrossOffset = beatAmpl > 0 ? random.nextInt(beatAmpl) : 0; 
			int randomCrossDir = random.nextInt(2); 
			int beatAmplHalf = beatAmpl / 2; 
			int beatAmplRandom = beatAmplHalf > 0 ? random.nextInt(beatAmplHalf) : 0; 

			// heartBeat.x or heartBeat.y scales the beat offset along one axis only; its size is
			// beatAmpl minus a value below beatAmpl/2, so 11..20 for beatAmpl 20. The other axis
			// gets a random offset of either sign. If both are zero no beat offset is applied.
			if(heartBeat.x != 0){
				//if hits the heartbeat moving horizontally, use hitX
				hitX += (beatAmpl - beatAmplRandom) * heartBeat.x;
				if(randomCrossDir == 1) randomCrossOffset=-randomCrossOffset;
				hitY += randomCrossOffset;
			} else if(heartBeat.y != 0){
				//or hitY, if the heartbeat moves along vertically
				hitY += (beatAmpl - beatAmplRandom) * heartBeat.y;
				if(randomCrossDir == 1) randomCrossOffset=-randomCrossOffset;
				hitX += randomCrossOffset;
			}

			heartBeat.rateInc();

			if(!DIST_OFFSET_OFF){
				// Uses hitY after the beat offset has been applied.
				int distOffset = (int) ((height-hitY)*DIST_COEF);
				hitY += distOffset;
			}

			if(!FIXED_POS){
				// Each axis moves by -(randomOffsetSize-1)..(randomOffsetSize-1).
				int randomOffsetX = randomOffsetSize > 0 ? random.nextInt(randomOffsetSize) : 0;
				int randomOffsetY = randomOffsetSize > 0 ? random.nextInt(randomOffsetSize) : 0;
				int randXDir = random.nextInt(2);
				int randYDir = random.nextInt(2);
				hitX += randXDir==1?-randomOffsetX:randomOffsetX;
				hitY += randYDir==1?-randomOffsetY:randomOffsetY;
			}

			//the barrel is moved, and the gun to show the shooting sprite
			gunState = 1; 
			// Shooting sprite, reload and flash timers all start from the same press time.
			pointShot = pointButton;

			//apply the recoil, not above the top border
			if(top - rebound > topBorder){
				top -= rebound;
			} else {
				top = topBorder;
			}

			//move up and to the left the center of the shooting sprite
			left -= (spriteWidthShot-spriteWidth)/2;
			top -= (spriteHeightShot-spriteHeight)/2;
			right = left + spriteWidthShot;
			bottom = top + spriteHeightShot;
			//wait for the reload
			gunReady = false; 

			// Stays on hold until the reload ends in updateState.
			heartBeat.onHold = true;

			showFlash = true;
			fPoint = pointButton;
		}
	}

	private void touch(float x, float y, int action, int point_id){
		switch(action){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			//if a new touch hit the fire, think it was him, and fire
			if(inZoneFire(x, y)) {
				fireId = point_id;
				fireDown(point_id);
			} else if(inZoneGun(x, y)) { //if the press was on the gun, then drag. 
				gunId = point_id;
				corrX = (int) (x - left);
				corrY = (int) (y - top);
			}

			// The bonus buttons are offered every down event, whether or not it also hit fire or
			// the gun.
			if(!bRate.disabled){
				bRate.touch(x, y);
				//only heart frequency reduction on one touch of 'rate' bonus
				if(bRate.pressed){
					bRate.disabled = true;
					heartBeat.slowDown();
				}
			}
			if(!bAdd.disabled){
				bAdd.touch(x, y);
				//two extra bullets, the button is disabled once its counter is used up
				if(bAdd.pressed){
					if(bAdd.counter == 0){
						bAdd.disabled = true;
					}
					bullets+=2;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(point_id == fireId){
				if(!inZoneFire(x, y)){
					//the pointer left the fire area, release the button
					fireId = INVALID_POINTER_ID; fireState = 0;
				}	    		
			} else if(point_id == gunId) {
				// The gun moves only while the pointer stays inside the gun rectangle.
				if(inZoneGun(x, y)){
					//drag the gun, keeping the offset of the touch point

					int currentY = (int) (y - corrY); //get the intermediate coordinate of the vertical position of the gun
					int currentX = (int) (x - corrX); //get the intermediate coordinate of the horizontal position of the gun

					int currentRight = currentX + spriteWidth; //calculate the intermediate coordinate of the right border

					//check for exceeding the boundaries and clamp to them
					if(currentX < leftBorder){
						left = leftBorder;
					} else if(currentRight > rightBorder) {
						left = rightBorder - spriteWidth;
					} else {
						left = currentX;
					}
					if(currentY < topBorder){
						top = topBorder;
					} else if(currentY > bottomBorder) {
						top = bottomBorder;
					} else {
						top = currentY;
					}

					//recalculate remaining values
					right = left + (gunState == 0 ? spriteWidth : spriteWidthShot);
					bottom = top + (gunState == 0 ? spriteHeight : spriteHeightShot);
				}
			}
			break; 
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			if(point_id == fireId){
				fireId = INVALID_POINTER_ID;
				fireState = 0;
			} else if(point_id == gunId){
				gunId = INVALID_POINTER_ID;
			}
			break;
		}
	}

	public void onTouch(MotionEvent event){
		//extract the total number of pointers and their id
		int n = event.getPointerCount(); 
		int action = event.getAction(); 
		// With several pointers, the pointer named by the action bits gets the real action. Every
		// other pointer is replayed as a move, except the one holding fire, which gets ACTION_DOWN
		// again. Holding fire therefore re-enters fireDown on every multi-touch event and shoots
		// again once reloaded.
		if(n > 1){
			//Needs special treatment of all pointers with different actions.
			//recover the source action and the pointer that caused the event
			int maskedAction = action & MotionEvent.ACTION_MASK;
			//the pointer bits of the action give the index of that pointer, which names its id
			int pointer_id = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			int i;			

			//find the index of the pointer that caused the event
			int index = event.findPointerIndex(pointer_id);
			if(index != -1){
				touch(event.getX(index), event.getY(index), maskedAction, pointer_id);
			}

			//looping on all the rest of the pointers
			for(i=0; i < n; i++){
				//if it is not the one who caused the event
				if(i != index){
					//treat it as moving, or as a new press if it holds the fire
					maskedAction = MotionEvent.ACTION_MOVE;
					int point = event.getPointerId(i);
					if(point == fireId){
						maskedAction = MotionEvent.ACTION_DOWN;
					}
					touch(event.getX(i), event.getY(i), maskedAction, point);
				}
			}

		} else {
			// A single pointer keeps its own id, which is not 0 once an earlier finger has lifted;
			// its action carries no pointer-index bits.
			touch(event.getX(), event.getY(), action, event.getPointerId(0));
		}

	}
}
