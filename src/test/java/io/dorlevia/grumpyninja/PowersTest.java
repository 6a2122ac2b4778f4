/*
 * Plays short runs through GameHarness and checks bombs, crystals and the two energy powers. A
 * click on a bomb throws a shuriken and adds to the killing spree, while a click on empty sky or a
 * bomb lost off screen resets the spree. A bomb reaching the ninja ends the run. A swipe up with 9
 * energy and a swipe down with 12 each start a power and spend all the energy. harness.play(n)
 * starts a run at tutorial step n, 0 being a normal run, and bombAt places bombs by letting the
 * level create one and then moving its body.
 */
package io.dorlevia.grumpyninja;

import static org.junit.jupiter.api.Assertions.*;

import io.dorlevia.grumpyninja.desktop.GameServicesStandIn;
import io.dorlevia.grumpyninja.game.Level;
import io.dorlevia.grumpyninja.game.WorldController;
import io.dorlevia.grumpyninja.game.WorldController.GameState;
import io.dorlevia.grumpyninja.game.objects.B2DEffect;
import io.dorlevia.grumpyninja.game.objects.BombExplosion;
import io.dorlevia.grumpyninja.game.objects.Ninja;
import io.dorlevia.grumpyninja.game.objects.Projectile;
import io.dorlevia.grumpyninja.util.Achievements;

import java.lang.reflect.Field;

import com.esotericsoftware.spine.AnimationState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Bombs, crystals and the two powers, played through the game screen.
 */
class PowersTest {

	GameHarness harness;

	@BeforeEach
	void start() {
		harness = new GameHarness(new GameServicesStandIn());
	}

	/** A bomb made by the level, put where given. */
	Projectile bombAt(Level level, float x, float y) {
		// generateProjectile appends to projectiles, so peek, which returns the last item of a
		// libGDX Array, is the new bomb.
		level.generateProjectile();
		Projectile bomb = level.projectiles.peek();
		bomb.getBody().setTransform(x, y, 0);
		// Velocity is zeroed so the bomb stays where it was placed until the next step.
		bomb.getBody().setLinearVelocity(0, 0);
		return bomb;
	}

	@Test
	void aClickOnABombSendsAShurikenThatBlowsItUp() throws ReflectiveOperationException {
		WorldController world = harness.play(5);
		Level level = world.level;
		// 12 units ahead and 6 up from the ninja, inside the 14 by 8 half-view that
		// RunTest.onScreen uses.
		Projectile bomb = bombAt(level, level.ninja.getPosition().x + 12, level.ninja.getPosition().y + 6);
		harness.clickWorld(bomb.getPosition().x, bomb.getPosition().y);
		assertEquals(1, level.shurikens.size);
		assertEquals(1, world.killingSpree);
		// animationState is private in Ninja, so reflection reads which animation runs on track 1.
		Field animationState = Ninja.class.getDeclaredField("animationState");
		animationState.setAccessible(true);
		assertEquals("throw", ((AnimationState) animationState.get(level.ninja)).getCurrent(1).getAnimation().getName(),
				"the ninja throws on the track above the run");

		harness.step(0.5f); // 0.03 s a unit of flight
		assertFalse(level.projectiles.contains(bomb, true), "the bomb is gone");
		// The explosion must be the only sprite animation, so nothing else was spawned by the hit.
		assertTrue(level.spriteAnimations.size == 1 && level.spriteAnimations.first() instanceof BombExplosion);
		harness.step(0.5f);
		assertEquals(0, level.spriteAnimations.size, "the explosion ends after its last frame");

		// Nothing stands at this point, since the only bomb is gone.
		harness.clickWorld(level.ninja.getPosition().x + 10, level.ninja.getPosition().y + 6);
		assertEquals(0, world.killingSpree, "a click on empty sky ends the spree");
	}

