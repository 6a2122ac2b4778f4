package io.dorlevia.grumpyninja.screens;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

import io.dorlevia.grumpyninja.GrumpyNinja;

/**
 * A screen of the game; GrumpyNinja hands input to getInputProcessor once the screen is shown.
 */
public abstract class AbstractGameScreen implements Screen {

	/**
	 * On setScreen, GrumpyNinja calls show, resize, render(0) and pause. It calls resume when the
	 * transition has ended.
	 */
	protected GrumpyNinja game;

	public AbstractGameScreen(GrumpyNinja game) {
		this.game = game;
	}

	/**
	 * GrumpyNinja makes this the only Gdx input processor. It may be null.
	 */
	public abstract InputProcessor getInputProcessor();

	/**
	 * Textures are managed by libGDX and the assets stay loaded, so nothing has to be restored.
	 */
	@Override
	public void resume() {}

	/**
	 * Each screen releases its resources in hide.
	 */
	@Override
	public void dispose() {}
}
