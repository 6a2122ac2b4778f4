/*
 * Plays runs through GameHarness the way a player would, with taps for jumps, swipes for powers,
 * keys and time steps. It then checks the world state, the level, Achievements and the labels on
 * screen. Helpers set up situations that would take long to reach by play. fall drops the ninja
 * below its roof to end a run, wallAhead builds a Box2D wall a few units ahead, and
 * tapABombOnScreen clicks the first bomb in view. Most tests begin with harness.play(n), where n
 * is the tutorial step to start at and 0 a normal run.
 */
package io.dorlevia.grumpyninja;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import io.dorlevia.grumpyninja.desktop.GameServicesStandIn;
import io.dorlevia.grumpyninja.game.Level;
import io.dorlevia.grumpyninja.game.WorldController;
import io.dorlevia.grumpyninja.game.WorldController.GameState;
import io.dorlevia.grumpyninja.game.objects.Ninja;
import io.dorlevia.grumpyninja.util.Achievements;
import io.dorlevia.grumpyninja.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The run as a player plays it. The headless backend is no desktop, so the ninja runs on its own.
 */
class RunTest {

	/**
	 * The same object goes to the harness, so the tests can read sign-in state and submitted
	 * scores from it.
	 */
	GameServicesStandIn services = new GameServicesStandIn();
	GameHarness harness;

	@BeforeEach
	void start() {
		harness = new GameHarness(services);
	}

	void jump() {
		// A click at this screen point counts as a jump tap; the jump tests check the upward
		// velocity that follows.
		harness.click(100, 650);
	}

	/** Drops the ninja into the gap after its roof. */
	void fall(WorldController world) {
		Ninja ninja = world.level.ninja;
		// 5.5 units below the lowest point of the roof puts the ninja in the gap; a single step
		// then ends the run, which callers can rely on because of the assertion.
		ninja.body.setTransform(ninja.getPosition().x, world.level.rooftop.getLowestY() - 5.5f, 0);
		harness.step(0.1f);
		assertEquals(GameState.GAMEOVER, world.state);
	}

	/** A wall whose top is height above the roof the ninja runs on, a few units ahead; returns the top. */
	float wallAhead(WorldController world, float height) {
		Ninja ninja = world.level.ninja;
		BodyDef bdef = new BodyDef();
		bdef.position.set(ninja.getPosition().x + 4, 0);
		Body wall = world.world.createBody(bdef);
		PolygonShape shape = new PolygonShape();
		// The ninja's position is taken as 1.2 above its roof, so top is roof plus height; for
		// example, with the ninja at y 5 and height 3, top is 6.8.
		float top = ninja.getPosition().y - 1.2f + height;
		// setAsBox takes half sizes, so the wall is 2 units wide, from 4 to 6 units ahead;
		// centring it at top/2 puts its bottom at the body's y of 0 and its top at top.
		shape.setAsBox(1, top / 2, new Vector2(1, top / 2), 0);
		FixtureDef fdef = new FixtureDef();
		fdef.shape = shape;
		fdef.filter.categoryBits = Constants.CATEGORY_SCENERY;
		wall.createFixture(fdef).setUserData("platform");
		// Box2D copies the shape into the fixture, so the shape can be disposed right away.
		shape.dispose();
		return top;
	}

	@Test
	void theTutorialStepsEndByTheirActionOrTheirTime() {
		WorldController world = harness.play(6);
		assertEquals(6, world.tutorial, "Welcome to Grumpy Ninja");
		// Each step counts the tutorial down by one, from 6 to 0; the welcome must close on its
		// timer alone.
		harness.step(4.1f);
		assertEquals(5, world.tutorial, "the welcome ends after its time");

		// The 1.2 s wait before each action and the 2.2 s wait after it let a step start and then
		// close.
		harness.step(1.2f);
		jump();
		harness.step(2.2f);
		assertEquals(4, world.tutorial, "a jump ends the jump step");

		harness.step(1.2f);
		jump();
		// After 0.3 s the ninja is falling, so the next tap is an air jump.
		harness.step(0.3f);
		assertEquals(Ninja.JUMP_STATE.FALLING, world.level.ninja.jumpState);
		jump();
		harness.step(2.2f);
		assertEquals(3, world.tutorial, "an air jump ends the air jump step");

		harness.step(1.2f);
		world.level.energy = 9;
		harness.swipe(640, 500, -300);
		// Here invulnerability lasts 45, while PowersTest, which starts at step 5, sees 8.
		assertEquals(45f, world.invulTimeLeft, 0.1f);
		harness.step(2.2f);
		assertEquals(2, world.tutorial, "invulnerability ends the crystal step");

		harness.step(1.2f);
		// Up to 150 tries of 0.1 s, 15 s in all, which is longer than the longest bomb gap in the
		// comment.
		for (int i = 0; i < 150 && !tapABombOnScreen(world); i++) { // bombs come every 1.3 to 6.7 s
			harness.step(0.1f);
		}
		harness.step(2.5f);
		assertEquals(1, world.tutorial, "destroying a bomb ends the bomb step");

		// Kept so the test can show that the last step replaces the level.
		Level tutorialLevel = world.level;
		harness.step(4.5f);
		assertEquals(0, world.tutorial, "Good luck! ends after its time");
		assertNotSame(tutorialLevel, world.level, "a normal run starts over");
	}

