package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Plays a list of frames in a loop, each shown for the same delay.
 */
public class Animation {

	private TextureRegion[] frames;
	private float time;
	private float delay;
	private int currentFrame;

	public void setFrames(TextureRegion[] frames, float delay) {
		this.frames = frames;
		this.delay = delay;
		time = 0;
		currentFrame = 0;
	}

	public void update(float dt) {
		time += dt;
		// After a long dt, several frames are skipped. delay must be above 0, or this loop never
		// ends.
		while (time >= delay) {
			time -= delay;
			currentFrame = (currentFrame + 1) % frames.length;
		}
	}

	/**
	 * Null until frames are set.
	 */
	public TextureRegion getFrame() {
		return frames == null ? null : frames[currentFrame];
	}

	public boolean isLastFrame() {
		return currentFrame == frames.length - 1;
	}

	/**
	 * There is no range check. The index must stay below the number of frames set.
	 */
	public void setCurrentFrame(int currentFrame) {
		this.currentFrame = currentFrame;
	}
}
