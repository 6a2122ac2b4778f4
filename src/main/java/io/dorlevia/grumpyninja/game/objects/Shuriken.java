/*
 * A thrown star sprite that plays its sound on creation and flies in a straight line from its
 * spawn point to a target Projectile. Flight time is set once from the starting distance, and each
 * update moves it toward where the target is now, marking it finished when that time is up or the
 * target is null.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.util.AudioManager;
import io.dorlevia.grumpyninja.util.Constants;

public class Shuriken extends B2DSprite {

	private Projectile target;
	private float startX, startY;
	private float animTime;
	private float timeInAir;
	
	public Shuriken(float x, float y, Projectile target){
		
		super(x,y);
		
		AudioManager.instance.play(Assets.instance.sounds.shuriken);
		
		startX = x;
		startY = y;
		
		float dx = target.getPosition().x - x;
		float dy = target.getPosition().y - y;
		
		float distance = (float) Math.sqrt(dx*dx + dy*dy);
		// SHURIKEN_SPEED is time per unit of distance, so a target twice as far takes twice as
		// long; it is fixed at launch even if the target later moves.
		animTime = Constants.SHURIKEN_SPEED*distance;
		this.target = target;
		
		timeInAir = 0; 
		
		// Uses the first row of 60×60 frames, shown at 1/16 s each.
		TextureRegion[] sprites = Assets.instance.gameGraphics.shuriken.split(60, 60)[0];
		setAnimation(sprites, 1/16f);
	}
	
	@Override
	public void update(float dt){
		if(target == null){
			finished = true;
		} else{
			timeInAir += dt;
			if(timeInAir >= animTime){
				// Clamping keeps t at most 1, so the last step lands exactly on the target.
				timeInAir = animTime;
				finished = true;
			}
			float t = timeInAir/animTime;
			// Interpolates between the fixed start and the target's current position, so a moving
			// target is tracked and reached at t = 1.
			x = startX + (target.getPosition().x - startX)*t;
			y = startY + (target.getPosition().y - startY)*t;
		}
		super.update(dt);
	}
	
	public Projectile getTarget(){
		return target;
	}
}
