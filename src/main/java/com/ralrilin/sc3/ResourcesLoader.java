/*
 * Loads every asset for one play session on a background thread and hands the results to a shared
 * GameState. run reads the level, sub-level, gun and vibration settings from a preferences file
 * wrapped in ObscuredSharedPreferences. It scales drawables into bitmaps whose sizes are fractions
 * of the screen width and height, and parses the level XML into zombies and an optional flag. It
 * then builds the Gun, counters, bonus buttons and sounds. loadLocation must run before the Gun is
 * built and before the target count is taken, and state.loaded is set only after everything else
 * is assigned.
 */
package com.ralrilin.sc3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance serves a single run: at its end run sets state and context to null, so running it
 * again would fail at the first context access.
 */
public class ResourcesLoader extends Thread {

	/**
	 * Name of the private preferences file; its values are read through the
	 * ObscuredSharedPreferences wrapper.
	 */
	public static final String OPT_FILE_NAME = "opt.dat";
	/**
	 * Resource type string passed to getIdentifier when a drawable is looked up by a built name.
	 */
	public static final String DRAWABLE = "drawable";
	//**coef**
	public static final float COUNTER_Y_COEF = 0.136f;
	/**
	 * Each coefficient is multiplied by the width or the height and truncated by an int cast; on
	 * an 800x480 screen COUNTER_X_COEF gives (int)(800*0.065) = 52.
	 */
	public static final float COUNTER_X_COEF = 0.065f;
	public static final float B_COUNTER_X_COEF = 0.083f;
	public static final float B_COUNTER_Y_COEF = 0.025f;
	/**
	 * Gap between the bonus buttons, as a fraction of the width; run uses 1.5 times it before the
	 * first button.
	 */
	public static final float B_INT_COEF = 0.016f;
	public static final float ICON_Y_COEF = 0.14f;
	public static final float ICON_X_COEF = 0.11f;
	/**
	 * Width of the targets icon, half the bullets icon width; both icons use the same height
	 * fraction.
	 */
	public static final float ICON_X_COEF_T = 0.055f;
	public static final float TEXT_BULLETS_COEF = 0.12f;
	public static final float TEXT_TARGETS_COEF = 0.18f;
	public static final float FIRE_WIDTH_COEF = 0.188f;
	public static final float FIRE_HEIGHT_COEF = 0.247f;
	public static final float W_WIDTH_COEF = 0.175f;
	public static final float W_HEIGHT_COEF = 0.42f;
	public static final float ST_BEAT_WIDTH_COEF = 0.16f;
	public static final float ST_BEAT_HEIGHT_COEF = 0.16f;
	public static final float DN_BEAT_WIDTH_COEF = 0.09f;
	public static final float DN_BEAT_HEIGHT_COEF = 0.15f;
	/**
	 * Side of each bonus button, taken from the height and used for both dimensions, so the
	 * buttons are square in pixels.
	 */
	public static final float BB_SIZE_COEF = 0.15f;
	public static final float FLASH_WIDTH_COEF = 0.11f;
	public static final float FLASH_HEIGHT_COEF = 0.2f;
	//**title size coef**
	public static final float TITLE_SIZE_0 = 0.036f;
	/**
	 * getTitleSize uses TITLE_SIZE_0 for the size attribute "0" and this value for any other
	 * string.
	 */
	public static final float TITLE_SIZE_1 = 0.032f;
	//**zombie size coef**
	public static final float SIZE_0_W_COEF = 0.125f;
	/**
	 * getSpriteWidth and getSpriteHeight use the SIZE_1 pair only for the string "1"; every other
	 * size string gets the SIZE_0 pair.
	 */
	public static final float SIZE_0_H_COEF = 0.326f;
	public static final float SIZE_1_W_COEF = 0.08f;
	public static final float SIZE_1_H_COEF = 0.208f;
	//**gun coef**
	public static final float GUN_COEF = 0.792f;
	/**
	 * Gun sizes come only from the height, so both gun sprites are square; at height 480 the
	 * normal sprite is 380 px and the shot sprite 408 px.
	 */
	public static final float GUN_SHOT_COEF = 0.85f;
	public static final float POINTER_COEF = 0.048f;
	//**bullet hole coef**
	public static final float BULLET_HOLE_COEF = 0.012f;
	//**misc**
	public static final int FLAG_FRAMES = 4;
	/**
	 * Frame counts for the flag, zombie fall and zombie stand/mask sequences; a still flag fills
	 * only the first of its FLAG_FRAMES slots.
	 */
	public static final int FALL_FRAMES = 5;
	public static final int TARGET_FRAMES = 4;
	//**vars**
	private final Random random = new Random();
	/**
	 * Pixel size of the drawing area; every bitmap size and position in this class derives from
	 * width and height.
	 */
	private int height;
	/**
	 * Held only until run finishes, then set to null along with state.
	 */
	private Context context;
	private GameState state;
	private int width;
	
