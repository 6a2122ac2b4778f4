/*
 * Compile-time tuning for the whole game: world and GUI viewport sizes, physics scale, ninja
 * movement and camera offsets, timers and costs, achievement thresholds, Box2D collision filter
 * bits, and asset and preference paths. Several values are derived from others here, so changing a
 * base value also moves the values built from it.
 */
package io.dorlevia.grumpyninja.util;

public class Constants {
	public static final boolean DRAW_WORLD = true;
	/**
	 * SCALE below is its reciprocal, so changing this rescales everything converted with SCALE.
	 */
	public static final float PPM = 32.0f;
	/**
	 * 1 / 32 = 0.03125; for example 64 * SCALE = 2.
	 */
	public static final float SCALE = 1.0f / PPM;
	public static final float NINJA_SCALE = 0.012f;
	// debug constants ------
	public static final boolean DRAW_BACKGROUND_IMAGE = true;
	public static final boolean DRAW_BACKGROUND_FAR = true;
	public static final boolean DRAW_BACKGROUND_NEAR = true;
	// ----------------------
	// ui constants
	public static final float VIEWPORT_WIDTH = 32.0f;
	public static final float VIEWPORT_HEIGHT = 18.0f;	
	/**
	 * With 1280 by 720 here and 32 by 18 for the world viewport, both are 16:9 and one world unit
	 * spans 40 GUI units on each axis.
	 */
	public static final float VIEWPORT_GUI_WIDTH = 1280;
	public static final float VIEWPORT_GUI_HEIGHT = 720;
	public static final float VIEWPORT_WIDTH_BG_FAR = 512.0f;
	public static final float VIEWPORT_HEIGHT_BG_FAR = 248.0f;
	public static final float VIEWPORT_WIDTH_BG_NEAR = 256.0f;
	public static final float VIEWPORT_HEIGHT_BG_NEAR = 142.0f;
		
	public static final float PROGRESS_BAR_X = 50;
	public static final float PROGRESS_BAR_Y = 630;	
	
	// ninja constants
	public static final float MAX_VELOCITY_X = 28.0f / 2.0f;
	/**
	 * Both caps are halved values: 14 for X above and 25 here.
	 */
	public static final float MAX_VELOCITY_Y = 50.0f / 2.0f;
	public static final float CAMERA_STARTING_POSITION_X = 15.4f;
	public static final float CAMERA_STARTING_POSITION_Y = 15f;
	/**
	 * Derived: 15 + 13 = 28.
	 */
	public static final float CAMERA_MEDIAN_Y = CAMERA_STARTING_POSITION_Y + 13f;
	public static final float NINJA_CAMERA_OFFSET_X = 9.5f;
	public static final float NINJA_CAMERA_OFFSET_Y = 2.6f;
	public static final float NINJA_CAMERA_MAX_OFFSET_Y = 2.0f;
	public static final float STAMINA_PER_SECOND = 10.0f;
	public static final float STAMINA_PER_JUMP = 25.0f;
	public static final float NINJA_STARTING_POSITION_X = 6f;
	public static final float NINJA_STARTING_POSITION_Y = 13f;
	public static final float NINJA_GAME_OVER_Y = -5f;
	/**
	 * 30 / 1000 = 0.03.
	 */
	public static final float SHURIKEN_SPEED = 30.0f / 1000.0f;
	public static final float GAME_OVER_DELAY = 1.2f;
	public static final float SCORE_PER_METER = 0.07f;
	public static final float SCORE_PER_ENERGY = 0f;
	public static final float SPEED_INCREASE_TIMER = 5;
	/**
	 * Derived: 5 * 2.4 = 12, so this timer is 2.4 times the speed timer.
	 */
	public static final float DIFFICULTY_INCREASE_TIMER = SPEED_INCREASE_TIMER  * 2.4f;
	public static final float SPEED_CAP = 2;
	public static final float DIFFICULTY_CAP = 10;
	
