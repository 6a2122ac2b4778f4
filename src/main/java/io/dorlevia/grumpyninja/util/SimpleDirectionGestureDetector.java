package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Turns a fling into one of four directions, chosen by the stronger axis of its velocity. Screen y
 * grows downward, so a negative y velocity is a fling up.
 */
public class SimpleDirectionGestureDetector extends GestureDetector {

	public interface DirectionListener {
		void onLeft();

		void onRight();

		void onUp();

		void onDown();
	}

	public SimpleDirectionGestureDetector(float halfTapSquareSize, float tapCountInterval, float longPressDuration,
			float maxFlingDelay, DirectionListener directionListener) {
		super(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay,
				new DirectionGestureListener(directionListener));
	}

	/**
	 * Static, so it can be built in the argument to super, before the outer instance exists.
	 */
	private static class DirectionGestureListener extends GestureAdapter {
		private final DirectionListener directionListener;

		public DirectionGestureListener(DirectionListener directionListener) {
			this.directionListener = directionListener;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// Equal speeds on both axes count as vertical. A fling with no y speed reports onUp.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 0) {
					directionListener.onRight();
				} else {
					directionListener.onLeft();
				}
			} else {
				if (velocityY > 0) {
					directionListener.onDown();
				} else {
					directionListener.onUp();
				}
			}
			// GestureAdapter returns false, so the fling is not consumed.
			return super.fling(velocityX, velocityY, button);
		}
	}
}
