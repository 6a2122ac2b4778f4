/*
 * Runs one play session frame by frame: it raises difficulty and speed on timers, scales the frame
 * time by speed and slow motion, steps the Box2D world, and then acts on what the contact listener
 * collected during that step, such as a head hit, collected coins or projectiles that hit
 * something. Touch, key and fling callbacks change the state, the killing spree and the power-up
 * timers, which update reads on the next frame. init rebuilds the world and the level and resets
 * every per-run counter, so it runs at start, on the R key, on a tutorial restart and on a tap
 * after game over. Level and WorldRenderer read its public fields directly.
 */
package io.dorlevia.grumpyninja.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;

import io.dorlevia.grumpyninja.GrumpyNinja;
import io.dorlevia.grumpyninja.game.objects.B2DEffect;
import io.dorlevia.grumpyninja.game.objects.BombExplosion;
import io.dorlevia.grumpyninja.game.objects.GoldCoin;
import io.dorlevia.grumpyninja.game.objects.Ninja;
import io.dorlevia.grumpyninja.game.objects.Projectile;
import io.dorlevia.grumpyninja.game.objects.Shuriken;
import io.dorlevia.grumpyninja.game.objects.Spark;
import io.dorlevia.grumpyninja.screens.MenuScreen;
import io.dorlevia.grumpyninja.screens.transitions.ScreenTransition;
import io.dorlevia.grumpyninja.screens.transitions.ScreenTransitionSlide;
import io.dorlevia.grumpyninja.util.Achievements;
import io.dorlevia.grumpyninja.util.AudioManager;
import io.dorlevia.grumpyninja.util.CameraHelper;
import io.dorlevia.grumpyninja.util.Constants;
import io.dorlevia.grumpyninja.util.DebugNinja;
import io.dorlevia.grumpyninja.util.GameContactListener;

import java.util.HashSet;
import java.util.Iterator;

public class WorldController extends InputAdapter implements Disposable {

	private static final String TAG = WorldController.class.getName();

	/**
	 * RUNNING steps physics and reads input, PAUSED stops level updates, and GAMEOVER keeps
	 * stepping physics only while gameOverTapDelay is positive.
	 */
	public enum GameState {
		RUNNING, PAUSED, GAMEOVER
	}

	public DebugNinja debug = new DebugNinja();
	public CameraHelper cameraHelper;
	public Level level;
	public World world;
	public GrumpyNinja game;
	public GameContactListener contactListener;
	public GameState state = GameState.RUNNING;
	/**
	 * Seconds of slow motion left, counted down in scaled time; while positive and running, the
	 * frame time is divided by 2.5.
	 */
	public float slowMoTimeLeft = 0;
	public float invulTimeLeft = 0;
	/**
	 * X position of the last successful projectile touch (18 at run start); the ninja's distance
	 * past it feeds longestPacifistDistance.
	 */
	public float pacifistPosition;
	/**
	 * X position where the ninja last stood or hung; the gap from it to the next landing feeds
	 * longestJump.
	 */
	public float jumpStartPosition;
	public float longestJump;
	public float longestPacifistDistance;
	/**
	 * Set by a touch that hit no projectile and no button, so touchUp zeroes killingSpree; flingUp
	 * and flingDown clear it, so that touch then keeps the spree.
	 */
	private boolean killingSpreeReset;
	public int killingSpree;
	public int longestKillingSpree;
	public int currentHighScore;
	public int tutorial;
	public int difficulty;
	public float difficultyTimer;
	/**
	 * Seconds after game over during which physics still runs and taps do not start a new run.
	 */
	public float gameOverTapDelay;
	public float speedFactor;
	public float speedTimer;

	public int gamesNum, crystalsNum;

	// Screen values
	public float g2vX; // gdx 2 viewport
	public float g2vY;
	/**
	 * g2vX / g2vY, set by setScreenScale; it corrects touch x and the spark target for the
	 * screen's aspect.
	 */
	public float scaleRatio;

	// delay between falling down and the crash sound
	private float ninjaFallSoundDelay = 0;
	private boolean crashSoundPlayed = false;