	/**
	 * Only stores references; nothing is loaded until the thread runs.
	 */
	public ResourcesLoader(GameState state, int width, int height, Context context) {
		this.state = state;
		this.width = width;
		this.height = height;
		this.context = context;
	}
	
	/**
	 * Loads everything in a fixed order, writing results straight into state; settings that are
	 * missing fall back to level 0, sub-level 0, gun 0 and vibration on.
	 */
	@Override
	public void run() {
		Resources res = context.getResources();
		String pack = context.getPackageName();
		SharedPreferences opt = new ObscuredSharedPreferences(context,context.getSharedPreferences(OPT_FILE_NAME, Context.MODE_PRIVATE));
		int level = opt.getInt("LEVEL", 0);
		int subLevel = opt.getInt("SUB_LEVEL", 0);
		int gun = opt.getInt("GUN", 0);
		boolean vibOn = opt.getBoolean("VIBRO_ON", true);
		//**load level**
		state.background = loadBitmap(res.getDrawable(res.getIdentifier("level_"+level+"_b", DRAWABLE, pack)), width, height, Config.RGB_565);
		// Background and mask are rendered without an alpha channel (RGB_565), while the
		// foreground uses ARGB_8888 so its transparent areas are kept.
		state.mask = loadBitmap(res.getDrawable(res.getIdentifier("level_"+level+"_m", DRAWABLE, pack)), width, height, Config.RGB_565);
		state.foreground = loadBitmap(res.getDrawable(res.getIdentifier("level_"+level+"_f", DRAWABLE, pack)), width, height, Config.ARGB_8888);
		//**create flash sprites**
		Bitmap[] flashSprites = new Bitmap[2];
		Bitmap[] bloodSprites = new Bitmap[2];
		// Flash and blood sprites share one size and are loaded in pairs from flash_0/blood_0 and
		// flash_1/blood_1.
		for(int i=0; i<flashSprites.length; i++) {
			flashSprites[i] = loadBitmap(res.getDrawable(res.getIdentifier("flash_"+i, DRAWABLE, pack)), (int)(width*FLASH_WIDTH_COEF), (int)(height*FLASH_HEIGHT_COEF), Config.ARGB_8888);
			bloodSprites[i] = loadBitmap(res.getDrawable(res.getIdentifier("blood_"+i, DRAWABLE, pack)), (int)(width*FLASH_WIDTH_COEF), (int)(height*FLASH_HEIGHT_COEF), Config.ARGB_8888);
		}
		state.flash = new Flash(flashSprites, bloodSprites);
		//**load counters**
		Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/monsters.ttf");
		// On 800x480 the targets text sits at x = 800-52 = 748, y = (int)(65.28) = 65, and its
		// icon at x = 800-(int)(44) = 756, y = 0.
		int textOffsetX = (int)(width * COUNTER_X_COEF);
		int textOffsetY = (int)(height * COUNTER_Y_COEF);
		int iconWidth = (int)(width * ICON_X_COEF);
		int iconWidthT = (int)(width * ICON_X_COEF_T);
		int iconHeight = (int)(height * ICON_Y_COEF);
		int bOffsetX = (int)(width * B_COUNTER_X_COEF);
		int bOffsetY = (int)(height * B_COUNTER_Y_COEF);
		Bitmap targetsIcon = loadBitmap(res.getDrawable(R.drawable.targets_icon), iconWidthT, iconHeight, Config.ARGB_8888);
		Bitmap bulletsIcon = loadBitmap(res.getDrawable(R.drawable.bullets_icon), iconWidth, iconHeight, Config.ARGB_8888);
		state.targetsCounter = new Counter(width - textOffsetX, textOffsetY, width-iconWidthT, 0, face, targetsIcon, (int)(height * TEXT_TARGETS_COEF));
		// The bullets counter is anchored at the bottom left, with its icon starting at x = 0 and
		// y = height - iconHeight.
		state.bulletsCounter = new Counter(bOffsetX, height - bOffsetY, 0, height-iconHeight, face, bulletsIcon, (int)(height * TEXT_BULLETS_COEF));
		//**load bullet holes**
		int holeSize = (int)(height * BULLET_HOLE_COEF);
		// Bullet hole sprite is square; at height 480 it is (int)(5.76) = 5 px.
		state.pointBack = loadBitmap(res.getDrawable(R.drawable.bullet_hole), holeSize, holeSize, Config.ARGB_8888);
		//**create gun sprites**
		int gunSize = (int)(height * GUN_COEF);
		int gunShotSize = (int)(height * GUN_SHOT_COEF);
		HashMap<String, Bitmap> sprites = new HashMap<String, Bitmap>();
		// The same gun_<gun> drawable is scaled twice, giving one resting sprite and one larger
		// sprite for the shot.
		sprites.put("gun_default", loadBitmap(res.getDrawable(res.getIdentifier("gun_"+gun, DRAWABLE, pack)), gunSize, gunSize, Config.ARGB_8888));
		sprites.put("gun_shot", loadBitmap(res.getDrawable(res.getIdentifier("gun_"+gun, DRAWABLE, pack)), gunShotSize, gunShotSize, Config.ARGB_8888));
		//**create other sprites**
		int fireWidth = (int)(width * FIRE_WIDTH_COEF);
		int fireHeight = (int)(height * FIRE_HEIGHT_COEF);
		int stWidth = (int)(width * ST_BEAT_WIDTH_COEF);
		int stHeight = (int)(height * ST_BEAT_HEIGHT_COEF);
		int dnWidth = (int)(width * DN_BEAT_WIDTH_COEF);
		int dnHeight = (int)(height * DN_BEAT_HEIGHT_COEF);
		int wWidth = (int)(width * W_WIDTH_COEF);
		int wHeight = (int)(height * W_HEIGHT_COEF);
		sprites.put("fire_default", loadBitmap(res.getDrawable(R.drawable.fire_default), fireWidth, fireHeight, Config.ARGB_8888));
		sprites.put("fire_pressed", loadBitmap(res.getDrawable(R.drawable.fire_pressed), fireWidth, fireHeight, Config.ARGB_8888));
		sprites.put("static_beat", loadBitmap(res.getDrawable(R.drawable.static_beat), stWidth, stHeight, Config.ARGB_8888));
		sprites.put("dynamic_beat", loadBitmap(res.getDrawable(R.drawable.dynamic_beat), dnWidth, dnHeight, Config.ARGB_8888));
		sprites.put("watch", loadBitmap(res.getDrawable(R.drawable.watch), wWidth, wHeight, Config.ARGB_8888));
		//**load sound manager**
		SoundManager manager = SoundManager.getManager(context,new String[]{"SHOT_0","SHOT_2","SHOT_4","BEAT"});
		SoundManager managerTarget = SoundManager.getManager(context,new String[]{"HIT"});
		SoundManager managerButtons = SoundManager.getManager(context,new String[]{"RELOAD"});
		Vibrator vibrator = null;
		// When vibration is off the Gun receives a null vibrator.
		if(vibOn) vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		//**get shot sound**
		int fireSound = SoundManager.SHOT_0;
		// Guns 2 and 3 use SHOT_2, guns 4 and 10 use SHOT_4, and every other gun uses SHOT_0.
		if(gun == 2 || gun == 3) fireSound = SoundManager.SHOT_2;
		else if(gun == 4 || gun == 10) fireSound = SoundManager.SHOT_4;
		//**load location**
		HashMap<String, Object> coef = gunCoef(gun);
		// Must run before the Gun is built: Gun reads state.flag.direction, and state.flag is
		// assigned here only when the level XML holds a flag element; without one the wind
		// direction is 0. It also fills the zombie lists counted further down.
		loadLocation("level_"+level+"_"+subLevel, managerTarget, (Float)coef.get("WIND_COEF"), 
				Typeface.createFromAsset(context.getAssets(), "fonts/monsters.ttf"), level);
		//**create gun**
		Bitmap flash = null;
		// Only gun 14 gets this extra bitmap, half the gun size; every other gun passes null.
		if(gun == 14) flash = loadBitmap(res.getDrawable(R.drawable.flash), gunSize/2, gunSize/2, Config.ARGB_8888);
		state.gun = new Gun(sprites, manager, vibrator, fireSound, height,
				width, coef, state.flag == null ? 0 : state.flag.direction, flash);
		// The table index combines level and sub-level: level 2, sub-level 1 gives 7, which yields
		// 18 bullets.
		state.gun.bullets = getBulletsCount(level*3+subLevel);
		//**load pointer**
		if(gun == 11) {
			// The pointer is loaded only for gun 11; at height 480 it is (int)(23.04) = 23 px and
			// pointerSize2 is 11 after integer division.
			int pointerSize = (int)(height * POINTER_COEF);
			state.pointerSize2 = pointerSize/2;
			state.pointer = loadBitmap(res.getDrawable(R.drawable.pointer), pointerSize, pointerSize, Config.ARGB_8888);
			state.gun.pointerEnabled = true;
		}
		//**create buttons**
		int margin = (int)(width*B_INT_COEF);
		int size = (int)(height*BB_SIZE_COEF);
		// The first button sits right of the bullets icon; on 800x480 it starts at 88 +
		// (int)(1.5*12) = 106 with size 72, and the second at 106 + 72 + 12 = 190.
		int buttonLeft = iconWidth + (int)(1.5 * margin);
		BonusButton bRate = new BonusButton(buttonLeft, height-size, face,
				loadBitmap(res.getDrawable(R.drawable.icon_1_default), size, size, Config.ARGB_8888),
				loadBitmap(res.getDrawable(R.drawable.icon_1_disabled), size, size, Config.ARGB_8888),
				managerButtons);
		// Item 1 goes to bRate and item 0 to bAdd; a stored counter of 0 starts the button
		// disabled, and a missing one takes getDefValue.
		bRate.counter = opt.getInt("ITEM_1_COUNTER", getDefValue(1));
		if(bRate.counter == 0) bRate.disabled = true;
		state.gun.bRate = bRate;
		buttonLeft += size + margin;
		BonusButton bAdd = new BonusButton(buttonLeft, height-size, face,
				loadBitmap(res.getDrawable(R.drawable.icon_0_default), size, size, Config.ARGB_8888),
				loadBitmap(res.getDrawable(R.drawable.icon_0_disabled), size, size, Config.ARGB_8888),
				managerButtons);
		bAdd.counter = opt.getInt("ITEM_0_COUNTER", getDefValue(0));
		if(bAdd.counter == 0) bAdd.disabled = true;
		state.gun.bAdd = bAdd;
		//**set fields**
		state.targetsActive = state.zombies.size() + state.zombiesFront.size();
		//**back sound**
		state.backSound = new BackSound(SoundManager.getManager(context,new String[]{"ZOMBIE_1","ZOMBIE_2","ZOMBIE_3","ZOMBIE_4"}));
		// Set after every other field, including targetsActive and backSound, so the flag marks
		// the end of loading.
		state.loaded = true;
		// Dropping these references means the finished thread keeps neither the game state nor the
		// Context alive.
		state = null;
		context = null;
		// No Runnable is passed to Thread here, so Thread.run does nothing.
		super.run();
	}

