/*
 * A drawable game object that is either bound to a Box2D body, whose position it copies on each
 * update, or fixed at given coordinates. It shows either one static texture region or a frame
 * animation, and setAnimation or setTexture sets the size used to centre the drawing. When
 * stopAtAnimationFinish is set, update stops advancing at the last frame and raises finished for
 * the owner to read.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import io.dorlevia.grumpyninja.util.Animation;
import io.dorlevia.grumpyninja.util.Constants;

public class B2DSprite {

	public static final String TAG = B2DSprite.class.getName();

	protected Body body;

	protected float width;
	protected float height;

	/**
	 * init creates this for both constructors, so setCurrentFrame and setAnimation can be called
	 * on any sprite.
	 */
	protected Animation animation;
	protected TextureRegion reg;

	public float x;
	public float y;

	protected boolean animated;
	public boolean hasBody;
	public boolean stopAtAnimationFinish;
	public boolean finished;

	public B2DSprite(Body body) {

		this.body = body;
		hasBody = true;
		animated = false;
		x = body.getPosition().x;
		y = body.getPosition().y;

		init();
	}

	public B2DSprite(float x, float y) {
		hasBody = false;
		animated = false;
		this.x = x;
		this.y = y;
		init();
	}

	private void init() {

		stopAtAnimationFinish = false;
		animation = new Animation();
		finished = false;

	}

	public void setStopAtAnimationFinish(boolean set) {
		stopAtAnimationFinish = set;
	}

	public void setAnimation(TextureRegion[] reg, float delay) {

		animated = true;
		animation.setFrames(reg, delay);

		// Size comes from the first frame, converted from pixels to world units by
		// Constants.SCALE; every frame is drawn at this size.
		width = reg[0].getRegionWidth() * Constants.SCALE;
		height = reg[0].getRegionHeight() * Constants.SCALE;

	}

	public void setTexture(TextureRegion reg) {
		this.reg = reg;

		animated = false;

		width = reg.getRegionWidth() * Constants.SCALE;
		height = reg.getRegionHeight() * Constants.SCALE;

	}

	public void update(float dt) {

		// Body sprites refresh x and y here, so render draws at the body position from the last
		// update.
		if (hasBody) {
			x = body.getPosition().x;
			y = body.getPosition().y;
		}

		if (animated) {

			//Animasyon bitmisse
			if (stopAtAnimationFinish && animation.isLastFrame()) {
				finished = true;
			} else {
				animation.update(dt);
			}
		}
	}

	public void render(SpriteBatch sb) {
		if (animated) {
			if (animation.getFrame() != null) {
				sb.draw(animation.getFrame(), x - width / 2, y - height / 2, width, height);
			}
		} else {
			// The static branch reads the body angle, converts it from radians to degrees, and
			// draws at 1.2 times the size about the given origin.
			sb.draw(reg, 0.3f + (x - width / 2), 0.19f + (y - height / 2), 0.590625f, 0.591250f, width, height, 1.20f, 1.20f, (float) Math.toDegrees(body.getAngle()));
		}
	}

	public boolean isOnScreen(Vector2 cameraPosition) {

		final float cameraMarginLeft = cameraPosition.x - 16.0f;
		final float cameraMarginRight = cameraPosition.x + 16.0f;

		// Body sprites test the live body position rather than the x cached at the last update;
		// the window is camera x ± 16.
		if (hasBody) {
			if (body.getPosition().x - width / 2 < cameraMarginRight
					&& body.getPosition().x + width / 2 > cameraMarginLeft) {
				return true;
			}
		} else {
			if (x - width / 2 < cameraMarginRight
					&& x + width / 2 > cameraMarginLeft) {
				return true;
			}
		}

		return false;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Returns the body position, not the x and y fields.
	 */
	public Vector2 getPosition() {
		return body.getPosition();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setCurrentFrame(int currentFrame) {

		animation.setCurrentFrame(currentFrame);

	}
}
