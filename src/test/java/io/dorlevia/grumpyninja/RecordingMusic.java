/*
 * Implements Music with a single boolean that play sets and pause and stop clear, so a test can
 * see whether AudioManager last started or paused the track; every other call does nothing, and
 * the other getters return fixed values.
 */
package io.dorlevia.grumpyninja;

import com.badlogic.gdx.audio.Music;

/**
 * A music track that only remembers how it was told to play.
 */
public class RecordingMusic implements Music {
	/**
	 * Starts false, like a track that was never played.
	 */
	boolean playing;

	@Override public void play() { playing = true; }
	@Override public void pause() { playing = false; }
	@Override public void stop() { playing = false; }
	@Override public boolean isPlaying() { return playing; }
	@Override public void setLooping(boolean isLooping) {}
	@Override public boolean isLooping() { return true; }
	@Override public void setVolume(float volume) {}
	@Override public float getVolume() { return 0; }
	@Override public void setPan(float pan, float volume) {}
	@Override public void setPosition(float position) {}
	@Override public float getPosition() { return 0; }
	@Override public void dispose() {}
	@Override public void setOnCompletionListener(OnCompletionListener listener) {}
}
