/*
 * Moves a particle effect from a start point to a target along a random cubic Bezier curve, then
 * keeps it at the target for a fixed time before reporting arrival. The constructor builds the
 * curve once. Each update advances a 0..1 curve parameter and writes the point into the inherited
 * position before the base effect updates.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;

import io.dorlevia.grumpyninja.util.Constants;

import java.util.Random;

public class Spark extends B2DEffect{

	private Vector2 target;
	private float time;
	private float timeAtTarget;
	private Path<Vector2> path;
	private boolean atTarget = false;
	private boolean reachedTarget = false;
	
	public Spark(String effect, float x, float y, float targetX, float targetY) {
		super(effect, x, y);
	
		target = new Vector2(targetX, targetY);
		
		Random r = new Random();
		
		// Example with x=0, target.x=100: dx1 falls in [50,100) and dx2 in [0,50); dy1 and dy2
		// split the y range the same way.
		float dx1 = Math.min(x, target.x) + Math.abs((x-target.x)/2) + (Math.abs(x-target.x)*r.nextFloat())/2;
		float dx2 = Math.min(x, target.x) + (Math.abs(x-target.x)*r.nextFloat())/2;
		
		float dy1 = Math.min(y, target.y) + (Math.abs(y-target.y)*r.nextFloat())/2;
		float dy2 = Math.min(y, target.y) + Math.abs((y-target.y)/2) + (Math.abs(y-target.y)*r.nextFloat())/2;
		
		// A coin flip: the cast gives 1 when Math.random() is at least 0.5. One branch bends the
		// path vertically, the other horizontally.
		if ((int)(Math.random() + 0.5) ==1){
			this.path = new Bezier<Vector2>(new Vector2[]{new Vector2(x, y), new Vector2(x, dy1), new Vector2(target.x, dy2), target});
		}else{
			this.path = new Bezier<Vector2>(new Vector2[]{new Vector2(x, y), new Vector2(dx1, y), new Vector2(dx2, target.y), target});
		}
	}

	@Override
	public void update(float dt) {
			
		// The parameter is clamped at 1 so valueAt never runs past the end point; reaching it
		// starts the stay timer.
		this.time += Constants.SPARK_SPEED*dt;
		if (this.time > 1){
			this.time = 1;
			this.reachedTarget = true;
		}
		if (reachedTarget){
			this.timeAtTarget += dt;
		}
		if (this.timeAtTarget > Constants.SPARK_STAY_AT_TARGET){
			this.atTarget = true;
		}
			
		this.path.valueAt(this.position, this.time);
		super.update(dt);
	}

	public boolean isAtTarget() {
		return atTarget;
	}	
	
}
