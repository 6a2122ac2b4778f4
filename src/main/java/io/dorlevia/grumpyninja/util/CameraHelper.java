package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import io.dorlevia.grumpyninja.game.objects.Ninja;

/**
 * Keeps the camera position and zoom. With a target it stays NINJA_CAMERA_OFFSET_X ahead of the
 * ninja and follows its height smoothly, never lagging more than NINJA_CAMERA_MAX_OFFSET_Y behind
 * the height it aims for.
 */
public class CameraHelper {

	private static final float MAX_ZOOM_IN = 0.25f;
	private static final float MAX_ZOOM_OUT = 10.0f;
	private static final float FOLLOW_SPEED_Y = 5.0f;

	private Vector2 position;
	private float zoom;
	private Ninja target;

	public CameraHelper() {
		position = new Vector2();
		zoom = 1.0f;
	}

	public void update(float deltaTime) {
		// Without a target the position changes only through setPosition.
		if (target == null) return;

		// x follows the ninja exactly. Only y is smoothed.
		position.x = target.getPosition().x + Constants.NINJA_CAMERA_OFFSET_X;

		float aimY = target.getPosition().y + Constants.NINJA_CAMERA_OFFSET_Y;
		// Each frame moves a share of the gap. At 60 fps that is 5/60, about 8%. From dt = 0.2 s
		// the camera jumps straight to aimY.
		position.y += (aimY - position.y) * Math.min(1.0f, FOLLOW_SPEED_Y * deltaTime);
		// The clamp keeps a fast fall or jump from leaving the ninja out of view.
		position.y = MathUtils.clamp(position.y, aimY - Constants.NINJA_CAMERA_MAX_OFFSET_Y,
				aimY + Constants.NINJA_CAMERA_MAX_OFFSET_Y);
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public Vector2 getPosition() {
		// This returns the live vector, so changes to it move the camera.
		return position;
	}

	public void addZoom(float amount) {
		setZoom(zoom + amount);
	}

	public void setZoom(float zoom) {
		// The zoom stays within 0.25..10.
		this.zoom = MathUtils.clamp(zoom, MAX_ZOOM_IN, MAX_ZOOM_OUT);
	}

	public void setTarget(Ninja target) {
		this.target = target;
	}

	public boolean hasTarget(Ninja target) {
		// Ninja does not override equals, so this compares identity.
		return this.target != null && this.target.equals(target);
	}

	/**
	 * The same position serves the world and both background cameras; their wider viewports make
	 * the backgrounds move less on screen.
	 */
	public void applyTo(OrthographicCamera camera) {
		camera.position.x = position.x;
		camera.position.y = position.y;
		camera.zoom = zoom;
		camera.update();
	}
}