	static boolean onScreen(WorldController world, float x, float y) {
		// A half-view of 14 by 8 around the camera centre; a point passes only if it is strictly
		// inside both limits.
		return Math.abs(x - world.cameraHelper.getPosition().x) < 14 && Math.abs(y - world.cameraHelper.getPosition().y) < 8;
	}

	boolean tapABombOnScreen(WorldController world) {
		// Clicks only the first bomb in view and returns true; false lets the caller step time and
		// try again.
		for (io.dorlevia.grumpyninja.game.objects.Projectile bomb : world.level.projectiles) {
			if (onScreen(world, bomb.getPosition().x, bomb.getPosition().y)) {
				harness.clickWorld(bomb.getPosition().x, bomb.getPosition().y);
				return true;
			}
		}
		return false;
	}

	@Test
	void airJumpsCostStaminaSoThreeJumpsInARowAtMost() {
		WorldController world = harness.play(4);
		Level level = world.level;
		harness.step(6);
		assertEquals(60f, level.stamina, 0.01f, "stamina fills while running");

		jump();
		assertEquals(Constants.JUMP_VELOCITY, level.ninja.body.getLinearVelocity().y, 0.01f);
		assertEquals(60f, level.stamina, 0.01f, "a jump from the roof is free");
		harness.step(0.3f);
		jump();
		assertEquals(Constants.JUMP_VELOCITY, level.ninja.body.getLinearVelocity().y, 0.01f);
		harness.step(0.3f);
		jump();
		assertEquals(Constants.JUMP_VELOCITY, level.ninja.body.getLinearVelocity().y, 0.01f);
		// 60 stamina pays for two air jumps, so what is left after the second is under one jump's
		// cost.
		float stamina = level.stamina;
		assertTrue(stamina < Constants.STAMINA_PER_JUMP);
		harness.step(0.3f);
		jump();
		// No step runs between the click and the check, so a refused jump leaves the velocity as
		// gravity made it, more than 1 below JUMP_VELOCITY.
		assertTrue(level.ninja.body.getLinearVelocity().y < Constants.JUMP_VELOCITY - 1, "no fourth jump");
	}

	@Test
	void tutorialRoofsGoOnWithoutEndAndTheCameraFollows() {
		WorldController world = harness.play(5);
		float y = world.level.ninja.getPosition().y;
		harness.step(25);
		assertEquals(GameState.RUNNING, world.state);
		assertTrue(world.level.ninja.getPosition().x > 300, "ran " + world.level.ninja.getPosition().x);
		assertEquals(y, world.level.ninja.getPosition().y, 0.1f, "flat roofs");
		assertEquals(world.level.ninja.getPosition().x + Constants.NINJA_CAMERA_OFFSET_X,
				world.cameraHelper.getPosition().x, 0.01f);
		assertEquals(3, world.difficulty, "difficulty grows every 12 s");
		assertEquals(1.1f, world.speedFactor, 0.001f, "speed grows every 5 s");
	}

	@Test
	void fallingBetweenRoofsEndsTheRunAndSavesItsResults() {
		// A saved high score of 1 ensures this short run beats it.
		Achievements.instance.putData("highScore", 1);
		int games = Achievements.instance.getPlayedGames();
		WorldController world = harness.play(0);
		Level level = world.level;
		level.ninja.body.setTransform(45, 40, 0); // high above the roofs, 39 units on
		harness.step(0.05f);
		// 27 × 0.07 = 1.89, which the score shows as 2.
		assertEquals(2, level.score, "the score is the distance: (45 - 6 - 12) * 0.07");
		fall(world);
		assertEquals(level.score, Achievements.instance.getHighScore());
		assertEquals(games + 1, Achievements.instance.getPlayedGames());
		assertTrue(Achievements.instance.itWasHighScore(), "beats the high score of 1");

		harness.step(1.5f);
		assertTrue(harness.showsText("NEW") && harness.showsText("HIGHSCORE"));
		assertTrue(harness.showsText("" + level.score));
		assertTrue(harness.showsText("Touch Screen To Try Again"));

		// A click before the delay is ignored; the 2.5 s that follow cover the delay and the
		// score's grow action.
		harness.click(640, 400);
		assertSame(level, world.level, "no new run before the delay");
		harness.step(2.5f);
		Label score = harness.label("" + level.score);
		assertEquals(1.7f, score.getFontScaleX(), 0.05f, "the score grows to its size");
		assertFalse(score.hasActions(), "and its action ends");
		harness.click(640, 400);
		assertNotSame(level, world.level);
		assertEquals(GameState.RUNNING, world.state);
	}

