/*
 * Draws each frame in three passes that share one SpriteBatch: the background image and two
 * parallax layers, then the world through the camera that WorldController's CameraHelper
 * positions, then the GUI in pixel coordinates. The near and far layers have their own cameras
 * with different viewport sizes, so the same camera position shows a different span of each layer.
 * resize keeps each camera's height and derives its width from the window's aspect ratio.
 */
package io.dorlevia.grumpyninja.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import io.dorlevia.grumpyninja.util.Constants;
import io.dorlevia.grumpyninja.util.GamePreferences;

public class WorldRenderer implements Disposable {

	private static final String TAG = WorldRenderer.class.getName();

	private OrthographicCamera camera;
	private OrthographicCamera cameraBackgroundNear;
	private OrthographicCamera cameraBackgroundFar;
	private ShaderProgram shaderMonochrome;
	private OrthographicCamera cameraGUI;
	private Box2DDebugRenderer b2debugRenderer;

	private WorldController worldController;

	private SpriteBatch batch;

	/**
	 * Box2D outline drawing is off, and the text log setting comes from GamePreferences in init.
	 */
	private boolean DEBUG_DRAW_BOX2D_WORLD = false;
	private boolean DEBUG_DRAW_LOG = false;

	public WorldRenderer(WorldController worldController) {
		this.worldController = worldController;
		init();
	}

	private void init() {
		batch = new SpriteBatch();
		camera = new OrthographicCamera(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		camera.update();
		cameraBackgroundNear = new OrthographicCamera(Constants.VIEWPORT_WIDTH_BG_NEAR, Constants.VIEWPORT_HEIGHT_BG_NEAR);
		cameraBackgroundNear.update();
		cameraBackgroundFar = new OrthographicCamera(Constants.VIEWPORT_WIDTH_BG_FAR, Constants.VIEWPORT_HEIGHT_BG_FAR);
		cameraBackgroundFar.update();

		b2debugRenderer = new Box2DDebugRenderer();

		cameraGUI = new OrthographicCamera(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		cameraGUI.position.set(0, 0, 0);
		// setToOrtho(false) puts the GUI origin at the bottom-left with y pointing up.
		cameraGUI.setToOrtho(false);
		cameraGUI.update();

		shaderMonochrome = new ShaderProgram(Gdx.files.internal(Constants.shaderMonochromeVertex),
				Gdx.files.internal(Constants.shaderMonochromeFragment));

		// A compile failure throws GdxRuntimeException with the shader log, so construction fails.
		if (!shaderMonochrome.isCompiled()) {
			throw new GdxRuntimeException("Could not compile shader program: " + shaderMonochrome.getLog());
		}

		DEBUG_DRAW_LOG = GamePreferences.instance.isDebug();

	}

	/**
	 * Drawn back to front; each later pass covers the earlier ones.
	 */
	public void render () {
		renderBackground(batch);
		renderWorld(batch);
		renderGui(batch);
	}

	private void renderBackground(SpriteBatch batch) {

		// The background image uses the GUI camera, so it stays fixed to the screen, while the far
		// and near layers follow the CameraHelper.
		batch.setProjectionMatrix(cameraGUI.combined);
		batch.begin();
		worldController.level.background.renderBackgroundImage(batch);
		batch.end();

		worldController.cameraHelper.applyTo(cameraBackgroundFar);
		batch.setProjectionMatrix(cameraBackgroundFar.combined);
		batch.begin();
		worldController.level.background.renderFar(batch);
		batch.end();

		worldController.cameraHelper.applyTo(cameraBackgroundNear);
		batch.setProjectionMatrix(cameraBackgroundNear.combined);
		batch.begin();
		worldController.level.background.renderNear(batch);
		batch.end();

	}

	private void renderWorld (SpriteBatch batch) {

		worldController.cameraHelper.applyTo(camera);
		batch.setProjectionMatrix(camera.combined);

		worldController.level.renderCamera(camera);

		batch.begin();

		worldController.level.render(batch);

		batch.end();

		// Box2D outlines are drawn after batch.end, on top of the sprites, with the same world
		// matrix.
		if (DEBUG_DRAW_BOX2D_WORLD) {
			b2debugRenderer.render(worldController.world, camera.combined);
		}

	}

	private void renderGui (SpriteBatch batch) {

		batch.setProjectionMatrix(cameraGUI.combined);
		batch.begin();

		// draw fps text (anchored to bottom right edge)
		if (GamePreferences.instance.showFpsCounter) {
			renderGuiFpsCounter(batch);
		}

		// draw debug log
		if (DEBUG_DRAW_LOG) {
			renderGuiDebugInfo(batch);
		}

		// The level's GUI is drawn last, over the FPS counter and the log.
		worldController.level.renderGui(batch);

		batch.end();

	}

	private void renderGuiFpsCounter (SpriteBatch batch) {
		// 75 px from the right and 25 px up from the bottom, since the GUI camera's y points up.
		float x = cameraGUI.viewportWidth - 75;
		float y = 25;
		int fps = Gdx.graphics.getFramesPerSecond();
		BitmapFont fpsFont = Assets.instance.fonts.hoboSmall;
		if (fps >= 45) {
			// 45 or more FPS show up in green
			fpsFont.setColor(0, 1, 0, 1);
		} else if (fps >= 30) {
			// 30 or more FPS show up in yellow
			fpsFont.setColor(1, 1, 0, 1);
		} else {
			// less than 30 FPS show up in red
			fpsFont.setColor(1, 0, 0, 1);
		}
		fpsFont.draw(batch, "FPS: " + fps, x, y);
		// The font is shared, so its color goes back to white after drawing.
		fpsFont.setColor(1, 1, 1, 1); // white
	}
	
	private void renderGuiDebugInfo (SpriteBatch batch) {
		float x = cameraGUI.viewportWidth - 300;
		float y = 285;
		BitmapFont debugFont = Assets.instance.fonts.hoboSmall;
		debugFont.setColor(0, 1, 0, 1);
		// The controller's log lines are joined with newlines and drawn down from y 285.
		debugFont.draw(batch, worldController.debug.getLogConcat("\n"), x, y);
	}

	public void resize (int width, int height) {
		// Height stays fixed and width follows the window aspect, e.g. a 1920×1080 window gives
		// width = height × 1.78.
		camera.viewportWidth = (Constants.VIEWPORT_HEIGHT / height) * width;
		camera.update();

		cameraBackgroundFar.viewportWidth = (Constants.VIEWPORT_HEIGHT_BG_FAR / height) * width;
		cameraBackgroundFar.update();

		cameraBackgroundNear.viewportWidth = (Constants.VIEWPORT_HEIGHT_BG_NEAR / height) * width;
		cameraBackgroundNear.update();

		cameraGUI.viewportHeight = Constants.VIEWPORT_GUI_HEIGHT;
		cameraGUI.viewportWidth = (Constants.VIEWPORT_GUI_HEIGHT / height) * width;
		// Centering the camera on half its viewport keeps the GUI origin at the bottom-left
		// corner.
		cameraGUI.position.set(cameraGUI.viewportWidth / 2, cameraGUI.viewportHeight / 2, 0);
		cameraGUI.update();
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	@Override
	public void dispose() {
		batch.dispose();
		shaderMonochrome.dispose();
		b2debugRenderer.dispose();
	}

	public OrthographicCamera getCameraGUI () {
		return cameraGUI;
	}
}
