/*
 * Loads every resource the game uses through one AssetManager and exposes them as public fields of
 * a single shared instance. init queues both texture atlases, the particle effects, the sounds and
 * the theme music, and blocks until they are loaded. It then fills the font, sound, graphics and
 * skin holders from them, so it has to run before any of those fields are read. loadLevel later
 * blocks in the same way for one level's textures, using the manager that init stored. The inner
 * holder classes only read assets that init has already queued, so their paths must match the ones
 * queued there.
 */
package io.dorlevia.grumpyninja.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import io.dorlevia.grumpyninja.util.Constants;

import java.util.ArrayList;

/**
 * Single shared holder of every loaded resource: atlases, skin, fonts, sounds, music, particle
 * effects and the textures of the current level.
 */
public class Assets {

	/**
	 * Created when the class is first used; its fields stay null until init runs.
	 */
	public static final Assets instance = new Assets();

	/**
	 * Base names under particles/; each is queued as particles/<name>.pfx and stays reachable
	 * through assetManager.
	 */
	private static final String[] PARTICLE_EFFECTS = {"sparks", "explosion_blue", "big-smoke", "fireworks",
			"fireworks-blue", "fireworks-pink"};

	public AssetManager assetManager;

	public AssetFonts fonts;
	public AssetSounds sounds;
	public Music music;
	public AssetGuiGraphics guiGraphics;
	public AssetGameGraphics gameGraphics;
	public Skin uiSkin;

	// level textures, set by loadLevel
	public Texture backgroundImage;
	public Texture backgroundFarOverlay;
	public Texture buildingTiles;
	/**
	 * Replaced on every loadLevel call, together with the two tile lists below.
	 */
	public ArrayList<TextureRegion> backgroundNearTiles;
	public ArrayList<TextureRegion> backgroundFarTiles;

	private Assets() {}

	/**
	 * Non-static inner classes, so each holder is built through the shared instance, as init does.
	 */
	public class AssetFonts {
		public final BitmapFont hobo;
		public final BitmapFont hoboSmall;
		public final BitmapFont turboMedium;

		public AssetFonts() {
			// libGDX's own default font, one instance each so colour and scale changes stay apart
			hobo = new BitmapFont();
			// Only hobo is scaled, to twice the default size; hoboSmall and turboMedium keep scale
			// 1.
			hobo.getData().setScale(2.0f);
			hoboSmall = new BitmapFont();
			turboMedium = new BitmapFont();
		}
	}

	public class AssetSounds {
		public final Sound start;
		public final Sound glass_break;
		public final Sound splat;
		public final Sound pickup_coin2;
		public final Sound enchant;
		public final Sound slodown;
		public final Sound explosion;
		public final Sound shuriken;
		public final Sound game_over;

		/**
		 * AssetManager.get throws for a path that was not loaded, so each path here must also be
		 * in the sound list of init.
		 */
		public AssetSounds(AssetManager am) {
			start = am.get("sounds/start.wav", Sound.class);
			glass_break = am.get("sounds/glass_break.wav", Sound.class);
			splat = am.get("sounds/splat.wav", Sound.class);
			pickup_coin2 = am.get("sounds/pickup_coin2.wav", Sound.class);
			enchant = am.get("sounds/enchant.wav", Sound.class);
			slodown = am.get("sounds/slodown.wav", Sound.class);
			explosion = am.get("sounds/explosion.wav", Sound.class);
			shuriken = am.get("sounds/shuriken.wav", Sound.class);
			game_over = am.get("sounds/game_over.wav", Sound.class);
		}
	}

	public class AssetGuiGraphics {
		public final AtlasRegion progressBarBack;
		public final AtlasRegion progressBar;
		public final AtlasRegion progressBarStamina;
		public final AtlasRegion shield;
		public final AtlasRegion shieldYellow;
		public final AtlasRegion timeWarp;
		public final AtlasRegion timeWarpYellow;
		public final AtlasRegion jumpButton;
		public final AtlasRegion pauseButton;
		public final AtlasRegion loginButton;

		/**
		 * findRegion returns null for a name the atlas lacks, so a missing region goes unnoticed
		 * here and only matters when it is drawn.
		 */
		public AssetGuiGraphics(TextureAtlas atlas) {
			progressBarBack = atlas.findRegion("progressBarBack");
			progressBar = atlas.findRegion("progressBar");
			progressBarStamina = atlas.findRegion("progressBarStamina");
			shield = atlas.findRegion("shield");
			shieldYellow = atlas.findRegion("shieldYellow");
			timeWarp = atlas.findRegion("timeWarp");
			timeWarpYellow = atlas.findRegion("timeWarpYellow");
			jumpButton = atlas.findRegion("jumpButton");
			pauseButton = atlas.findRegion("pauseButton");
			loginButton = atlas.findRegion("loginButton");
		}
	}