	/**
	 * Starting counter for a bonus item when none is stored: item 1 starts with 2 and every other
	 * id with 1.
	 */
	static int getDefValue(int id) {
		switch(id) {
		case 0: return 1;
		case 1: return 2;
		case 2: return 1;
		default: return 1;
		}
	}


	/**
	 * Index 0 and any index outside 1..26 fall through to 25 bullets.
	 */
	private int getBulletsCount(int level) {
		int count = 25;
		if(level == 1) count = 24;
		else if(level == 2) count = 22;
		else if(level == 3) count = 16;
		else if(level == 4) count = 18;
		else if(level == 5) count = 22;
		else if(level == 6) count = 20;
		else if(level == 7) count = 18;
		else if(level == 8) count = 16;
		else if(level == 9) count = 14;
		else if(level == 10) count = 12;
		else if(level == 11) count = 12;
		else if(level == 12) count = 14;
		else if(level == 13) count = 12;
		else if(level == 14) count = 10;
		else if(level == 15) count = 18;
		else if(level == 16) count = 14;
		else if(level == 17) count = 12;
		else if(level == 18) count = 12;
		else if(level == 19) count = 10;
		else if(level == 20) count = 8;
		else if(level == 21) count = 8;
		else if(level == 22) count = 8;
		else if(level == 23) count = 8;
		else if(level == 24) count = 8;
		else if(level == 25) count = 8;
		else if(level == 26) count = 6;
		return count;
	}