	public WorldController(GrumpyNinja game)
	{
		this.game = game;
		init();
	}

	/**
	 * Achievements are read again on every call, so crystals, high score and game count include
	 * the run that just ended; cameraHelper must exist before initLevel, which sets its target.
	 */
	private void init() {
		AudioManager.instance.play(Assets.instance.sounds.start);
		tutorial = Achievements.instance.getTutorial();
		crystalsNum = Achievements.instance.getCrystals();
		currentHighScore = Achievements.instance.getHighScore();
		gamesNum = Achievements.instance.getPlayedGames();
		cameraHelper = new CameraHelper();
		initLevel();
		state = GameState.RUNNING;
		crashSoundPlayed = false;
		ninjaFallSoundDelay = 0;
		slowMoTimeLeft = 0;
		invulTimeLeft = 0;
		killingSpree = 0;
		longestKillingSpree = 0;
		pacifistPosition = 18;
		jumpStartPosition = 18;
		longestJump = 0;
		longestPacifistDistance = 0;
		speedFactor = 1;
		difficulty = 1;
		gameOverTapDelay = 3;
		speedTimer = Constants.SPEED_INCREASE_TIMER;
		difficultyTimer = Constants.DIFFICULTY_INCREASE_TIMER;
	}

	/**
	 * Shows the next tutorial message after 1 s for 40 s, or 3 s at step 1; if the stored step
	 * reads 0 afterwards, the whole run restarts.
	 */
	public void advanceTutorial() {
		Achievements.instance.advanceTutorial();
		tutorial = Achievements.instance.getTutorial();
		level.tutorialTimeTillDisplay = 1;
		level.tutorialDisplayMessage = 40f;
		if (tutorial == 1) {level.tutorialDisplayMessage = 3f;}

		if (tutorial == 0) { // first game start from the beginning
			init();
		}
	}

	/**
	 * Creates level and all it's objects in Box2D env.
	 */
	private void initLevel () {
		if (level != null) {
			level.dispose();
		}
		// The new World is created first, so the world field already holds it when Level is built
		// with this controller.
		initPhysics();
		level = new Level(Constants.LEVEL_01, this);
		cameraHelper.setTarget(level.ninja);
	}

	private void initPhysics() {

		if(world != null) {
			world.dispose();
		}

		// Standard gravity in m/s², with sleeping bodies allowed.
		world = new World(new Vector2(0, -9.81f), true);
		contactListener = new GameContactListener(this);
		world.setContactListener(contactListener);

	}

