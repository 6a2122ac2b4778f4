/*
 * A coin bound to a Box2D body whose animation uses the first row of 40x40 cells cut from the coin
 * region, at ten frames per second.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

import io.dorlevia.grumpyninja.game.Assets;

public class GoldCoin extends B2DSprite {

	public boolean collected;
	
	private TextureRegion regGoldCoin;
    public int coinNumber;

	public GoldCoin(Body body) {
		super(body);

        regGoldCoin = Assets.instance.gameGraphics.goldCoin;

		TextureRegion[] sprites = regGoldCoin.split(40, 40)[0];
		
		setAnimation(sprites ,1/10f);
	}

}
