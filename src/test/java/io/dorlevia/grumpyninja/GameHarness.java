package io.dorlevia.grumpyninja;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import io.dorlevia.grumpyninja.game.WorldController;
import io.dorlevia.grumpyninja.screens.ActionResolver;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.Predicate;

/**
 * Runs the whole game on the headless backend: a 1280x720 screen, a GL that accepts every call,
 * and input that the test drives frame by frame at 60 frames a second.
 */
public class GameHarness {

	/**
	 * Each frame is exactly 1/60 s, below the 1/30 s cap in GrumpyNinja, so a test frame always
	 * advances the game by the same amount.
	 */
	static class TestGraphics extends MockGraphics {
		@Override public int getWidth() { return 1280; }
		@Override public int getHeight() { return 720; }
		@Override public int getBackBufferWidth() { return 1280; }
		@Override public int getBackBufferHeight() { return 720; }
		@Override public float getDeltaTime() { return 1 / 60f; }
	}

	static class TestInput extends MockInput {
		InputProcessor processor;
		long eventTime;
		/**
		 * The processor is kept so that tests send events to it directly.
		 */
		@Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		@Override public InputProcessor getInputProcessor() { return processor; }
		/**
		 * The event time is advanced only by hand, so gesture timing is the same on every run.
		 */
		@Override public long getCurrentEventTime() { return eventTime; }
	}

	static TestInput input;

	public final GrumpyNinja game;

	/** Starts the backend once per test run; the game's singletons live as long as it. */
	public static void boot() {
		// Later calls do nothing. The singletons, such as Assets.instance, load once for the whole
		// test run.
		if (input != null) return;
		new HeadlessApplication(new ApplicationAdapter() {});
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					String name = method.getName();
					// Shaders and programs report successful compile and link, so SpriteBatch and
					// FrameBuffer can be built.
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						int pname = (Integer) args[1];
						((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
					}
					// FrameBuffer checks this status when it is built.
					if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
					Class<?> type = method.getReturnType();
					// Object creation returns the handle 1, since 0 is the GL's name for no
					// object. Every other int query returns 0.
					if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
					if (type == boolean.class) return false;
					if (type == float.class) return 0f;
					return null;
				});
		// Set after the backend has started, replacing the graphics and input it installs.
		Gdx.graphics = new TestGraphics();
		Gdx.input = input = new TestInput();
	}

	/** The game as the desktop start makes it, shown on its menu. */
	public GameHarness(ActionResolver actionResolver) {
		boot();
		game = new GrumpyNinja(actionResolver);
		game.create();
		// This runs 6 frames. With no transition, the first of them hands input to the menu.
		step(0.1f);
	}

	public void step(float seconds) {
		// Seconds are rounded to whole frames: 0.8 s is 48 frames. Each frame adds 16_666_667 ns,
		// one 60th of a second.
		for (int i = 0; i < Math.round(seconds * 60); i++) {
			input.eventTime += 16_666_667L;
			game.render();
		}
	}

	public InputProcessor processor() {
		return input.processor;
	}

	/** The world of the game screen, the last of its input processors. */
	public WorldController world() {
		// Valid only while the game screen has input. Otherwise the cast throws.
		InputMultiplexer screen = (InputMultiplexer) input.processor;
		return (WorldController) screen.getProcessors().peek();
	}

	/** The stage of the menu, or of the game screen's overlay. */
	public Stage stage() {
		if (input.processor instanceof Stage) return (Stage) input.processor;
		// The overlay stage is at index 1 among the game screen's processors.
		return (Stage) ((InputMultiplexer) input.processor).getProcessors().get(1);
	}

	public Actor find(Predicate<Actor> test) {
		return find(stage().getRoot(), test);
	}

	private static Actor find(Group group, Predicate<Actor> test) {
		for (Actor actor : group.getChildren()) {
			if (test.test(actor)) return actor;
			// The search is depth first, in child order, and returns the first match.
			Actor found = actor instanceof Group ? find((Group) actor, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	public boolean showsText(String text) {
		return label(text) != null;
	}

	public Label label(String text) {
		return (Label) find(a -> a instanceof Label && ((Label) a).getText().toString().equals(text));
	}

	/** Clicks the middle of an actor, where the player sees it. */
	public void click(Actor actor) {
		click(actor, 0.5f);
	}

	/** Clicks an actor at a fraction of its width, half way up. */
	public void click(Actor actor, float across) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * across, actor.getHeight() / 2));
		// Stage y grows upward and touch y downward, so y is flipped against the 720 pixel height.
		click((int) point.x, (int) (720 - point.y));
	}

	public void click(int x, int y) {
		input.processor.touchDown(x, y, 0, 0);
		// Down and up are 50 ms apart, with no frame in between.
		input.eventTime += 50_000_000L;
		input.processor.touchUp(x, y, 0, 0);
	}

	/** A fast drag of dy pixels, within the fling time of GameScreen. */
	public void swipe(int x, int y, int dy) {
		input.processor.touchDown(x, y, 0, 0);
		// Two 30 ms steps make the whole drag last 60 ms. A positive dy drags down the screen.
		input.eventTime += 30_000_000L;
		input.processor.touchDragged(x, y + dy / 2, 0);
		input.eventTime += 30_000_000L;
		input.processor.touchUp(x, y + dy, 0, 0);
	}

	/** Clicks the screen where a point of the world is shown (40 pixels a unit, camera in the middle). */
	public void clickWorld(float x, float y) {
		Vector2 camera = world().cameraHelper.getPosition();
		// At 40 pixels a unit, the 1280x720 screen shows 32x18 units, so the camera sits 16 units
		// from the left and 9 from the bottom. A point 2 units right of the camera lands at pixel
		// (2 + 16) * 40 = 720.
		click(Math.round((x - camera.x + 16) * 40), Math.round(720 - (y - camera.y + 9) * 40));
	}

	/** Starts a run from the menu with the given tutorial step saved (0: no tutorial). */
	public WorldController play(int tutorial) {
		// The saved step is read when the run starts, so it is set before the click.
		io.dorlevia.grumpyninja.util.Achievements.instance.putData("tutorial", tutorial);
		// A fixed screen point. It depends on the menu layout.
		click(1030, 480);
		// 48 frames cover the fade to the game screen.
		step(0.8f); // the fade
		return world();
	}

	public void key(int keycode) {
		// Down and up are sent in the same frame.
		input.processor.keyDown(keycode);
		input.processor.keyUp(keycode);
	}
}