	@Test
	void aSavedHighScoreCutShortReadsAsNoneAndTheRunStarts() {
		Preferences prefs = Gdx.app.getPreferences(Constants.ACHIEVEMENTS);
		Map<String, ?> before = new HashMap<>(prefs.get());
		// Comparing against the snapshot finds the key that putData changed, whatever its name,
		// and only that value is then cut to 8 characters.
		Achievements.instance.putData("highScore", 4321); // changes the one entry it is saved in
		for (Map.Entry<String, ?> e : prefs.get().entrySet()) {
			if (!e.getValue().equals(before.get(e.getKey()))) {
				prefs.putString(e.getKey(), e.getValue().toString().substring(0, 8)); // a save cut short
			}
		}
		// A value that cannot be read back gives a high score of 0, and a run still starts.
		assertEquals(0, Achievements.instance.getHighScore());
		assertEquals(GameState.RUNNING, harness.play(0).state);
	}

	@Test
	void runningHeadFirstIntoAWallIsFatal() {
		WorldController world = harness.play(5);
		harness.step(0.5f);
		// A top 3 units above the roof is too high to run over, so the ninja hits its face.
		wallAhead(world, 3);
		harness.step(1);
		assertEquals(GameState.GAMEOVER, world.state);
	}

	@Test
	void theChinCatchesARoofEdgeAndTheJumpFromThereIsFree() {
		WorldController world = harness.play(5);
		harness.step(0.5f);
		Ninja ninja = world.level.ninja;
		float wallX = ninja.getPosition().x + 4;
		float top = wallAhead(world, 5);
		// 0.6 before the wall's near face and 0.2 under its top, where the chin meets the edge.
		ninja.body.setTransform(wallX - 0.6f, top - 0.2f, 0);
		harness.step(1);
		assertEquals(GameState.RUNNING, world.state);
		assertEquals(Ninja.JUMP_STATE.CHIN_HOLD, ninja.jumpState);
		assertEquals(top - 0.2f, ninja.getPosition().y, 0.1f, "hangs on the edge");

		// With stamina at 0, a full jump proves that the jump from the hang costs nothing.
		world.level.stamina = 0;
		jump();
		assertEquals(Constants.JUMP_VELOCITY, ninja.body.getLinearVelocity().y, 0.01f);
	}

	@Test
	void theLoginButtonAtGameOverSignsInAndSubmitsTheRun() {
		WorldController world = harness.play(0);
		fall(world);
		harness.step(3.5f);
		assertFalse(services.getSignedInGPGS());
		// On this game over screen, the first Image found is the login button.
		harness.click(harness.find(a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.Image));
		assertTrue(services.getSignedInGPGS());
		// getTopScoresText returns only what the last getTopScores call built, so the text is
		// rebuilt first.
		services.getTopScores();
		assertEquals("1. " + world.level.score, services.getTopScoresText());
	}

	@Test
	void thePauseButtonOffersMenuAndResume() {
		WorldController world = harness.play(5);
		// A click at this point pauses the run, as the next assertion shows.
		harness.click(80, 150);
		assertEquals(GameState.PAUSED, world.state);
		float x = world.level.ninja.getPosition().x;
		harness.step(1.5f);
		assertEquals(x, world.level.ninja.getPosition().x, 0.01f, "the world stands still");
		assertTrue(harness.showsText("PAUSED"));
		harness.step(1.5f);
		Label paused = harness.label("PAUSED");
		assertEquals(1.2f, paused.getFontScaleX(), 0.05f, "the drop-in text grows to its size");
		assertFalse(paused.hasActions(), "and its action ends");

		harness.click(harness.find(a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton
				&& ((com.badlogic.gdx.scenes.scene2d.ui.TextButton) a).getText().toString().equals("Resume")));
		assertEquals(GameState.RUNNING, world.state);

		harness.step(0.5f);
		harness.click(80, 150);
		harness.step(1.5f);
		// A second pause, a wait for its overlay, and then Menu; the label is matched untrimmed,
		// spaces included.
		harness.click(harness.find(a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton
				&& ((com.badlogic.gdx.scenes.scene2d.ui.TextButton) a).getText().toString().equals(" Menu ")));
		harness.step(1.0f);
		assertTrue(harness.processor() instanceof com.badlogic.gdx.scenes.scene2d.Stage, "back on the menu");
	}

	@Test
	void rStartsANewRunAtAnyTime() {
		WorldController world = harness.play(5);
		harness.step(2);
		Level level = world.level;
		harness.key(Keys.R);
		assertNotSame(level, world.level);
		// Whatever distance was covered, the new run starts with the ninja at x 6.
		assertEquals(6f, world.level.ninja.getPosition().x, 0.01f);
	}
}
