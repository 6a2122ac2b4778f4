/*
 * A one-shot explosion animation at fixed coordinates with no physics body; it plays the explosion
 * sound when created and sets finished once its last frame is reached.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.util.AudioManager;

public class BombExplosion extends B2DSprite {

	public BombExplosion(float x, float y) {
		super(x, y);

		AudioManager.instance.play(Assets.instance.sounds.explosion);
		
		// Flatten the sprite sheet row by row into a single frame list
		TextureRegion[][] sprites = Assets.instance.gameGraphics.explosion.split(96, 96);
		// Frames are laid out row by row; in a grid 4 cells wide, row 1 column 2 lands at index
		// 4*1+2 = 6.
		TextureRegion[] animationSprites = new TextureRegion[sprites.length * sprites[0].length];
		for (int i = 0; i < sprites.length; i++) {
			for (int j = 0; j < sprites[0].length; j++) {
				animationSprites[sprites[0].length * i + j] = sprites[i][j];
			}
		}
		
		// 1/24 second per frame, that is 24 frames per second.
		setAnimation(animationSprites, 1 / 24f);
		setStopAtAnimationFinish(true);

	}

}
