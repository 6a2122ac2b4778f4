/*
 * Draws a cross-fade between the two frame-buffer textures for the screen switcher, reusing one
 * shared instance whose duration init sets.
 */
package io.dorlevia.grumpyninja.screens.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;

/**
 * Cross-fade: the next screen is drawn over the current one with growing opacity.
 */
public class ScreenTransitionFade implements ScreenTransition {

	/**
	 * One object for all fades; each init call overwrites its duration for every holder of it.
	 */
	private static final ScreenTransitionFade instance = new ScreenTransitionFade();

	private float duration;

	public static ScreenTransitionFade init(float duration) {
		instance.duration = duration;
		return instance;
	}

	@Override
	public float getDuration() {
		return duration;
	}

	@Override
	public void render(SpriteBatch batch, Texture currentScreen, Texture nextScreen, float alpha) {
		float w = currentScreen.getWidth();
		float h = currentScreen.getHeight();
		// Eases the linear progress: with fade, 0.25 becomes about 0.10 and 0.5 stays 0.5, so the
		// blend starts and ends slowly.
		alpha = Interpolation.fade.apply(alpha);

		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		batch.setColor(1, 1, 1, 1);
		// frame buffer textures are upside down, so both are drawn flipped on y
		batch.draw(currentScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, currentScreen.getWidth(), currentScreen.getHeight(),
				false, true);
		batch.setColor(1, 1, 1, alpha);
		batch.draw(nextScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, nextScreen.getWidth(), nextScreen.getHeight(), false,
				true);
		// Resets the tint so later users of the shared batch draw at full opacity.
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}
}
