/*
 * Runs the main menu: a scene2d stage holds the title images, the menu buttons and two hidden
 * windows (options and about), while a Spine ninja skeleton, a smoke effect and a scrolling
 * top-scores ticker are drawn straight to the shared batch. show calls init, which creates the
 * batch, stage, atlas and skeleton and requests the top scores. render then advances the stage and
 * animation each frame and polls every two seconds until score text arrives. Opening either window
 * disables the menu buttons and closing it re-enables them, and hide disposes what init allocated.
 */
package io.dorlevia.grumpyninja.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import io.dorlevia.grumpyninja.GrumpyNinja;
import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.game.objects.B2DEffect;
import io.dorlevia.grumpyninja.screens.transitions.ScreenTransition;
import io.dorlevia.grumpyninja.screens.transitions.ScreenTransitionFade;
import io.dorlevia.grumpyninja.util.Achievements;
import io.dorlevia.grumpyninja.util.AudioManager;
import io.dorlevia.grumpyninja.util.Constants;
import io.dorlevia.grumpyninja.util.GamePreferences;

/**
 * A screen whose resources exist only between show and hide, because init creates them and hide
 * disposes the atlas, stage and batch.
 */
public class MenuScreen extends AbstractGameScreen {

    private static final String TAG = MenuScreen.class.getName();


    /**
     * Seconds between full re-runs of init while debugEnabled is true.
     */
    private final float DEBUG_REBUILD_INTERVAL = 10.0f;

    /**
     * When true, render calls init again every DEBUG_REBUILD_INTERVAL seconds; it starts false and
     * no method here changes it.
     */
    private boolean debugEnabled = false;
    /**
     * Defaults to 0, so the first frame with debugging on triggers init at once.
     */
    private float debugRebuildStage;

    private Skin skinNinja;

    private Stage stage;
    private Window windowAbout;
    private Window windowOptions;
    Button btnMenuPlay;
    Button btnMenuOptions;
    Button btnAbout;
    Button btnMenuAchievements;
    Button btnMenuLeaderboards;

    CheckBox chkSound;
    Slider sldSound;
    CheckBox chkMusic;
    Slider sldMusic;
    CheckBox chkFPS;
    CheckBox chkGraphics;

    /**
     * Counts touches on the ninja title image; onClickNinjaText resets it to 0 at 20, and init
     * also resets it.
     */
    private int ninjaClick;

    SpriteBatch batch;
    Skeleton skeleton;
    AnimationState state;
    SkeletonRenderer renderer;
    private TextureRegion imgBackground;
    TextureAtlas atlas;
    float scale;

    /**
     * Countdown in seconds, reset to 4.0 by init. Smoke starts at 1.9 or below, and the skeleton
     * fades in from 1.0 down.
     */
    float ninjaDelay = 3.3f;

    B2DEffect smoke;

    private BitmapFont scoresFont;
    private String scoresText;
    private float scoresX;
    private float scoresWidth;
    private GlyphLayout layout;
    /**
     * Gates both polling and drawing: while false render keeps calling checkScores, and once true
     * the ticker is drawn.
     */
    private boolean haveTopScoresText;

    /**
     * Seconds until the next poll; init sets it to 0 so the first frame polls immediately.
     */
    private float checkScoresDelay;

    /**
     * All resource setup waits for show, so the constructor only stores the game.
     */
    public MenuScreen (GrumpyNinja game) {super(game);}