	@Test
	void aBombThatScrollsAwayEndsTheSpree() {
		WorldController world = harness.play(5);
		// The spree starts at 3 so that a reset to 0 can be seen.
		world.killingSpree = 3;
		// 40 units behind the camera centre, far outside the view, so the level drops it in the
		// next 0.05 s step.
		Projectile bomb = bombAt(world.level, world.cameraHelper.getPosition().x - 40, 40);
		harness.step(0.05f);
		assertFalse(world.level.projectiles.contains(bomb, true));
		assertEquals(0, world.killingSpree);
	}

	@Test
	void aBombOnTheNinjaEndsTheRunAsABombDeath() {
		// The counter is reset so the single death reads as 1.
		Achievements.instance.setBombHug(0);
		WorldController world = harness.play(0);
		// 1.5 units above the ninja's position, close enough to touch it on the first step.
		bombAt(world.level, world.level.ninja.getPosition().x, world.level.ninja.getPosition().y + 1.5f);
		harness.step(0.1f);
		assertEquals(GameState.GAMEOVER, world.state);
		assertEquals(1, Achievements.instance.getBombHug(), "counted as a bomb death");
	}

	@Test
	void swipingUpWithNineEnergyLetsBombsPass() {
		WorldController world = harness.play(5);
		Level level = world.level;
		// 8 is one short of the cost, so this swipe must change neither the timer nor the energy.
		level.energy = 8;
		// A negative last argument swipes up and a positive one swipes down, as the test names
		// read.
		harness.swipe(640, 500, -300);
		assertEquals(0, world.invulTimeLeft);
		assertEquals(8, level.energy);

		level.energy = 9;
		harness.swipe(640, 500, -300);
		assertEquals(8, world.invulTimeLeft);
		assertEquals(0, level.energy);
		// Stepping first lets the power start before the bomb arrives.
		harness.step(0.1f);
		bombAt(level, level.ninja.getPosition().x, level.ninja.getPosition().y + 1.5f);
		harness.step(0.3f);
		assertEquals(GameState.RUNNING, world.state, "the bomb passes through");
	}

	@Test
	void swipingDownWithTwelveEnergySlowsTheWorld() {
		WorldController world = harness.play(5);
		Level level = world.level;
		level.energy = 11;
		harness.swipe(640, 300, 300);
		assertEquals(0, world.slowMoTimeLeft);

		level.energy = 12;
		harness.swipe(640, 300, 300);
		assertEquals(12, world.slowMoTimeLeft);
		assertEquals(0, level.energy);
		float x = level.ninja.getPosition().x;
		harness.step(1);
		// The expected 6 units assume 15 units a second at normal speed, divided by 2.5; the
		// tolerance is 0.5.
		assertEquals(15 / 2.5f, level.ninja.getPosition().x - x, 0.5f, "the run goes 2.5 times slower");
	}

	@Test
	void aCrystalShowsTheBlueExplosionAndItsSparkAddsEnergy() {
		WorldController world = harness.play(5);
		Level level = world.level;
		float x = level.ninja.getPosition().x + 3;
		float y = level.ninja.getPosition().y;
		// The crystal is 3 units ahead on the ninja's own line, so the run reaches it within 0.3
		// s.
		level.generateCoin(x, y);
		harness.step(0.3f);
		assertEquals(0, level.goldcoins.size, "collected");
		boolean blueExplosion = false;
		for (B2DEffect effect : level.effects) {
			// |= keeps the flag once any effect sits at the crystal's spot.
			blueExplosion |= effect.getPosition().epsilonEquals(x, y, 0.01f);
		}
		assertTrue(blueExplosion);
		assertEquals(1, level.guiSparks.size);
		assertEquals(1, level.energyScored);
		// energyScored counts the crystal at once, but energy rises only when the spark lands,
		// about 1.2 s later.
		assertEquals(0, level.energy, 0.01f, "the spark is still flying");
		harness.step(1.2f);
		assertEquals(1, level.energy, 0.01f);

		// At 20 a second crystal still counts in energyScored, but energy does not go past its
		// cap.
		level.energy = 20;
		level.generateCoin(level.ninja.getPosition().x + 3, y);
		harness.step(1.5f);
		assertEquals(20, level.energy, 0.01f, "energy stops at 20");
		assertEquals(2, level.energyScored);
	}
}
