/*
 * Keeps the player's sound, music, volume and FPS counter settings as public fields that load
 * fills from the preferences file and save writes back. The debug flag is instead read and written
 * straight through the file.
 */
package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Single shared instance of the player's settings, stored in the Constants.PREFERENCES file.
 */
public class GamePreferences {

	public static final GamePreferences instance = new GamePreferences();

	public boolean sound;
	public boolean music;
	public float volSound;
	public float volMusic;
	public boolean showFpsCounter;

	private Preferences prefs;

	/**
	 * Runs at first use of the class, so Gdx.app must already be set by then.
	 */
	private GamePreferences() {
		prefs = Gdx.app.getPreferences(Constants.PREFERENCES);
	}

	/**
	 * Missing keys fall back to sound and music on, both volumes 0.5, and the FPS counter off.
	 */
	public void load() {
		sound = prefs.getBoolean("sound", true);
		music = prefs.getBoolean("music", true);
		volSound = prefs.getFloat("volSound", 0.5f);
		volMusic = prefs.getFloat("volMusic", 0.5f);
		showFpsCounter = prefs.getBoolean("showFpsCounter", false);
	}

	public void save() {
		prefs.putBoolean("sound", sound);
		prefs.putBoolean("music", music);
		prefs.putFloat("volSound", volSound);
		prefs.putFloat("volMusic", volMusic);
		prefs.putBoolean("showFpsCounter", showFpsCounter);
		prefs.flush();
	}

	public boolean isDebug() {
		return prefs.getBoolean("debug", false);
	}

	public void setDebug(boolean debug) {
		prefs.putBoolean("debug", debug);
		prefs.flush();
	}
}