	public void update(float deltaTime) {

		// if game plays long then increase difficulty of the game
		if (difficulty < Constants.DIFFICULTY_CAP) {
			difficultyTimer -= deltaTime;

			if (difficultyTimer <= 0) {
				difficultyTimer = Constants.DIFFICULTY_INCREASE_TIMER;
				difficulty += 1;
			}
		}

		// Adds 0.02 every SPEED_INCREASE_TIMER seconds until SPEED_CAP, e.g. 1.00, 1.02, 1.04.
		if (speedFactor < Constants.SPEED_CAP) {
			speedTimer -= deltaTime;

			if (speedTimer <=0) {
				speedTimer = Constants.SPEED_INCREASE_TIMER;
				speedFactor += 0.02;
			}
		}

		// when game is in state RUNNING delta is multiplied in order to increase the speed of the game
		if (state == GameState.RUNNING) {
			// At speedFactor 1.2 a 16 ms frame becomes 19.2 ms, and every step below uses this
			// scaled value.
			deltaTime = deltaTime * speedFactor;
		}

		if (invulTimeLeft > 0) {
			invulTimeLeft -= deltaTime;
			if (invulTimeLeft < 0) {invulTimeLeft = 0;}
			if (state != GameState.RUNNING) { invulTimeLeft = 0;}
		}

		// The timer is reduced before the division, so its length is counted in sped-up time; a
		// 19.2 ms frame then simulates 7.68 ms.
		if (slowMoTimeLeft > 0) {
			slowMoTimeLeft -= deltaTime;
			if (slowMoTimeLeft < 0) {slowMoTimeLeft = 0;}
			if (state != GameState.RUNNING){ slowMoTimeLeft = 0;}
			else deltaTime  /= 2.5f; 	// slow down the time during the game by 2.5 when slow motion power is active
		}

		debug.clearLog();
		// && binds tighter than ||, so physics steps while running, or after game over while the
		// tap delay is still positive.
		if (state == GameState.RUNNING || state == GameState.GAMEOVER && gameOverTapDelay > 0) {
			// 8 - velocity iterations (increase for more accuracy),
			// 3- position iterations (increase for more accuracy)
			world.step(deltaTime, 8, 3);
		}

		// on head hurt level end screen appears
		if (contactListener.isInHeadHurt() && state != GameState.GAMEOVER) {
			gameOver(contactListener.itWasABomb());
		}

		if (state != GameState.GAMEOVER && level.ninja.getPosition().y <
				(level.rooftop.getLowestY()+Constants.NINJA_GAME_OVER_Y)) {
			gameOver(false);
		}

		// after ninja falls down - wait a bit
		if (level.ninja.getPosition().y < (level.rooftop.getLowestY()+Constants.NINJA_GAME_OVER_Y)) {

			// wait a bit
			if (ninjaFallSoundDelay < 0.4f) {
				ninjaFallSoundDelay += deltaTime;

			// then play crash sound
			} else if (!crashSoundPlayed) {
				AudioManager.instance.play(Assets.instance.sounds.glass_break);
				crashSoundPlayed = true;
			}
		}

		// Bodies are destroyed here, after world.step has returned, because Box2D forbids
		// destroying them during the step; collectCoin runs first since it still reads the body's
		// position and user data.
		HashSet<Body> coinsToRemove = contactListener.getBodiesToRemove();

		// remove collected coins
		for ( Iterator<Body> i = coinsToRemove.iterator(); i.hasNext(); ) {
			Body b = i.next();
			collectCoin(b);
			world.destroyBody(b);
		}
		// Clearing the shared sets means the next step's contacts start from empty.
		coinsToRemove.clear();

		HashSet<Body> collidedObjects = contactListener.getCollidedObjects();

		// remove projectiles which collided with something
		for ( Iterator<Body> i = collidedObjects.iterator(); i.hasNext(); ) {
			Body b = i.next();
			objectCollided(b);
			world.destroyBody(b);
		}
		collidedObjects.clear();

		// The level still animates during GAMEOVER; only PAUSED freezes it.
		if (state != GameState.PAUSED)
			level.update(deltaTime);
		if (state == GameState.RUNNING) {
			handleDebugInput(deltaTime);
			handleInputGame(deltaTime);
			cameraHelper.update(deltaTime);
		}

		// game over insta respawn delay
		if (state == GameState.GAMEOVER && gameOverTapDelay > 0) {
			gameOverTapDelay -= deltaTime;
		}
		// track achievement statistics
		if (level.ninja.jumpState == Ninja.JUMP_STATE.GROUNDED ||
				level.ninja.jumpState == Ninja.JUMP_STATE.CHIN_HOLD) {
			if (level.ninja.getPosition().x - jumpStartPosition > longestJump) {longestJump = level.ninja.getPosition().x - jumpStartPosition;}
			jumpStartPosition = level.ninja.getPosition().x;
		}
		if (level.ninja.getPosition().x - pacifistPosition > longestPacifistDistance) {
			longestPacifistDistance = level.ninja.getPosition().x - pacifistPosition;
		}
		if (longestKillingSpree < killingSpree) {
			longestKillingSpree = killingSpree;
		}

		// The log is cleared at the top of update and rebuilt each frame; the shown high score is
		// the larger of the stored and current score.
		debug.addToLog("Jump difficulty: " + difficulty);
		debug.addToLog("Speed: " + speedFactor);
		debug.addToLog("Best killing spree: " + longestKillingSpree);
		debug.addToLog("Longest pacifist distance: "+ longestPacifistDistance);
		debug.addToLog("Longest jump: " + longestJump);
		debug.addToLog("CRYSTALS: " + (crystalsNum + level.energyScored));
		if (currentHighScore > level.score) {
			debug.addToLog("HIGH SCORE: " + currentHighScore);
		} else {
			debug.addToLog("HIGH SCORE: " + level.score);
		}
		debug.addToLog("GAMES: " + (gamesNum));

	}

