package io.dorlevia.grumpyninja.screens.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;

/**
 * Slides the next screen in over the current one, or with slideOut the current screen away from
 * over the next one, in the given direction.
 */
public class ScreenTransitionSlide implements ScreenTransition {

	/**
	 * Any other value leaves the moving screen at 0, 0, covering the other.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int UP = 3;
	public static final int DOWN = 4;

	/**
	 * One shared instance. Each init overwrites all four settings for every holder of it.
	 */
	private static final ScreenTransitionSlide instance = new ScreenTransitionSlide();

	private float duration;
	private int direction;
	private boolean slideOut;
	private Interpolation easing;

	public static ScreenTransitionSlide init(float duration, int direction, boolean slideOut, Interpolation easing) {
		instance.duration = duration;
		instance.direction = direction;
		instance.slideOut = slideOut;
		instance.easing = easing;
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
		float x = 0;
		float y = 0;
		// With no easing, the progress is linear.
		if (easing != null) alpha = easing.apply(alpha);

		// distance still to travel: the moving screen starts a whole screen away when sliding in
		float remaining = slideOut ? alpha : 1.0f - alpha;
		// Sliding in LEFT at progress 0.25 on a 1280 wide screen gives remaining 0.75 and x = 960.
		// The next screen enters from the right. Sliding out LEFT at 0.25 gives x = -320.
		switch (direction) {
		case LEFT:
			x = slideOut ? -w * remaining : w * remaining;
			break;
		case RIGHT:
			x = slideOut ? w * remaining : -w * remaining;
			break;
		case UP:
			// The batch's y grows upward, so UP sliding in starts the screen h below and raises
			// it.
			y = slideOut ? h * remaining : -h * remaining;
			break;
		case DOWN:
			y = slideOut ? -h * remaining : h * remaining;
			break;
		}

		// the screen that moves is drawn on top
		Texture bottom = slideOut ? nextScreen : currentScreen;
		Texture top = slideOut ? currentScreen : nextScreen;

		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		batch.draw(bottom, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, bottom.getWidth(), bottom.getHeight(), false, true);
		batch.draw(top, x, y, 0, 0, w, h, 1, 1, 0, 0, 0, top.getWidth(), top.getHeight(), false, true);
		batch.end();
	}
}