    /**
     * The order matters here: the batch must exist before the Stage that shares it. rebuildStage
     * also clears the stage, so the windows are built after it. Otherwise the clear would remove
     * them, and built later they are added last and draw over the buttons.
     */
    private void init () {
        ninjaClick = 0;
        checkScoresDelay = 0.0f;
        haveTopScoresText = false;
        scoresText = "";
        // Only requests the scores; the resulting text is read later through getTopScoresText in
        // checkScores.
        GrumpyNinja.actionResolver.getTopScores();

        scale = 1.0f;
        ninjaDelay = 4.0f;
        // The code treats (640, 360) as the screen centre, so with scale 1 the skeleton sits at x
        // 440, y 450.
        float ninjaPositionX = 640 - (200f * scale);
        float ninjaPositionY = 450f * scale;

            // One batch serves the stage, the background, the skeleton, the smoke and the ticker.
            batch = new SpriteBatch();
            // StretchViewport maps the fixed GUI coordinates onto any window size, distorting the
            // aspect ratio if needed.
            stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT), batch);
            // Also sets imgBackground, which render draws before the stage.
            rebuildStage();

            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(true); // PMA results in correct blending without outlines.
            // Disposed in hide; init loads a new one on the next show.
            atlas = new TextureAtlas(Gdx.files.internal("animations/ninja.atlas"));
            SkeletonJson json = new SkeletonJson(atlas); // This loads skeleton JSON data, which is stateless.
            // The scale is applied while the JSON is read, so later changes to the scale field do
            // not resize this skeleton.
            json.setScale(scale);
            SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("animations/skeleton.json"));

            // Create a Skeleton using the loaded skeleton JSON data.
            skeleton = new Skeleton(skeletonData);
            skeleton.setPosition(ninjaPositionX, ninjaPositionY); // Set the skeleton position.

        // Define mixing between animations.
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Crossfade times in seconds between animation pairs; run to stand is 0, so that change
        // cuts instantly.
        stateData.setMix("run", "jump", 0.1f);
        stateData.setMix("jump", "run", 0.1f);
        stateData.setMix("stand", "run", 0.1f);
        stateData.setMix("run", "stand", 0.0f);

        // Reusable animation state holds the animations being used and applies them to the skeleton.
            state = new AnimationState(stateData);
            // Plays all tracks at 80% speed, so a 1 s animation takes 1.25 s.
            state.setTimeScale(0.8f);

        // "Queue" animations from track 0, which is typically the main animation track.
        state.setAnimation(0, "stand", true);

            // The smoke origin is 80 units below the skeleton position, at y 370 with scale 1.
            smoke = new B2DEffect("big-smoke",ninjaPositionX, ninjaPositionY-80f, 10.0f, 0.0f, scale);

        windowOptions = buildOptionsWindowLayer();
        windowAbout = buildAboutWindowLayer();

        // Turns off scene2d debug outlines for every actor, including the windows just added.
        stage.setDebugAll(false);

        // Shared by checkScores to measure one copy and by drawTopScoresText to lay out the
        // repeated text; it must exist before the first render polls.
        layout = new GlyphLayout();
    }

    /**
     * Empty text leaves haveTopScoresText false, so render calls this again 2 seconds later.
     * Non-empty text is framed, measured once and then shown from the next frame.
     */
    private void checkScores() {

        if (!"".equals(GrumpyNinja.actionResolver.getTopScoresText())) {
            scoresText = "TOP SCORES THIS WEEK: " + GrumpyNinja.actionResolver.getTopScoresText() + "  ***  ";
            haveTopScoresText = true;
            // Start 100 px past the right edge of the screen
            scoresX = 1380.0f;
            // The font is only assigned here, and drawTopScoresText runs only after this branch
            // has set haveTopScoresText.
            scoresFont = Assets.instance.fonts.hobo;
            layout.setText(scoresFont, scoresText);
            // The width of a single copy, used as the wrap distance and the repeat unit in
            // drawTopScoresText.
            scoresWidth = layout.width;
        }

    }

    /**
     * Scrolls the ticker left at 150 units per second. Example with scoresWidth 500 and a viewport
     * width of 1280: at scoresX -520 it wraps to -20. The loop then adds copies at -20+500=480 and
     * 980, and at 1480 it stops with 3 copies. The copies are identical, so a jump of one copy
     * width looks seamless.
     */
    private void drawTopScoresText(float deltaTime) {
        scoresFont.setColor(Color.GRAY);
        // Wrap around once the first copy has scrolled fully off screen.
        if (scoresX + scoresWidth < 0) {
            scoresX += scoresWidth;
        }

        // Repeat the text until it covers the screen width.
        String scText = "";
        int i = 0;
        // do-while guarantees at least one copy even while scoresX is still past the right edge.
        do {
            scText += scoresText;
            i++;
        }
        while (scoresX + (scoresWidth*i) < Constants.VIEWPORT_GUI_WIDTH);

        layout.setText(scoresFont, scText);

        // The text is drawn at height 60 in GUI coordinates, near the bottom of the screen.
        scoresFont.draw(batch, layout, scoresX, 60.0f);

        // Shift the text
        scoresX -= 150.0f * deltaTime;
    }

    /**
     * Updates run first (stage actions, score polling, the skeleton and the smoke). Drawing
     * follows in layers: background, stage, then ninja, smoke and ticker on top.
     */
    @Override
    public void render (float deltaTime) {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Stops once it reaches 0 or below, so it can settle slightly negative.
        if (ninjaDelay >0) ninjaDelay -= deltaTime;

        if (haveTopScoresText == false) {
            // The first pass finds 0 and polls immediately, then polls every 2 seconds until text
            // is found.
            if (checkScoresDelay <= 0) {
                this.checkScores();
                checkScoresDelay = 2.0f;
            }
            checkScoresDelay -= deltaTime;
        }

        // Rebuild stage playable debugging
        if (debugEnabled) {
            debugRebuildStage -= deltaTime;
            if (debugRebuildStage <= 0) {
                debugRebuildStage = DEBUG_REBUILD_INTERVAL;
                // Re-creates the batch, stage, atlas and skeleton and restarts all entrance
                // animations.
                init();
            }
        }

        // Runs the fade and move actions queued in buildTitleAnimations and buildControls.
        stage.act(deltaTime);
        state.update(deltaTime); // Update the animation time.

        // Smoke advances only from 2.1 s after init (4.0 - 1.9).
        if (ninjaDelay <=1.9f) {
            smoke.update(deltaTime);
        }
        // The pose must be applied before world transforms are computed, or the skeleton draws
        // with the previous frame's pose.
        state.apply(skeleton); // Pose the skeleton.
        skeleton.updateWorldTransform(); // Calculate world transforms for rendering.

        batch.begin();
        // The RGB of the batch's current color is reused, with alpha forced to 1 for the
        // background.
        Color c = batch.getColor(); // Save color
        // Set the color to the desired color (White)
        batch.setColor(c.r, c.g, c.b, 1.0f);
        // Draw background
        batch.draw(imgBackground, 0, 0, Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        batch.end(); // Render

        // Drawn between the background and the ninja, so the skeleton, smoke and ticker appear
        // above the menu controls.
        stage.draw(); // Render UI controls

        // While a window is open, the ninja, smoke and ticker are skipped, but the skeleton
        // animation and smoke above still advance.
        if (windowOptions.isVisible() || windowAbout.isVisible()) return;

        // Ninja
        batch.begin();
        if (ninjaDelay <= 1f) {
            // Alpha is 1 - ninjaDelay: at 0.75 the skeleton is a quarter opaque, and at 0 it is
            // fully opaque.
            skeleton.setColor(new Color(1f, 1f, 1f, 1f - ninjaDelay));
            renderer.draw(batch, skeleton);
        }

        if (ninjaDelay <=1.9f) {
            smoke.render(this.batch);
        }

        batch.setColor(c.r, c.g, c.b, 1.0f); // Restore the saved color
        // Render top scores text
        if (haveTopScoresText) drawTopScoresText(deltaTime);
        batch.end(); // Render
    }

    @Override
    public void resize (int width, int height) {
        // false keeps the camera where it is instead of re-centering it on the resize.
        stage.getViewport().update(width, height, false);
        // Resets only the field; the skeleton scale and the widget sizes were fixed when they were
        // built.
        scale = 1;
    }

    @Override
    public void show () {
        // Every return to the menu rebuilds the whole screen and replays its entrance animations.
        init();
    }

    @Override
    public void hide () {
        // The atlas, stage and batch disposed here are the ones init created. The next show creates
        // fresh ones.
        atlas.dispose();
        // The renderer, skeleton and smoke are not disposed here; the next init replaces them.
        stage.dispose();
        batch.dispose();
    }

    @Override
    public void pause () { /** no implementation **/ }

    /**
     * Rebuilds the stage and its controls.
     */
    private void rebuildStage() {
        // The skin comes from the shared Assets instance, so it is not disposed here.
        skinNinja = Assets.instance.uiSkin;
        // Removes every actor, including any windows already on the stage, which is why init
        // rebuilds the windows afterwards.
        stage.clear();

        buildBackgroundLayer();

        buildTitleAnimations();
        buildControls();
    }

    private Window buildAboutWindowLayer() {
        Window winAbout = new Window("", Assets.instance.uiSkin, "default");
        // The window is 704 by 576 and is centred below at x 640 - 352 = 288, y 360 - 288 = 72.
        winAbout.pad(10 * scale);
        winAbout.setSize(704f, 576f);

        // Create the menu table
        Table table = new Table();
        // Each row().pad sets the spacing above that row's cells.
        table.row().pad(10, 0, 0, 0);
        table.add(new Label("GRUMPY NINJA", Assets.instance.uiSkin, "score-text")).colspan(2).align(Align.center);

        table.row().pad(10, 0, 0, 0);
        table.add(new Label("by NINJASOFT", Assets.instance.uiSkin, "hobo")).colspan(2).align(Align.right);

        table.row().pad(0, 0, 0, 0);
        table.add(new Label(" v1.02   studio.example", Assets.instance.uiSkin, "small")).colspan(2).align(Align.right);

        table.row().pad(40, 0, 0, 0);
        table.add(new Label("Music:",Assets.instance.uiSkin, "small")).align(Align.center);
        table.add(new Label("Kibun (Asian Ambient Instrumental)", Assets.instance.uiSkin, "small")).align(Align.left);

        table.row().pad(10, 0, 0, 0);
        // The empty first cell keeps each further track title in the second column under the first
        // one.
        table.add();
        table.add(new Label("Eastwind - A Part Of The Forest", Assets.instance.uiSkin, "small")).align(Align.left);

        table.row().pad(10, 0, 0, 0);
        table.add();
        table.add(new Label("Lowtide - Oriental Sunset", Assets.instance.uiSkin, "small")).align(Align.left);

        table.row().pad(60, 0, 0, 0);
        final TextButton btnOk = new TextButton("   OK   ", Assets.instance.uiSkin);
        // colspan(2) centres the button across both columns.
        table.add(btnOk).colspan(2).size(200f * scale, 70f * scale);
        btnOk.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onAboutOkClicked();
            }
        });

        winAbout.add(table);

        // Stays hidden until onAboutClicked shows it.
        winAbout.setVisible(false);

        winAbout.setPosition((640 - winAbout.getWidth() / 2), 360 - (winAbout.getHeight() / 2));
        // Added after the menu controls, so it draws over them.
        stage.addActor(winAbout);
        return winAbout;
    }

    /**
     * Creates the options window layer.
     *
     * @return WindowLayer object
     */
    private Window buildOptionsWindowLayer() {
        Window winOptions = new Window("", Assets.instance.uiSkin, "default");
        winOptions.pad(10 * scale);
        // The window is 65% of the GUI size in each direction.
        winOptions.setSize(Constants.VIEWPORT_GUI_WIDTH * 0.65f, Constants.VIEWPORT_GUI_HEIGHT * 0.65f);

        // Settings go in the first row and the Save and Cancel buttons in the row below.
        winOptions.add(buildOptWinSettings()).row();
        winOptions.add(buildOptWinButtons()).row();

        winOptions.setVisible(false);

        winOptions.setPosition((640 - winOptions.getWidth() / 2), 360 - (winOptions.getHeight() / 2));
        stage.addActor(winOptions);
        return winOptions;
    }

    /**
     * Four columns: a label, a checkbox and a slider spanning two. The FPS row splits them as a
     * label spanning two and a checkbox spanning two.
     */
    private Table buildOptWinSettings() {
        Table table = new Table();

        table.pad(10, 10, 0, 10);

        // + Audio: Enable Sound/Music checkboxes and volume sliders
        table.add(new Label("Audio", Assets.instance.uiSkin, "hobo")).width(80 * scale).align(Align.left);
        chkSound = new CheckBox("", Assets.instance.uiSkin);
        table.add(chkSound).width(50 * scale);
        // Sound volume ranges from 0 to 1 in steps of 0.1.
        sldSound = new Slider(0, 1, 0.1f, false, Assets.instance.uiSkin);
        table.add(sldSound).colspan(2).width(200 * scale);
        table.row().padTop(40);
        table.add(new Label("Music", Assets.instance.uiSkin, "hobo")).width(80 * scale).align(Align.left);
        chkMusic = new CheckBox("", Assets.instance.uiSkin);
        table.add(chkMusic).width(50 * scale);
        // Music volume tops out at 0.7, lower than sound.
        sldMusic = new Slider(0, 0.7f, 0.1f, false, Assets.instance.uiSkin);
        table.add(sldMusic).colspan(2).width(200 * scale);
        // - Audio

        // + FPS Counter: A check box to enable/disable FPS display
        table.row().padTop(40);
        table.add(new Label("FPS Counter", Assets.instance.uiSkin, "hobo")).width(300 * scale).colspan(2).align(Align.left);
        chkFPS = new CheckBox("", Assets.instance.uiSkin);
        table.add(chkFPS).width(50 * scale).colspan(2);
        // - FPS Counter

        return table;
    }

    private Table buildOptWinButtons() {
        Table table = new Table();

        // + Buttons (Save, Cancel)
        table.row().pad(60, 0, 0, 0);
        TextButton btnWinOptSave = new TextButton(" Save ", Assets.instance.uiSkin);
        // padRight(100) leaves a 100 unit gap between Save and Cancel.
        table.add(btnWinOptSave).size(200 * scale, 70 * scale).padRight(100);
        btnWinOptSave.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onSaveClicked();
            }
        });
        TextButton btnWinOptCancel = new TextButton("Cancel", Assets.instance.uiSkin);
        table.add(btnWinOptCancel).size(200 * scale, 70 * scale);
        btnWinOptCancel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onCancelClicked();
            }
        });
        // - Buttons (Save, Cancel)
        return table;
    }

    /**
     * Get the first layer for main menu, with background content
     */
    private void buildBackgroundLayer() {
        // Get region
        imgBackground = skinNinja.get("background", TextureRegion.class);
    }

    /**
     * Get the third layer for main menu, with title ninja
     */
    private void buildTitleAnimations() {

        // Both images use skin drawables and stay as stage actors, so stage.act animates them.
        Image grumpy = new Image(skinNinja, "grumpy");
        Image ninja = new Image(skinNinja, "ninja");

        grumpy.setScale(scale);
        ninja.setScale(scale);

        // A zero-duration alpha action applied by act makes the image invisible before the first
        // frame; 10 s is far beyond what the action needs.
        grumpy.addAction(Actions.alpha(0.0f)); grumpy.act(10.0f);
        ninja.addAction(Actions.alpha(0.0f)); ninja.act(10.0f);

        float width = (grumpy.getWidth()/2) * scale;
        float widthn = (ninja.getWidth()/2) * scale;

        grumpy.setPosition(640 - width - 190*scale, 500*scale);
        // After 0.6 s the image falls from y 500 to 350 over 0.8 s with a bounce, and fades in
        // over 0.5 s at the same time.
        grumpy.addAction(Actions.sequence(Actions.delay(0.6f),Actions.parallel (Actions.alpha(1.0f, 0.5f), Actions.moveTo (640 - width - 190*scale, 350*scale, 0.8f, Interpolation.bounceOut))));

        ninja.setPosition(640 - widthn - (200*scale), 350*scale);
        // After 0.2 s the image drops from y 350 to 200 over 0.4 s with a bounce while fading in.
        ninja.addAction(Actions.sequence(Actions.delay(0.2f),
                                         Actions.parallel (Actions.moveTo (640 - widthn - (200*scale), (200)*scale, 0.4f, Interpolation.bounceOut), Actions.alpha(1.0f, 0.4f))));

        ninja.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onLeaderboardsClicked();
            }
        });
        // Each press counts once toward the click counter, and returning true keeps the rest of
        // that touch for this listener.
        ninja.addListener(new ClickListener() {
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                onClickNinjaText();
                return true;
            }
        });

        stage.addActor(grumpy);
        stage.addActor(ninja);
    }

    /**
     * Get the last layer for main menu, with controls
     */
    private void buildControls() {
        Table table = new Table();

        // The table is anchored 450 units from the right edge at height 380, scaled.
        table.setPosition(Constants.VIEWPORT_GUI_WIDTH - (450*scale),380*scale);

        btnMenuPlay = new Button(skinNinja, "play");
        btnMenuOptions = new Button(skinNinja, "options");
        btnMenuAchievements = new Button(skinNinja, "achievements");
        btnMenuLeaderboards = new Button(skinNinja, "leaderboards");
        btnAbout = new Button(skinNinja, "about");

        // The table width is taken from the options button, scaled.
        table.setWidth(btnMenuOptions.getWidth() * scale);

        // The first row puts achievements and leaderboards side by side, and later rows span both
        // columns to centre one button.
        table.add(btnMenuAchievements).size(btnMenuAchievements.getWidth()*scale, btnMenuAchievements.getHeight()*scale).align(Align.right);
        table.add(btnMenuLeaderboards).size(btnMenuLeaderboards.getWidth()*scale, btnMenuLeaderboards.getHeight()*scale).align(Align.left);

        table.row().padTop(60f*scale).align(Align.center);
        table.add(btnMenuOptions).size(btnMenuOptions.getWidth()*scale, btnMenuOptions.getHeight()*scale).align(Align.center).colspan(2);

        table.row().padTop(60f*scale).align(Align.center);
        table.add(btnMenuPlay).size(btnMenuPlay.getWidth()*scale, btnMenuPlay.getHeight()*scale).align(Align.center).colspan(2);


        // Placed by absolute position rather than in the table.
        btnAbout.setPosition(60, 600);

        btnMenuOptions.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onOptionsClicked();
            }
        });
        btnMenuPlay.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onPlayClicked();
            }
        });
        btnMenuAchievements.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onAchievementsClicked();
            }
        });
        btnMenuLeaderboards.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onLeaderboardsClicked();
            }
        });
        btnAbout.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onAboutClicked();
            }
        });

        stage.addActor(btnAbout);
        stage.addActor(table);


        // Staggered entrance, each button fading in over 0.5 s: play at 1.7 s, options at 1.8,
        // leaderboards and achievements at 1.9, and about at 2.1.
        btnMenuPlay.addAction(Actions.alpha(0.0f)); btnMenuPlay.act(10.0f);
        btnMenuPlay.addAction(Actions.sequence(Actions.delay(1.7f), Actions.alpha(1.0f, 0.5f)));

        btnMenuOptions.addAction(Actions.alpha(0.0f)); btnMenuOptions.act(10.0f);
        btnMenuOptions.addAction(Actions.sequence(Actions.delay(1.8f), Actions.alpha(1.0f, 0.5f)));

        btnMenuLeaderboards.addAction(Actions.alpha(0.0f)); btnMenuLeaderboards.act(10.0f);
        btnMenuLeaderboards.addAction(Actions.sequence(Actions.delay(1.9f), Actions.alpha(1.0f, 0.5f)));

        btnMenuAchievements.addAction(Actions.alpha(0.0f)); btnMenuAchievements.act(10.0f);
        btnMenuAchievements.addAction(Actions.sequence(Actions.delay(1.9f), Actions.alpha(1.0f, 0.5f)));

        btnAbout.addAction(Actions.alpha(0.0f)); btnAbout.act(10.0f);
        btnAbout.addAction(Actions.sequence(Actions.delay(2.1f), Actions.alpha(1.0f, 0.5f)));
    }

    /**
     * The 17th, 18th and 19th press each play the enchant sound. The 20th plays the explosion,
     * flips the debug preference, resets the tutorial and starts the count again.
     */
    private void onClickNinjaText() {
        ninjaClick++;
        if (ninjaClick > 16 && ninjaClick < 20) {
            AudioManager.instance.play(Assets.instance.sounds.enchant);
        }
        if (ninjaClick >= 20) {
            AudioManager.instance.play(Assets.instance.sounds.explosion);
            // Flips whatever the stored debug flag currently is.
            if (GamePreferences.instance.isDebug()) {
                GamePreferences.instance.setDebug(false);
            } else {
                GamePreferences.instance.setDebug(true);
            }
            Achievements.instance.resetTutorial();

            ninjaClick = 0;
        }
    }

    /**
     * Reloads from storage each time the options open, so unsaved edits from an earlier visit are
     * discarded.
     */
    private void loadSettings() {
        GamePreferences prefs = GamePreferences.instance;
        prefs.load();

        chkSound.setChecked(prefs.sound);
        sldSound.setValue(prefs.volSound);
        chkMusic.setChecked(prefs.music);
        sldMusic.setValue(prefs.volMusic);
        chkFPS.setChecked(prefs.showFpsCounter);
    }

    /**
     * Copies widget states into the preferences and writes them.
     */
    private void saveSettings() {
        GamePreferences prefs = GamePreferences.instance;
        prefs.sound = chkSound.isChecked();
        prefs.volSound = sldSound.getValue();
        prefs.music = chkMusic.isChecked();
        prefs.volMusic = sldMusic.getValue();
        prefs.showFpsCounter = chkFPS.isChecked();
        prefs.save();
    }

    /**
     * Saves first, then closes through the cancel path, which re-enables the buttons and hides the
     * window, and then notifies the audio manager.
     */
    private void onSaveClicked() {
        saveSettings();
        onCancelClicked();
        AudioManager.instance.onSettingsUpdated();
    }

    /**
     * Writes nothing, so edited widgets are simply reloaded by loadSettings on the next open.
     */
    private void onCancelClicked() {
        btnAbout.setDisabled(false);
        btnMenuPlay.setDisabled(false);
        btnMenuOptions.setDisabled(false);
        btnMenuAchievements.setDisabled(false);
        btnMenuLeaderboards.setDisabled(false);
        windowOptions.setVisible(false);
        AudioManager.instance.onSettingsUpdated();
    }

    /**
     * Settings load before the window appears so the widgets show the stored values.
     */
    private void onOptionsClicked() {
        loadSettings();
        btnAbout.setDisabled(true);
        btnMenuPlay.setDisabled(true);
        btnMenuOptions.setDisabled(true);
        btnMenuAchievements.setDisabled(true);
        btnMenuLeaderboards.setDisabled(true);
        windowOptions.setVisible(true);
    }

    /**
     * Disables the menu buttons while the about window is shown.
     */
    private void onAboutClicked() {
        btnAbout.setDisabled(true);
        btnMenuPlay.setDisabled(true);
        btnMenuOptions.setDisabled(true);
        btnMenuAchievements.setDisabled(true);
        btnMenuLeaderboards.setDisabled(true);
        windowAbout.setVisible(true);
    }

    /**
     * Re-enables the same five buttons that onAboutClicked disabled.
     */
    private void onAboutOkClicked() {
        btnAbout.setDisabled(false);
        btnMenuPlay.setDisabled(false);
        btnMenuOptions.setDisabled(false);
        btnMenuAchievements.setDisabled(false);
        btnMenuLeaderboards.setDisabled(false);
        windowAbout.setVisible(false);
    }

    private void onLeaderboardsClicked() {
        GrumpyNinja.actionResolver.getLeaderboardGPGS();
    }

    private void onAchievementsClicked() {
        GrumpyNinja.actionResolver.getAchievementsGPGS();
    }

    private void onPlayClicked() {
        // The new GameScreen replaces this one through a 0.75 s fade, and this screen's hide then
        // disposes its resources.
        ScreenTransition transition = ScreenTransitionFade.init(0.75f);
        game.setScreen(new GameScreen(game,"01"), transition);
    }

    /**
     * Returning the stage routes all input to the menu widgets and the ninja image listener.
     */
    @Override
    public InputProcessor getInputProcessor () { return stage; }

}