	/**
	 * The splat sound plays only for a head hit or a bomb; a fall gets the delayed glass sound
	 * from update instead.
	 */
	private void gameOver(boolean wasItABomb)
	{
		if (contactListener.isInHeadHurt() || wasItABomb) {AudioManager.instance.play(Assets.instance.sounds.splat);}
		state = GameState.GAMEOVER;
		level.ninja.die(wasItABomb);
		Achievements.instance.gameOver(level.score, longestKillingSpree, longestPacifistDistance, longestJump, level.energyScored, wasItABomb);
	}

	/**
	 * The body's user data must be a Projectile; the caller destroys the body after this returns,
	 * so its position is still valid here.
	 */
	private void objectCollided(Body objBody) {

		Projectile projectile = (Projectile) objBody.getUserData();
		BombExplosion explosion = new BombExplosion(projectile.getPosition().x,projectile.getPosition().y);
		level.projectiles.removeValue(projectile, true);
		level.spriteAnimations.add(explosion);

	}

	/**
	 * Iterates over a copy, because projectileTouched removes entries from level.projectiles; one
	 * tap can handle several projectiles but adds only one to the spree.
	 */
	public boolean touch(Vector2 touchPoint) {
		boolean touched = false;

		for (Projectile projectile : level.projectiles.toArray(Projectile.class)) {
			if (projectile.getFixture().testPoint(touchPoint)) {
				projectileTouched(projectile);
				touched = true;
			}
		}
		if (touched) {
			pacifistPosition = level.ninja.getPosition().x;

			if (level.worldController.tutorial == 2 && level.tutorialTimeTillDisplay <= 0) {
				level.tutorialDisplayMessage = 1f;
			}
		}

		return touched;
	}

	/**
	 * A bomb stays alive and gets a Shuriken aimed at it, which later reaches targetHit; any other
	 * projectile is destroyed at once, without an explosion.
	 */
	private void projectileTouched(Projectile projectile) {

		if (projectile.type == Projectile.PROJECTILE_TYPE.BOMB) {

			level.ninja.throwShuriken();
			Shuriken s = new Shuriken(level.ninja.getPosition().x, level.ninja.getPosition().y, projectile);
			level.shurikens.add(s);

		} else {
			if(projectile.hasBody) {
				Body b = projectile.getBody();
				world.destroyBody(b);
			}
			level.projectiles.removeValue(projectile, false);

		}
	}

	/**
	 * The contains check skips a projectile that has already been removed; one with a body
	 * explodes, one without is just dropped from the list.
	 */
	public void targetHit(Projectile projectile) {
		if (level.projectiles.contains(projectile, false)) {
			if(projectile.hasBody) {
				Body b = projectile.getBody();
				objectCollided(b);
				world.destroyBody(b);
			} else {
				level.projectiles.removeValue(projectile, false);
			}
		}
	}



	/**
	 * The coin's world position is turned into an offset from the camera's bottom-left corner and
	 * scaled by PPM into GUI pixels to start the spark; the spark's target moves 15 px right per
	 * energy unit, so at energy 4 it lies 60 px further along the bar.
	 */
	private void collectCoin(Body coinBody) {

		GoldCoin gc = (GoldCoin) coinBody.getUserData();

		float cameraX0 = cameraHelper.getPosition().x - Constants.VIEWPORT_WIDTH / 2;
		float cameraY0 = cameraHelper.getPosition().y - Constants.VIEWPORT_HEIGHT / 2;
		float deltaX = coinBody.getPosition().x + gc.getWidth()-cameraX0;
		float deltaY = coinBody.getPosition().y + gc.getHeight()-cameraY0;
		Spark spark = new Spark("sparks", deltaX*Constants.PPM, deltaY*Constants.PPM,
				Constants.VIEWPORT_GUI_WIDTH*scaleRatio-302f-Constants.PROGRESS_BAR_X+(level.energy*15),
				655f);

		// add gold coin explosion effect
		level.effects.add(new B2DEffect("explosion_blue", coinBody.getPosition().x, coinBody.getPosition().y, 2,0));

		// add particles
		level.guiSparks.add(spark);

		// add score and energy
		level.addScoreEnergy();

		// remove gold coin sprite
		level.goldcoins.removeValue(gc, true);

		AudioManager.instance.play(Assets.instance.sounds.pickup_coin2);
	}

