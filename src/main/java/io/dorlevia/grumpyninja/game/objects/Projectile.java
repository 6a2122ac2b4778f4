package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

import io.dorlevia.grumpyninja.game.Assets;

/**
 * A falling object built on its body; taps are tested on the fixture set with setFixture.
 */
public class Projectile extends B2DSprite {

	/**
	 * BOMB is the only type, so every Projectile gets the bomb texture.
	 */
	public enum PROJECTILE_TYPE {
		BOMB
	}

	public PROJECTILE_TYPE type;

	private Fixture fixture;

	public Projectile(Body body) {
		super(body);
		type = PROJECTILE_TYPE.BOMB;
		setTexture(Assets.instance.gameGraphics.bomb);
	}

	/**
	 * The fixture is not made here. getFixture returns null until the owner sets it.
	 */
	public void setFixture(Fixture fixture) {
		this.fixture = fixture;
	}

	public Fixture getFixture() {
		return fixture;
	}
}
