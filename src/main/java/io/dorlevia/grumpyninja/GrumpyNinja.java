package io.dorlevia.grumpyninja;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.screens.AbstractGameScreen;
import io.dorlevia.grumpyninja.screens.ActionResolver;
import io.dorlevia.grumpyninja.screens.MenuScreen;
import io.dorlevia.grumpyninja.screens.transitions.ScreenTransition;
import io.dorlevia.grumpyninja.util.AudioManager;
import io.dorlevia.grumpyninja.util.GamePreferences;

/**
 * The game: loads the assets and settings, plays the music and switches between screens, with an
 * optional transition that draws both screens into frame buffers.
 */
public class GrumpyNinja extends ApplicationAdapter {

	/**
	 * Game service bridge of the platform that starts the game.
	 */
	public static ActionResolver actionResolver;

	private AbstractGameScreen currScreen;
	private AbstractGameScreen nextScreen;
	private FrameBuffer currFbo;
	private FrameBuffer nextFbo;
	private SpriteBatch batch;
	private float t;
	private ScreenTransition screenTransition;

	/**
	 * Static, so any screen can reach the game services without a reference to the game. Each new
	 * GrumpyNinja replaces the value for all screens.
	 */
	public GrumpyNinja(ActionResolver actionResolver) {
		GrumpyNinja.actionResolver = actionResolver;
	}

	@Override
	public void create() {
		// The assets are loaded before the preferences, and both are loaded before the music
		// starts, because AudioManager reads the music setting and volume from GamePreferences.
		Assets.instance.init(new AssetManager());
		GamePreferences.instance.load();
		AudioManager.instance.play(Assets.instance.music);
		setScreen(new MenuScreen(this), null);
	}

	/**
	 * The new screen is shown at once but gets input only when the transition has ended; without a
	 * transition it takes over on the next frame.
	 */
	public void setScreen(AbstractGameScreen screen, ScreenTransition screenTransition) {
		int w = Gdx.graphics.getWidth();
		int h = Gdx.graphics.getHeight();
		// The batch and both frame buffers are made once, at the window size of the first screen
		// change. Resize does not rebuild them.
		if (batch == null) {
			batch = new SpriteBatch();
			currFbo = new FrameBuffer(Format.RGB888, w, h, false);
			nextFbo = new FrameBuffer(Format.RGB888, w, h, false);
		}
		nextScreen = screen;
		nextScreen.show();
		nextScreen.resize(w, h);
		// The new screen draws one frame with no time passing. Then both screens are paused, and
		// input is cut so that neither reacts until render ends the change.
		nextScreen.render(0);
		if (currScreen != null) currScreen.pause();
		nextScreen.pause();
		Gdx.input.setInputProcessor(null);
		this.screenTransition = screenTransition;
		t = 0;
	}

	@Override
	public void render() {
		// a long frame, e.g. while loading, must not make the world jump
		float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 1.0f / 30.0f);

		if (nextScreen == null) {
			if (currScreen != null) currScreen.render(deltaTime);
			return;
		}

		// With no transition the duration is 0, so the first render after setScreen finishes the
		// change at once and draws nothing that frame.
		float duration = screenTransition == null ? 0 : screenTransition.getDuration();
		t = Math.min(t + deltaTime, duration);
		if (t >= duration) {
			// The old screen is hidden before the new one resumes and gets input.
			if (currScreen != null) currScreen.hide();
			nextScreen.resume();
			Gdx.input.setInputProcessor(nextScreen.getInputProcessor());
			currScreen = nextScreen;
			nextScreen = null;
			screenTransition = null;
		} else {
			currFbo.begin();
			if (currScreen != null) currScreen.render(deltaTime);
			currFbo.end();
			nextFbo.begin();
			nextScreen.render(deltaTime);
			nextFbo.end();
			// Here t < duration, so the duration is above 0 and the progress lies in [0, 1).
			screenTransition.render(batch, currFbo.getColorBufferTexture(), nextFbo.getColorBufferTexture(), t / duration);
		}
	}

	@Override
	public void resize(int width, int height) {
		if (currScreen != null) currScreen.resize(width, height);
		if (nextScreen != null) nextScreen.resize(width, height);
	}

	@Override
	public void pause() {
		if (currScreen != null) currScreen.pause();
	}

	@Override
	public void resume() {
		if (currScreen != null) currScreen.resume();
	}
}