	public class AssetGameGraphics {
		public final AtlasRegion bomb;
		public final AtlasRegion goldCoin;
		public final AtlasRegion shuriken;
		public final AtlasRegion explosion;
		public final AtlasRegion slowMoOverlay;
		public final AtlasRegion help;

		public AssetGameGraphics(TextureAtlas atlas) {
			bomb = atlas.findRegion("bomb");
			goldCoin = atlas.findRegion("goldCoin");
			shuriken = atlas.findRegion("shuriken");
			explosion = atlas.findRegion("explosion");
			slowMoOverlay = atlas.findRegion("slowMoOverlay");
			help = atlas.findRegion("help");
		}
	}

	public void init(AssetManager assetManager) {
		this.assetManager = assetManager;

		// Queuing only records the requests; nothing is read until finishLoading below.
		assetManager.load(Constants.TEXTURE_ATLAS_GAME_OBJECTS, TextureAtlas.class);
		assetManager.load(Constants.TEXTURE_ATLAS_UI, TextureAtlas.class);
		for (String effect : PARTICLE_EFFECTS) {
			assetManager.load("particles/" + effect + ".pfx", ParticleEffect.class);
		}
		for (String sound : new String[] {"start", "glass_break", "splat", "pickup_coin2", "enchant", "slodown",
				"explosion", "shuriken", "game_over"}) {
			assetManager.load("sounds/" + sound + ".wav", Sound.class);
		}
		assetManager.load("music/theme.wav", Music.class);
		// Blocks the calling thread until every queued asset is loaded, so the get calls below
		// find them.
		assetManager.finishLoading();

		// Both graphics holders read from the game objects atlas; the UI atlas goes only to the
		// skin.
		TextureAtlas atlas = assetManager.get(Constants.TEXTURE_ATLAS_GAME_OBJECTS);
		fonts = new AssetFonts();
		sounds = new AssetSounds(assetManager);
		music = assetManager.get("music/theme.wav", Music.class);
		guiGraphics = new AssetGuiGraphics(atlas);
		gameGraphics = new AssetGameGraphics(atlas);

		// the skin's styles name "default-font", which is added before the skin file is read
		uiSkin = new Skin(assetManager.get(Constants.TEXTURE_ATLAS_UI, TextureAtlas.class));
		BitmapFont skinFont = new BitmapFont();
		// Scaled 1.5, between the unscaled fonts and the doubled hobo of AssetFonts.
		skinFont.getData().setScale(1.5f);
		uiSkin.add("default-font", skinFont);
		uiSkin.load(Gdx.files.internal(Constants.SKIN_NINJARUN_UI));
	}

	/**
	 * Loads the backdrop, the two parallax tile sets and the building tile sheet of a level, for
	 * example "01" from levels/01/.
	 */
	public void loadLevel(String level) {
		String dir = "levels/" + level + "/";
		assetManager.load(dir + "background.png", Texture.class);
		assetManager.load(dir + "overlay.png", Texture.class);
		assetManager.load(dir + "buildings.png", Texture.class);
		assetManager.load(dir + "scenery.pack", TextureAtlas.class);
		// Blocks as init does; assetManager is set only in init, so init must have run first.
		assetManager.finishLoading();

		backgroundImage = assetManager.get(dir + "background.png", Texture.class);
		backgroundFarOverlay = assetManager.get(dir + "overlay.png", Texture.class);
		buildingTiles = assetManager.get(dir + "buildings.png", Texture.class);
		TextureAtlas scenery = assetManager.get(dir + "scenery.pack", TextureAtlas.class);
		// Fresh lists on each call, so tiles of an earlier level are not kept; findRegions yields
		// every region with that name ordered by index, and nothing if the atlas has none.
		backgroundNearTiles = new ArrayList<TextureRegion>();
		for (TextureRegion reg : scenery.findRegions("near")) {
			backgroundNearTiles.add(reg);
		}
		backgroundFarTiles = new ArrayList<TextureRegion>();
		for (TextureRegion reg : scenery.findRegions("far")) {
			backgroundFarTiles.add(reg);
		}
	}
}
