package io.dorlevia.grumpyninja.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import io.dorlevia.grumpyninja.GrumpyNinja;

/**
 * Starts the game in a 1280x720 desktop window, with the game services stand-in from stubs/.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Grumpy Ninja");
		config.setWindowedMode(1280, 720);
		// Rendering in the foreground is capped at 60 frames a second.
		config.setForegroundFPS(60);
		// The resolver passed here becomes GrumpyNinja.actionResolver for all screens.
		new Lwjgl3Application(new GrumpyNinja(new GameServicesStandIn()), config);
	}
}
