/*
 * Fixed tuning values for building, platform and coin placement, kept as integer and float
 * constants in one place.
 */
package io.dorlevia.grumpyninja.util;

public class RooftopSettings {
    public static final int BUILDING_HEIGHT = 10;
    public static final float PLATFORM_HEIGHT = 10;    
    /**
     * Each MIN/MAX pair gives a lower and an upper bound; the first building's range of 20 to 30
     * sits above the 7 to 15 used for later buildings, and platforms range from 5 to 40.
     */
    public static final int FIRST_BUILDING_LENGTH_MIN = 20;
    public static final int FIRST_BUILDING_LENGTH_MAX = 30;
    public static final int BUILDING_LENGTH_MIN = 7;
    public static final int BUILDING_LENGTH_MAX = 15;
    public static final float PLATFORM_MIN = 5;
    public static final float PLATFORM_MAX = 40;
    public static final int MIN_PLATFORM_DISTANCE = 4;
    public static final int MIN_COINS = 3;
    public static final int TILESIZE = 64;
    public static final float TPM = 0.5f;
    public static final float FIRST_BUILDING_POSITION_Y = 11.7f;
    public static final int COIN_JUMP_CHANCE = 30;
    public static final int COIN_BUILDING_CHANCE = 50;
    public static final int LEVEL_DEFINITION_OFFSET = -4;
    public static final float COIN_DELTA = 2;
    public static final float COIN_BUILDING_DELTA = 3;
    public static final float BEZIER_DELTA = 6;
    public static final float COIN_INTERVAL = 3;
    public static final float TILES_Y_OFFSET = 0.4f;
}
