/*
 * Contract for screen transitions: each gives a duration and draws the current and next screen
 * textures at a given alpha.
 */
package io.dorlevia.grumpyninja.screens.transitions;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface ScreenTransition {
	public float getDuration();

	public void render(SpriteBatch batch, Texture currentScreen,	Texture nextScreen, float alpha);
}
