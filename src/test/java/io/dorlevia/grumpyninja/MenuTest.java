/*
 * Drives the main menu through GameHarness by clicking its buttons and stepping time. It then
 * checks what each click leaves in GamePreferences, the saved preferences file, a recorded music
 * track, the active input processor and the game services. Each test starts from the same saved
 * settings, on a menu reached after 2.5 s of stepping. Menu buttons are found by their skin style
 * and text buttons by their trimmed visible text, so the tests depend on style names and labels,
 * not on layout. The active screen is read from the type of the current input processor: a Stage
 * for the menu, an InputMultiplexer for the game and null during a fade.
 */
package io.dorlevia.grumpyninja;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;

import io.dorlevia.grumpyninja.desktop.GameServicesStandIn;
import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.game.WorldController.GameState;
import io.dorlevia.grumpyninja.util.Achievements;
import io.dorlevia.grumpyninja.util.AudioManager;
import io.dorlevia.grumpyninja.util.Constants;
import io.dorlevia.grumpyninja.util.GamePreferences;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest {

	/**
	 * Records, in call order, which of the two overridden service calls the menu made; every other
	 * call runs the GameServicesStandIn code unchanged.
	 */
	ArrayList<String> serviceCalls = new ArrayList<String>();
	GameServicesStandIn services = new GameServicesStandIn() {
		@Override
		public void getLeaderboardGPGS() {
			serviceCalls.add("leaderboards");
		}

		@Override
		public void getAchievementsGPGS() {
			serviceCalls.add("achievements");
		}
	};
	GameHarness harness;

	@BeforeEach
	void startOnMenu() {
		GameHarness.boot();
		// Sound and music on at half volume, with no FPS counter, are saved before the harness is
		// built, so the Save and Cancel tests compare against known values.
		GamePreferences prefs = GamePreferences.instance;
		prefs.sound = true;
		prefs.music = true;
		prefs.volSound = 0.5f;
		prefs.volMusic = 0.5f;
		prefs.showFpsCounter = false;
		prefs.save();
		harness = new GameHarness(services);
		harness.step(2.5f);
	}

	/**
	 * The style object is fetched from the skin and matched by identity (==), so only a button
	 * using exactly that style matches; find returns the first actor the predicate accepts.
	 */
	Button menuButton(String style) {
		Button.ButtonStyle buttonStyle = Assets.instance.uiSkin.get(style, Button.ButtonStyle.class);
		return (Button) harness.find(a -> a instanceof Button && ((Button) a).getStyle() == buttonStyle);
	}

	/**
	 * Both the button and its parent must be visible, so a button left in a hidden window is
	 * skipped; the text is trimmed so labels padded with spaces still match.
	 */
	Actor textButton(String text) {
		return harness.find(a -> a instanceof TextButton && a.isVisible() && a.getParent().isVisible()
				&& ((TextButton) a).getText().toString().trim().equals(text));
	}

	/**
	 * The predicate always returns false, so find visits every actor and the matches are gathered
	 * in visiting order; the tests rely on that order when they pick boxes and sliders by index.
	 */
	Array<Actor> all(Class<?> type) {
		Array<Actor> found = new Array<Actor>();
		harness.find(a -> {
			if (type.isInstance(a)) found.add(a);
			return false;
		});
		return found;
	}

	boolean onMenu() {
		return harness.processor() instanceof Stage;
	}

	@Test
	void optionsSaveKeepsTheSettingsAndAppliesThemToTheMusic() {
		RecordingMusic music = new RecordingMusic();
		AudioManager.instance.play(music);
		assertTrue(music.playing);

		harness.click(menuButton("options"));
		harness.step(0.1f);
		Array<Actor> boxes = all(CheckBox.class);
		Array<Actor> sliders = all(Slider.class);
		// The check boxes and the slider are addressed by position in the actor tree: sound,
		// music, FPS counter, then sound volume.
		harness.click(boxes.get(0)); // sound off
		harness.click(boxes.get(1)); // music off
		harness.click(boxes.get(2)); // FPS counter on
		harness.click(sliders.get(0), 0.99f); // sound volume to the top
		harness.click(textButton("Save"));

		assertFalse(music.playing, "music off pauses the playing track");
		// Reloading rereads the saved values, so the assertions check what was written and not
		// only the fields in memory.
		GamePreferences.instance.load();
		assertFalse(GamePreferences.instance.sound);
		assertFalse(GamePreferences.instance.music);
		assertTrue(GamePreferences.instance.showFpsCounter);
		assertEquals(1.0f, GamePreferences.instance.volSound, 0.01f);
		// Reads the file directly with a default of true, so this fails if no "sound" key was
		// written at all.
		assertFalse(Gdx.app.getPreferences(Constants.PREFERENCES).getBoolean("sound", true), "saved to the file");
		// Index 1 is the options window in visiting order; at least one other Window comes before
		// it.
		assertFalse(all(Window.class).get(1).isVisible(), "Save closes the window");
	}

	@Test
	void optionsCancelDropsTheChanges() {
		harness.click(menuButton("options"));
		harness.step(0.1f);
		// Turns sound off and then cancels; after reloading, sound is still the true saved in
		// startOnMenu.
		harness.click(all(CheckBox.class).get(0));
		harness.click(textButton("Cancel"));

		GamePreferences.instance.load();
		assertTrue(GamePreferences.instance.sound);
	}

	@Test
	void aboutBlocksTheMenuUntilOk() {
		harness.click(menuButton("about"));
		// Play is clicked while About is open, and the menu must ignore it.
		harness.click(menuButton("play"));
		harness.step(1.0f);
		assertTrue(onMenu(), "Play does nothing while About is open");

		// OK closes About, so the same Play click now leads on to the game.
		harness.click(textButton("OK"));
		harness.click(menuButton("play"));
		harness.step(1.0f);
		assertTrue(harness.processor() instanceof InputMultiplexer, "the game screen has taken over");
	}

	@Test
	void achievementsAndLeaderboardsReachTheGameServices() {
		harness.click(menuButton("achievements"));
		harness.click(menuButton("leaderboards"));
		// Checks both the count and the order: each button gives exactly one call.
		assertEquals(2, serviceCalls.size());
		assertEquals("achievements", serviceCalls.get(0));
		assertEquals("leaderboards", serviceCalls.get(1));
	}

	@Test
	void playFadesToTheGameAndEscapeSlidesBack() {
		harness.click(menuButton("play"));
		// At 0.3 s the fade is still running and input is null; by 0.9 s in total the game screen
		// holds input.
		harness.step(0.3f);
		assertNull(harness.processor(), "no input during the fade");
		harness.step(0.6f);
		assertTrue(harness.processor() instanceof InputMultiplexer);

		harness.key(Keys.ESCAPE);
		harness.step(1.0f);
		assertTrue(onMenu());
	}

	@Test
	void twentyPressesOnTheNinjaTitleToggleDebugAndRestartTheTutorial() {
		// The flag is read first because it depends on saved state, so the test checks a flip and
		// not a fixed value.
		boolean debug = GamePreferences.instance.isDebug();
		Achievements.instance.putData("tutorial", 0);
		// The title is picked as the only Image with exactly two listeners.
		Actor title = harness.find(a -> a instanceof Image && a.getListeners().size == 2);
		// Nineteen clicks must leave debug unchanged; the twentieth flips it and sets the tutorial
		// back to 6 from the 0 put above.
		for (int i = 0; i < 19; i++) {
			harness.click(title);
		}
		assertEquals(debug, GamePreferences.instance.isDebug());
		harness.click(title);
		assertEquals(!debug, GamePreferences.instance.isDebug());
		assertEquals(6, Achievements.instance.getTutorial());
	}

	@Test
	void aSubmittedRunShowsInTheTopScores() {
		assertEquals("", services.getTopScoresText());
		services.loginGPGS();
		// Tutorial 0 makes this a normal run, which can end; the tutorial runs in RunTest have
		// endless flat roofs.
		Achievements.instance.putData("tutorial", 0);
		harness.click(menuButton("play"));
		harness.step(1.0f);
		// No input is given, so the loop steps until the run ends by itself, at the first state
		// other than RUNNING.
		while (harness.world().state == GameState.RUNNING) {
			harness.step(0.5f);
		}
		int score = harness.world().level.score;
		harness.step(1.5f); // the game over overlay submits the run
		harness.key(Keys.ESCAPE);
		harness.step(1.0f);
		// The text is rebuilt by getTopScores from the submitted scores; with a single run it
		// reads "1. " followed by that score.
		assertEquals("1. " + score, services.getTopScoresText());
	}
}