	// projectile and world constants
	public static float MOVEMENT_VELOCITY = 15.0f;
	/**
	 * Like MOVEMENT_VELOCITY above, not final, so both can be reassigned at run time, unlike every
	 * other value here.
	 */
	public static float JUMP_VELOCITY = 22.0f;
	public static final float PROJECTILE_INTERVAL_MIN = 0.7f;
	public static final float PROJECTILE_INTERVAL_MAX = 3.5f;
	public static final float SLOW_MO_TIME = 12.0f;
	public static final float INVUL_TIME = 8.0f;
	public static final int INVUL_COST = 9;
	public static final int SLOW_MO_COST = 12;
	public static final float EFFECT_PRELOAD = 10f;
	public static final float SPARK_SPEED = 1.4f;
	public static final float SPARK_STAY_AT_TARGET = 0.4f;
	
	// achievement values
	public static final int achievement_marksman = 5;
	/**
	 * Achievements.submitLastScores tests each threshold in this block with >=: the marksman tiers
	 * against the last killing spree, kamikaze against the stored bomb streak, gravity defier
	 * against the longest jump, escapist, peace lover and tree hugger against the pacifist
	 * distance, the crystal tiers against stored crystals, and the last three against games
	 * played.
	 */
	public static final int achievement_elite_marksman = 10;
	public static final int achievement_expert_marksman = 20;
	public static final int achievement_kamikaze = 10;
	public static final int achievement_gravity_defier = 40;
	public static final int achievement_escapist = 500;
	public static final int achievement_peace_lover = 1000;
	public static final int achievement_tree_hugger = 2000;
	public static final int achievement_give_me_crystals = 100;
	public static final int achievement_more_crystals = 1000;
	public static final int achievement_zillions = 10000;	
	public static final int achievement_beginner = 10;
	public static final int achievement_getting_a_hang_of_it = 50;
	public static final int achievement_i_hate_those_bombs = 100;
	
	// entity category and mask
	public static final short CATEGORY_SCENERY = 0x0008;
	/**
	 * Categories are single bits (player 1, bomb 2, coin 4, scenery 8); Box2D lets two fixtures
	 * collide only when each mask holds the other's category bit, and -1 sets all 16 bits so
	 * scenery accepts every category.
	 */
	public static final short MASK_SCENERY = -1;	
	public static final short CATEGORY_PLAYER = 0x0001;
	/**
	 * Qualified names allow use of constants declared further down; as compile-time constants this
	 * folds to 8 | 2 | 4 = 14.
	 */
	public static final short MASK_PLAYER = CATEGORY_SCENERY | Constants.CATEGORY_BOMB | Constants.CATEGORY_COIN;	
	public static final short CATEGORY_BOMB = 0x0002;
	/**
	 * 1 | 8 = 9: bombs hit the player and scenery but pass through other bombs and coins.
	 */
	public static final short MASK_BOMB = CATEGORY_PLAYER | CATEGORY_SCENERY;	
	public static final short CATEGORY_COIN = 0x0004;
	/**
	 * Together with the player's mask, this means coin contacts arise only with the player.
	 */
	public static final short MASK_COIN = CATEGORY_PLAYER;	
	
	
	
	
	
	// level definitions	
	public static final String LEVEL_01 = "levels/map01.tmx";
	
	// skin
	public static final String TEXTURE_ATLAS_GAME_OBJECTS = "images/ninjarun-game.pack";
	public static final String TEXTURE_ATLAS_UI = "images/ninjarun-ui.pack";
	public static final String SKIN_NINJARUN_UI = "images/ninjarun-ui.json";
	
	// shader
	public static final String shaderMonochromeVertex = "shaders/monochrome.vs";
	public static final String shaderMonochromeFragment = "shaders/monochrome.fs";
	
	// preferences
	public static final String PREFERENCES = "ninjarun.prefs";
	// achievements
	public static final String ACHIEVEMENTS = "ninjarun.achievs";
}