	/**
	 * Desktop only; the arrow keys move the camera only when it is not following the ninja, while
	 * zoom keys always work, and left shift turns 5 units/s into 25.
	 */
	private void handleDebugInput(float deltaTime) {
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) return;

		if (!cameraHelper.hasTarget(level.ninja)) {
			float camMoveSpeed = 5 * deltaTime;
			float camMoveSpeedAccelerationFactor = 5;
			if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
				camMoveSpeed *= camMoveSpeedAccelerationFactor;
			if (Gdx.input.isKeyPressed(Keys.LEFT))
				moveCamera(-camMoveSpeed, 0);
			if (Gdx.input.isKeyPressed(Keys.RIGHT))
				moveCamera(camMoveSpeed, 0);
			if (Gdx.input.isKeyPressed(Keys.UP))
				moveCamera(0, camMoveSpeed);
			if (Gdx.input.isKeyPressed(Keys.DOWN))
				moveCamera(0, -camMoveSpeed);
			if (Gdx.input.isKeyPressed(Keys.BACKSPACE))
				cameraHelper.setPosition(0, 0);
		}

		// Camera Controls (zoom)
		float camZoomSpeed = 1 * deltaTime;
		float camZoomSpeedAccelerationFactor = 5;
		if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
			camZoomSpeed *= camZoomSpeedAccelerationFactor;
		if (Gdx.input.isKeyPressed(Keys.COMMA))
			cameraHelper.addZoom(camZoomSpeed);
		if (Gdx.input.isKeyPressed(Keys.PERIOD)) {
			cameraHelper.addZoom(-camZoomSpeed);
		}
		if (Gdx.input.isKeyPressed(Keys.SLASH))
			cameraHelper.setZoom(1);
	}

	/**
	 * The jump state is taken from the contact listener every frame; while justJumped() is true, a
	 * ground contact is ignored and the state becomes chin hold or falling.
	 */
	private void handleInputGame(float deltaTime) {

		if (contactListener.isGrounded() && !level.ninja.justJumped()) {
			level.ninja.setState(Ninja.JUMP_STATE.GROUNDED);
		} else if (contactListener.isInChinHold()) {
			level.ninja.jumpState = Ninja.JUMP_STATE.CHIN_HOLD;
		} else {
			level.ninja.jumpState = Ninja.JUMP_STATE.FALLING;
		}

		if(cameraHelper.hasTarget(level.ninja)) {

			if (Gdx.input.isKeyPressed(Keys.LEFT))
				level.ninja.moveLeft();
			else if (Gdx.input.isKeyPressed(Keys.RIGHT))
				level.ninja.moveRight();
			else {
				// off desktop run at constant speed, on desktop decelerate
				if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
					level.ninja.body.setLinearVelocity(Constants.MOVEMENT_VELOCITY, level.ninja.body.getLinearVelocity().y);
				} else {
					// decelerate
					if (level.ninja.body.getLinearVelocity().x != 0) {
						if (Math.abs(level.ninja.body.getLinearVelocity().x) > 0.5) {
							level.ninja.body.setLinearVelocity(level.ninja.body.getLinearVelocity().x * 0.85f, level.ninja.body.getLinearVelocity().y);
						} else {
							level.ninja.body.setLinearVelocity(0, level.ninja.body.getLinearVelocity().y);
						}

					}
				}
			}

			if (Gdx.input.isKeyPressed(Keys.SPACE))
				level.ninja.jump();
		}
	}

	private void moveCamera (float x, float y) {
		float newX = x + cameraHelper.getPosition().x;
		float newY = y + cameraHelper.getPosition().y;
		cameraHelper.setPosition(newX, newY);
	}

	/**
	 * Returns false so other input processors also receive the key.
	 */
	@Override
	public boolean keyUp(int keycode) {
		// Reset game world
		if (keycode == Keys.R) {
			init();
			Gdx.app.debug(TAG, "Game world reset");

		// go back to menu
		} else if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
			backToMenu();
		}
		return false;
	}

	/**
	 * A 0.75 s downward slide with a bounce ease.
	 */
	public void backToMenu() {
		// switch to menu screen
		ScreenTransition transition = ScreenTransitionSlide.init(0.75f,
				ScreenTransitionSlide.DOWN, false, Interpolation.bounceOut);
		game.setScreen(new MenuScreen(game), transition);
	}

	@Override
	public void dispose() {
		if (world != null)
			world.dispose();
		level.dispose();
	}

	/**
	 * Screen y grows downward, so it is flipped before use; dividing by g2vX and g2vY gives
	 * viewport units, and adding the camera centre minus half the view (16 scaled wide, 9 tall)
	 * gives world units, so the bottom-left pixel maps to (camera x − 16·scaleRatio, 0) when the
	 * camera y is 9.
	 */
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		// if during the game and not after gameover
		if (state == GameState.RUNNING) {
			Vector2 touchPoint;

			touchPoint = new Vector2( screenX/g2vX*scaleRatio+cameraHelper.getPosition().x-16f*scaleRatio, (Gdx.graphics.getHeight()-screenY)/g2vY+cameraHelper.getPosition().y-9f);

			if (touch( touchPoint ) ) {
				killingSpree += 1;
			} else {
				// Viewport units measured from the screen's bottom-left: the 8×8 corner jumps, the
				// box near the top-left pauses, and any other empty tap marks the spree for reset.
				float relsX, relsY;
				relsX = screenX/g2vX * scaleRatio;
				relsY = (Gdx.graphics.getHeight()-screenY)/g2vY;

				// jump
				if (relsX < 8f && relsY < 8f) {
					level.ninja.jump();
				}
				// pause on pause button
				else if (relsX > 0.42 &&
						relsX < 2.9f &&
						relsY > 13f &&
						relsY < 15.6f) {
					// pause game
					state = GameState.PAUSED;
				} else {
					killingSpreeReset = true;
				}
			}
		}

		// jump into new game right after game is over
		if (state == GameState.GAMEOVER && gameOverTapDelay < 0) {
			init();
		}
		// Returns true to consume the touch.
		return true;
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		if (killingSpreeReset) {
			killingSpree = 0;
			killingSpreeReset = false;
		}
		return false;
	}

	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		return false;
	}

	/**
	 * For example, scales 40 and 45 give scaleRatio 0.889.
	 */
	public void setScreenScale( float gdx2guiScaleX, float gdx2guiScaleY) {
		g2vX = gdx2guiScaleX;
		g2vY = gdx2guiScaleY;

		scaleRatio = (g2vX/g2vY);
	}

	public void flingUp() {
		killingSpreeReset = false;

		// Costs INVUL_COST energy; at tutorial step 3, once its message is due, invulnerability
		// lasts 45 s instead of INVUL_TIME.
		if (level.energy >= Constants.INVUL_COST) {
			level.energy -= Constants.INVUL_COST;
			invulTimeLeft = Constants.INVUL_TIME;
			AudioManager.instance.play(Assets.instance.sounds.enchant);
			if (level.worldController.tutorial == 3 && level.tutorialTimeTillDisplay <= 0) {
				invulTimeLeft = 45f;
				level.tutorialDisplayMessage = 1f;
			}
		}

	}

	public void flingDown() {
		killingSpreeReset = false;

		// Costs SLOW_MO_COST energy; update divides time by 2.5 while slowMoTimeLeft is positive.
		if (level.energy >= Constants.SLOW_MO_COST) {
			level.energy -= Constants.SLOW_MO_COST;
			slowMoTimeLeft = Constants.SLOW_MO_TIME;
			AudioManager.instance.play(Assets.instance.sounds.slodown);
		}

	}

	public void flingRight() {

	}

	public void flingLeft() {

	}

}
