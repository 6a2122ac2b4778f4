package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Single shared player of sounds and music that obeys the sound and music settings of
 * GamePreferences.
 */
public class AudioManager {

	public static final AudioManager instance = new AudioManager();

	private Music playingMusic;

	private AudioManager() {}

	public void play(Sound sound) {
		if (!GamePreferences.instance.sound) return;
		// The volume is the stored sound setting; it is not set per call.
		sound.play(GamePreferences.instance.volSound);
	}

	/**
	 * The track is kept as the playing music even while music is off, so turning music on later
	 * starts it.
	 */
	public void play(Music music) {
		// stop rewinds the old track. A track passed again after stop starts from the beginning.
		if (playingMusic != null) playingMusic.stop();
		playingMusic = music;
		playingMusic.setLooping(true);
		onSettingsUpdated();
	}

	public void onSettingsUpdated() {
		if (playingMusic == null) return;
		playingMusic.setVolume(GamePreferences.instance.volMusic);
		if (GamePreferences.instance.music) {
			if (!playingMusic.isPlaying()) playingMusic.play();
		} else {
			// pause keeps the position, so turning music back on continues where it stopped.
			playingMusic.pause();
		}
	}
}