	/**
	 * Builds the tuning map for a gun id, mixing value types: the first four keys hold Float,
	 * GUN_READY a Long, SHOW_WIND a Boolean and DAMAGE an Integer, so readers must cast to match,
	 * as run does for WIND_COEF. Gun 0 and any id outside 1..14 get the final branch.
	 */
	private HashMap<String, Object> gunCoef(int id) {
		HashMap<String, Object> coef = new HashMap<String, Object>();
		if(id == 1) {
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.07f);
			coef.put("RAN_OFFSET_COEF", 0.02f);
			coef.put("WIND_COEF", 0.08f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 40);
		} else if(id == 2) {
			coef.put("HEART_BEAT_COEF", 0.06f);
			coef.put("DIST_COEF", 0.05f);
			coef.put("RAN_OFFSET_COEF", 0.03f);
			coef.put("WIND_COEF", 0.05f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 40);
		} else if(id == 3) {
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.05f);
			coef.put("RAN_OFFSET_COEF", 0.03f);
			coef.put("WIND_COEF", 0.04f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 60);
		} else if(id == 4) {
			coef.put("HEART_BEAT_COEF", 0.08f);
			coef.put("DIST_COEF", 0.05f);
			coef.put("RAN_OFFSET_COEF", 0.02f);
			coef.put("WIND_COEF", 0.05f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 40);
		} else if(id == 5) {
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.08f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.09f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 20);
		} else if(id == 6) {
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.04f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.04f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 40);
		} else if(id == 7) {
			coef.put("HEART_BEAT_COEF", 0.08f);
			coef.put("DIST_COEF", 0.03f);
			coef.put("RAN_OFFSET_COEF", 0.02f);
			coef.put("WIND_COEF", 0.05f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 60);
		} else if(id == 8) {
			coef.put("HEART_BEAT_COEF", 0.05f);
			coef.put("DIST_COEF", 0.05f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.04f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 40);
		} else if(id == 9) {
			// Gun 9 is the only gun with SHOW_WIND true.
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.03f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.03f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", true);
			coef.put("DAMAGE", 80);
		} else if(id == 10) {
			coef.put("HEART_BEAT_COEF", 0.07f);
			coef.put("DIST_COEF", 0.02f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.02f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 100);
		} else if(id == 11) {
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.09f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.09f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 80);
		} else if(id == 12) {
			coef.put("HEART_BEAT_COEF", 0.05f);
			coef.put("DIST_COEF", 0.05f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.03f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 80);
		} else if(id == 13) {
			coef.put("HEART_BEAT_COEF", 0.03f);
			coef.put("DIST_COEF", 0.03f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.02f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 100);
		} else if(id == 14) {
			// Gun 14 has the smallest coefficients and is also the only gun given the extra flash
			// bitmap in run.
			coef.put("HEART_BEAT_COEF", 0.01f);
			coef.put("DIST_COEF", 0.01f);
			coef.put("RAN_OFFSET_COEF", 0.01f);
			coef.put("WIND_COEF", 0.01f);
			coef.put("GUN_READY", 500L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 100);
		} else {
			coef.put("HEART_BEAT_COEF", 0.1f);
			coef.put("DIST_COEF", 0.06f);
			coef.put("RAN_OFFSET_COEF", 0.02f);
			coef.put("WIND_COEF", 0.08f);
			coef.put("GUN_READY", 800L);
			coef.put("SHOW_WIND", false);
			coef.put("DAMAGE", 20);
		}
		return coef;
	}
	
	/**
	 * On an 800-wide screen size "1" gives (int)(64.0) = 64 px and any other size 100 px.
	 */
	private int getSpriteWidth(String s) {
		return s.equals("1") ? (int)(width*SIZE_1_W_COEF) : (int)(width*SIZE_0_W_COEF);
	}
	
	private int getSpriteHeight(String s) {
		return s.equals("1") ? (int)(height*SIZE_1_H_COEF) : (int)(height*SIZE_0_H_COEF);
	}
	
	/**
	 * Sprite sets are keyed by "<direction>_<size>"; the first request loads 4 stand, 5 fall and 4
	 * mask frames (13 bitmaps) from zombie_<direction>_s|f|m_<i>, and later zombies with the same
	 * pair share those same arrays.
	 */
	private HashMap<String, Bitmap[]> getFromCache(String direction, String size, Resources res, String pack, HashMap<String, HashMap<String, Bitmap[]>> spriteCache) {
		HashMap<String, Bitmap[]> sprites = spriteCache.get(direction+"_"+size);
		if(sprites == null) {
			int spriteWidth = this.getSpriteWidth(size);
			int spriteHeight = this.getSpriteHeight(size);
			Bitmap[] standSprites = new Bitmap[TARGET_FRAMES];
			for(int i=0; i<TARGET_FRAMES; i++) {
				standSprites[i] = loadBitmap(res.getDrawable(res.getIdentifier("zombie_"+direction+"_s_"+i, DRAWABLE, pack)),
						spriteWidth, spriteHeight, Config.ARGB_8888);
			}
			Bitmap[] fallSprites  = new Bitmap[FALL_FRAMES];
			for(int i=0; i<FALL_FRAMES; i++) {
				fallSprites[i] = loadBitmap(res.getDrawable(res.getIdentifier("zombie_"+direction+"_f_"+i, DRAWABLE, pack)),
						spriteWidth, spriteHeight, Config.ARGB_8888);
			}
			Bitmap[] maskSprites = new Bitmap[TARGET_FRAMES];
			for(int i=0; i<TARGET_FRAMES; i++) {
				// Mask frames are rendered without alpha, like the level mask.
				maskSprites[i] = loadBitmap(res.getDrawable(res.getIdentifier("zombie_"+direction+"_m_"+i, DRAWABLE, pack)),
						spriteWidth, spriteHeight, Config.RGB_565);
			}
			sprites = new HashMap<String, Bitmap[]>();
			sprites.put("STAND", standSprites);
			sprites.put("FALL", fallSprites);
			sprites.put("MASK", maskSprites);
			spriteCache.put(direction+"_"+size, sprites);
			return sprites;
		} else {
			return sprites;
		}
	}
	
	/**
	 * Checks "0", unlike the sprite size helpers that check "1"; at height 480 size "0" gives 17
	 * and any other value 15.
	 */
	private int getTitleSize(String s) {
		return s.equals("0") ? (int)(height*TITLE_SIZE_0) : (int)(height*TITLE_SIZE_1);
	}

	/**
	 * Attributes are read by position, so their order in the XML matters: for a zombie 0 is the x
	 * fraction, 1 the y fraction, 2 the size, 3 the type (also used as the sprite key), 4 an
	 * integer passed to Zombie and 5 the front marker; for a flag 0 and 1 give the position and 2
	 * and 3 the size fractions.
	 */
	private void loadLocation(String name, SoundManager manager, float wind, Typeface font, int level) {
		Resources res = context.getResources();
		String pack = context.getPackageName();
		// Flipped on every zombie element, so the first zombie gets true, the second false, and so
		// on through the file.
		boolean rightDir = false;
		// The cache lives only for this location and shares bitmaps between zombies with the same
		// type and size.
		HashMap<String, HashMap<String, Bitmap[]>> spriteCache = new HashMap<String, HashMap<String, Bitmap[]>>();
		// The resource name is built as level_<level>_<subLevel>. The loop visits every parser
		// event up to END_DOCUMENT. The parser is closed when the try ends.
		try (XmlResourceParser xml = res.getXml(res.getIdentifier(name, "xml", pack))) {
			while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlPullParser.START_TAG) {
					if (xml.getName().equals("zombie")) {
						if (rightDir) {
							rightDir = false;
						} else {
							rightDir = true;
						}
						int type = Integer.parseInt(xml.getAttributeValue(3));
						int titleSize = this.getTitleSize(xml.getAttributeValue(2));
						// Attribute 5 equal to "1" puts the zombie in zombiesFront, and anything
						// else puts it in zombies; run counts both lists as active targets.
						if (xml.getAttributeValue(5).equals("1")) {
							state.zombiesFront.add(new Zombie(this.getFromCache(xml.getAttributeValue(3), xml.getAttributeValue(2), res, pack, spriteCache),
									(int) (width * Float.parseFloat(xml.getAttributeValue(0))),
									(int) (height * Float.parseFloat(xml.getAttributeValue(1))),
									rightDir, Integer.parseInt(xml.getAttributeValue(4)), manager,
									type, titleSize, font));
						} else {
							state.zombies.add(new Zombie(this.getFromCache(xml.getAttributeValue(3), xml.getAttributeValue(2), res, pack, spriteCache),
									(int) (width * Float.parseFloat(xml.getAttributeValue(0))),
									(int) (height * Float.parseFloat(xml.getAttributeValue(1))),
									rightDir, Integer.parseInt(xml.getAttributeValue(4)), manager,
									type, titleSize, font));
						}
					} else if (xml.getName().equals("flag")) {
						Bitmap[] flagSprites = new Bitmap[FLAG_FRAMES];
						// dir 1 is a still flag with a single frame (direction 0);
						// dir 0 maps to direction -1, dir 2 to direction 1
						int dir = random.nextInt(3);
						// Level 2 always gets dir 1, so its flag is still and its wind direction
						// is 0.
						if(level == 2) dir = 1;
						for (int i = 0; i < FLAG_FRAMES; i++) {
							// Frame names look like flag_2_03; for dir 1 the loop stops after
							// flag_<dir>_00, leaving the other three slots null.
							flagSprites[i] = loadBitmap(res.getDrawable(res.getIdentifier("flag_"+ dir + "_0" + i, DRAWABLE, pack)), 
									(int) (width * Float.parseFloat(xml.getAttributeValue(2))), 
									(int) (height * Float.parseFloat(xml.getAttributeValue(3))), 
									Config.ARGB_8888);
							if(dir == 1) break;
						}
						int direction = 0;
						if (dir == 0) direction = -1;
						else if (dir == 2) direction = 1;
						state.flag = new Flag(flagSprites, 
								(int) (width * Float.parseFloat(xml.getAttributeValue(0))), 
								(int) (height * Float.parseFloat(xml.getAttributeValue(1))), direction, 
								height, wind);
					}
				}
				xml.next();
			}
			// Clearing the map drops only the cache entries; the bitmaps stay referenced by the
			// zombies that use them.
			spriteCache.clear();
		} catch (XmlPullParserException e) {
			// Parser and I/O errors are printed and swallowed, so run goes on with the zombies
			// read so far and possibly no flag, which it treats as wind direction 0.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the drawable stretched to exactly width x height in a new bitmap, without keeping
	 * its aspect ratio; Bitmap.createBitmap throws IllegalArgumentException when either size is 0.
	 */
	public static Bitmap loadBitmap(Drawable sprite, int width, int height, Config conf) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, conf); 
	    Canvas canvas = new Canvas(bitmap); 
	    sprite.setBounds(0, 0, width, height);
	    sprite.draw(canvas);
	    return bitmap;
	}
	
	//**helper**
	public static int getSlotPrice(int slot) {
		// Slot 0 and any slot outside 1..11 cost 0.
		int price = 0;
		if(slot == 1) price = 3000;
		else if(slot == 2) price = 5000;
		else if(slot == 3) price = 10000;
		else if(slot == 4) price = 15000;
		else if(slot == 5) price = 20000;
		else if(slot == 6) price = 25000;
		else if(slot == 7) price = 35000;
		else if(slot == 8) price = 50000;
		else if(slot == 9) price = 80000;
		else if(slot == 10) price = 100000;
		else if(slot == 11) price = 180000;
		return price;
	}
	
	/**
	 * Item 1 costs 500, and every other item id costs 2000.
	 */
	public static int getItemPrice(int item) {
		int price = 2000;
		if(item == 1) price = 500;
		return price;
	}
	
}
