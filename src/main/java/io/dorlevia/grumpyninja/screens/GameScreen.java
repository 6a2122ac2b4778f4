/*
 * Runs one level: each frame it advances the world controller unless the app is paused, then draws
 * the world through the renderer. When the controller's state becomes game over or paused, it
 * waits a delay, builds an animated scene2d stage once, fades a black layer over the world and
 * draws the stage on top, adding random fireworks after a high score. show must run before render,
 * resize or input, since it creates the stage, controller and renderer they use; hide disposes
 * them. A return to the running state resets the overlay and drops any fireworks.
 */
package io.dorlevia.grumpyninja.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import io.dorlevia.grumpyninja.GrumpyNinja;
import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.game.WorldController;
import io.dorlevia.grumpyninja.game.WorldController.GameState;
import io.dorlevia.grumpyninja.game.WorldRenderer;
import io.dorlevia.grumpyninja.game.objects.B2DEffect;
import io.dorlevia.grumpyninja.util.Achievements;
import io.dorlevia.grumpyninja.util.AudioManager;
import io.dorlevia.grumpyninja.util.Constants;
import io.dorlevia.grumpyninja.util.GamePreferences;
import io.dorlevia.grumpyninja.util.SimpleDirectionGestureDetector;

public class GameScreen extends AbstractGameScreen {

    private static final String TAG = GameScreen.class.getName();

    /**
     * Kept so the click handler can remove the button it belongs to.
     */
    private Image loginImg;

    /**
     * Set only by the app lifecycle; it stops world updates while drawing goes on.
     */
    private boolean paused;
    private Stage stage;

    /**
     * True once the overlay stage has been built for the current pause or game over, so setup runs
     * only once per entry.
     */
    private boolean overlayOn = false;

    private WorldController worldController;
    private WorldRenderer worldRenderer;
    /**
     * Fade progress from 0 up to at least 100, advanced by drawPauseOverlay.
     */
    private float overlayPercent = 0f;
    /**
     * Time spent in the paused or game-over state before the overlay stage is built.
     */
    private float overlayTime = 0;

    /**
     * Window size divided by the GUI viewport size, recomputed in resize.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    /**
     * Effects that exist only while the high-score game-over overlay is showing.
     */
    Array<B2DEffect> fireworks = new Array<B2DEffect>();

    private SimpleDirectionGestureDetector directionGestureDetector;

    /**
     * Level assets are loaded here, before show creates the controller. The swipe callbacks read
     * worldController at call time, so they depend on show having run.
     */
    public GameScreen(GrumpyNinja game, String level) {
        super(game);
        Assets.instance.loadLevel(level);

        directionGestureDetector = new SimpleDirectionGestureDetector(80f, 0.4f, 1.1f, 0.15f, new SimpleDirectionGestureDetector.DirectionListener() {

            @Override
            public void onUp() {
                worldController.flingUp();
            }

            @Override
            public void onRight() {
                worldController.flingRight();
            }

            @Override
            public void onLeft() {
                worldController.flingLeft();
            }

            @Override
            public void onDown() {
                worldController.flingDown();
            }
        });
    }

    @Override
    public void render(float deltaTime) {

        // Do not update game world when paused.
        if (!paused) {
            // Update game world by the time that has passed since last rendered frame.
            worldController.update(deltaTime);
        }

        // Sets the clear screen color to: Black
        Gdx.gl.glClearColor(0, 0, 0, 1);

        // Clears the screen
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Pause and game over share one path; only the stage contents differ.
        if (worldController.state == GameState.GAMEOVER || worldController.state == GameState.PAUSED) {

            if (!overlayOn) {
                // The delay is counted only until the overlay is built.
                overlayTime += deltaTime;
            }
            if (!overlayOn && overlayTime > Constants.GAME_OVER_DELAY) {
                overlayOn = true;

                if (worldController.state == GameState.GAMEOVER) {
                    setupStageGameOver();
                } else {
                    setupStageGamePause();
                }
            }
            // The world is still drawn under the dim layer each frame, so it stays visible frozen
            // behind the overlay.
            worldRenderer.render();

            // Blending must be on for the overlay's alpha to let the world show through.
            Gdx.gl20.glEnable(GL20.GL_BLEND);

            // Called during the delay as well, so the fade is already under way when the stage
            // appears.
            drawPauseOverlay(deltaTime);

            if (overlayOn) {
                stage.act(deltaTime);
                stage.draw();

                if (worldController.state == GameState.GAMEOVER && Achievements.instance.itWasHighScore()) {

                    // random(1, 25) is an inclusive integer draw, so each of the two checks spawns
                    // with about a 1 in 25 chance per frame; they are independent, so both sides
                    // can spawn in one frame.
                    if (MathUtils.random(1, 25) == 1) {
                        // random(2) picks an index from 0 to 2, covering all three effect names.
                        String[] ft = {"fireworks", "fireworks-blue", "fireworks-pink"};
                        B2DEffect b = new B2DEffect(ft[MathUtils.random(2)], MathUtils.random(400, 500), MathUtils.random(200, 400), 10.0f, 0.0f, 1.0f);
                        fireworks.add(b);
                    }

                    if (MathUtils.random(1, 25) == 2) {
                        String[] ft = {"fireworks", "fireworks-blue", "fireworks-pink"};
                        // The second spawn area sits to the right, x 780–880, against 400–500 for
                        // the first.
                        B2DEffect b = new B2DEffect(ft[MathUtils.random(2)], MathUtils.random(780f, 880f), MathUtils.random(200, 400), 10.0f, 0.0f, 1.0f);
                        fireworks.add(b);
                    }

                    for (B2DEffect e : fireworks) {
                        // Finished effects are disposed and dropped; the rest are advanced by the
                        // frame time.
                        if (e.effect.isComplete()) {
                            e.dispose();
                            fireworks.removeValue(e, true);
                        } else {
                            e.update(deltaTime);
                        }
                    }

                    // The stage's batch is reused after stage.draw, so the fireworks appear on top
                    // of the overlay text.
                    SpriteBatch sb = (SpriteBatch) stage.getBatch();
                    sb.begin();
                    for (B2DEffect e : fireworks) {
                        e.render(sb);
                    }
                    sb.end();
                }
            }
        } else {
            // Resetting here makes the next pause or game over wait the full delay and fade in
            // again from zero.
            if (overlayOn) {
                overlayPercent = 0;
                overlayTime = 0;
                overlayOn = false;
            }
            if (fireworks.size > 0) {
                // Any fireworks still alive when play resumes are disposed.
                for (B2DEffect e : fireworks) {
                    e.dispose();
                    fireworks.removeValue(e, true);
                }
            }
            worldRenderer.render();
        }
    }

    /**
     * Alpha rises linearly: overlayPercent gains 100 per second, and alpha is percent × 0.7 / 100,
     * capped at 0.7. At 60 fps the first frame gives percent 1.6 and alpha about 0.011. After
     * about one second percent reaches 100, and the fixed 0.7 is used from then on.
     */
    private void drawPauseOverlay(float deltaTime) {

        // set camera
        shapeRenderer.setProjectionMatrix(worldRenderer.getCameraGUI().combined);

        shapeRenderer.begin(ShapeType.Filled);
        float overlayAlpha = 0.7f;
        if (overlayPercent < 100f) {
            overlayPercent += (deltaTime * 100f);
            overlayAlpha = ((overlayPercent * 0.7f) / 100f);
            if (overlayAlpha > 0.7f) {
                overlayAlpha = 0.7f;
            }
        }
        shapeRenderer.setColor(0.0f, 0.0f, 0.0f, overlayAlpha);
        // The rectangle reaches 10 units past each edge of the GUI camera's view, so no border is
        // left uncovered.
        shapeRenderer.rect(-10f, -10f, worldRenderer.getCameraGUI().viewportWidth+20, worldRenderer.getCameraGUI().viewportHeight+20);
        shapeRenderer.end();
    }

    /**
     * Elements appear in sequence: the two title words at 0 and 0.5 s, the score at 1.0 s, the
     * retry hint at 1.5 s and the login button at 1.6 s, all centred on x=640.
     */
    private void setupStageGameOver() {
        stage.clear();

        AudioManager.instance.play(Assets.instance.sounds.game_over);

        if (Achievements.instance.itWasHighScore()) {
            createDropInText("impact-text", 0f, "NEW", 640, 580);
            createDropInText("impact-text", 0.5f, "HIGHSCORE", 640, 500);
        } else {
            createDropInText("impact-text", 0f, "GAME", 640, 580);
            createDropInText("impact-text", 0.5f, "OVER", 640, 500);
        }

        createScoreText("score-text", 1.0f, "" + this.worldController.level.score, 640, 330);
        createPressAnyKeyText("default", 1.5f, "Touch Screen To Try Again", 640, 170);

        // Without sign-in it offers the login button; with sign-in it submits the stored scores at
        // once.
        if (!GrumpyNinja.actionResolver.getSignedInGPGS()) {
            createLoginButton(1.6f);
        } else {
            Achievements.instance.submitLastScores(GrumpyNinja.actionResolver);
        }

    }

    private void setupStageGamePause() {
        stage.clear();

        createDropInText("impact-text", 0f, "PAUSED", 640, 450);

        final TextButton btnMenu = new TextButton(" Menu ", Assets.instance.uiSkin);
        btnMenu.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onClickMenu();
            }
        });

        final TextButton btnResume = new TextButton("Resume", Assets.instance.uiSkin);
        btnResume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onClickResume();
            }
        });

        btnMenu.setWidth(200);
        btnMenu.setHeight(70);

        btnResume.setWidth(200);
        btnResume.setHeight(70);

        // Each 200-wide button is centred 180 units to one side of x=640: Menu at x=360, Resume at
        // x=720.
        btnMenu.setPosition(640 - btnMenu.getWidth() / 2 - 180, 250);
        btnResume.setPosition(640 - btnResume.getWidth() / 2 + 180, 250);

        stage.addActor(btnMenu);
        stage.addActor(btnResume);

    }

    private void onClickMenu() {
        pauseOver();
        worldController.backToMenu();
    }

    private void onClickResume() {
        pauseOver();
        // Setting RUNNING sends the next render to the branch that clears the overlay state.
        worldController.state = GameState.RUNNING;
    }

    private void pauseOver() {
        stage.clear();
    }

    private void createLoginButton(float delay) {
        loginImg = new Image(Assets.instance.guiGraphics.loginButton);

        loginImg.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onClickLoginButton();
                return true;
            }
        });

        float scale = 1f;
        float width = Assets.instance.guiGraphics.loginButton.originalWidth;

        loginImg.setScale(scale);
        // Places the button 50 units in from the right and bottom edges, measured by the region's
        // original width.
        loginImg.setPosition(Constants.VIEWPORT_GUI_WIDTH - width * scale - 50, 50);
        loginImg.addAction(Actions.alpha(0));
        // Running the actor for a long step applies the alpha(0) at once, so the image is
        // invisible during the delay.
        loginImg.act(10f);
        loginImg.addAction(sequence(delay(delay), fadeIn(0.4f)));

        stage.addActor(loginImg);
    }

    private void onClickLoginButton() {
        // The image is removed before the sign-in request, so it cannot be pressed again while
        // sign-in is under way.
        loginImg.remove();
        GrumpyNinja.actionResolver.loginGPGS("publish");
    }

    private void createHighScoreText(String styleName, float delay, String text, float textX, float textY) {

        final Label dropText = new Label(text, Assets.instance.uiSkin, styleName);

        dropText.setFontScale(20);

        final float labelX = textX - dropText.getWidth() / 2;
        final float labelY = textY - dropText.getHeight() / 2;

        dropText.addAction(alpha(0));

        dropText.act(10f);

        dropText.addAction(sequence(delay(delay),
                alpha(0.7f),
                parallel(new Action() {
                            @Override
                            public boolean act(float delta) {
                                float scaleX = dropText.getFontScaleX();
                                float scaleY = dropText.getFontScaleY();
                                scaleX -= 0.725f;
                                scaleY -= 0.725f;
                                if (scaleX == 0) {
                                    scaleX = 0.005f;
                                }
                                if (scaleY == 0) {
                                    scaleY = 0.005f;
                                }
                                if (scaleX > 0.8f) {
                                    dropText.setFontScale(scaleX, scaleY);
                                    return true;
                                }
                                return false;
                            }
                        },
                        alpha(0.3f, 1.0f))));
        dropText.setAlignment(Align.center);
        dropText.setPosition(labelX, labelY);
        stage.addActor(dropText);
    }

    /**
     * Starts the label at font scale -6. Each frame adds (1.2 - scale) / 10 + 0.025, so -6 becomes
     * -5.255, then keeps growing until the next value would reach 1.2. The step counts frames and
     * ignores delta, so the speed follows the frame rate. The parallel fade in takes 0.5 s plus 1
     * s of delay, and the sequence ends only when the scale action and the fade have both
     * finished.
     */
    private void createDropInText(String styleName, float delay, String text, float textX, float textY) {

        final Label dropText = new Label(text, Assets.instance.uiSkin, styleName);

        dropText.setFontScale(-6);

        // Bounds are measured once here; the centre alignment set below keeps the glyphs centred
        // in those bounds while the font scale changes.
        final float labelX = textX - dropText.getWidth() / 2;
        final float labelY = textY - dropText.getHeight() / 2;

        dropText.addAction(alpha(0));

        dropText.act(10f);

        dropText.addAction(sequence(delay(delay),
                parallel(new Action() {
                            @Override
                            public boolean act(float delta) {
                                float scaleX = dropText.getFontScaleX();
                                float scaleY = dropText.getFontScaleY();
                                scaleX += ((1.2 - scaleX) / 10.0 + (0.025f));
                                scaleY += ((1.2 - scaleY) / 10.0 + (0.025f));
                                // A step that lands exactly on zero is nudged to 0.005, so the
                                // label never gets a zero scale.
                                if (scaleX == 0) {
                                    scaleX = 0.005f;
                                }
                                if (scaleY == 0) {
                                    scaleY = 0.005f;
                                }
                                // Returning true ends the action once the target scale would be
                                // reached, leaving the last smaller scale in place.
                                if (scaleX < 1.2f) {
                                    dropText.setFontScale(scaleX, scaleY);
                                    return false;
                                }
                                return true;
                            }
                        },
                        sequence(fadeIn(0.5f), delay(1.0f)))));
        dropText.setAlignment(Align.center);
        dropText.setPosition(labelX, labelY);
        stage.addActor(dropText);
    }

    /**
     * Grows the score from font scale 1 toward 1.7 with the same per-frame step: 1 becomes 1.095
     * on the first frame. It stops at the last value below 1.7.
     */
    private void createScoreText(String styleName, float delay, String text, float textX, float textY) {

        final Label dropText = new Label(text, Assets.instance.uiSkin, styleName);

        dropText.setFontScale(1);

        final float labelX = textX - dropText.getWidth() / 2;
        final float labelY = textY - dropText.getHeight() / 2;

        dropText.addAction(alpha(0));

        dropText.act(10f);

        dropText.addAction(sequence(delay(delay),
                parallel(new Action() {
                            @Override
                            public boolean act(float delta) {
                                float scaleX = dropText.getFontScaleX();
                                float scaleY = dropText.getFontScaleY();
                                scaleX += ((1.7 - scaleX) / 10.0 + (0.025f));
                                scaleY += ((1.7 - scaleY) / 10.0 + (0.025f));
                                if (scaleX == 0) {
                                    scaleX = 0.005f;
                                }
                                if (scaleY == 0) {
                                    scaleY = 0.005f;
                                }
                                if (scaleX < 1.7f) {
                                    dropText.setFontScale(scaleX, scaleY);
                                    return false;
                                }
                                return true;
                            }
                        },
                        sequence(fadeIn(0.5f), delay(1.0f)))));
        dropText.setAlignment(Align.center);
        dropText.setPosition(labelX, labelY);
        stage.addActor(dropText);
    }

    private void createPressAnyKeyText(String styleName, float delay, String text, float textX, float textY) {

        final Label pressAnyKeyText = new Label(text, Assets.instance.uiSkin, styleName);

        final float labelX = textX - pressAnyKeyText.getWidth() / 2;
        final float labelY = textY - pressAnyKeyText.getHeight() / 2;

        pressAnyKeyText.addAction(alpha(0));

        pressAnyKeyText.act(10f);

        // After the delay it fades in over 0.6 s, then pulses forever between alpha 0.3 and 1, one
        // second each way. The label has no centre alignment, so it is placed only from its
        // initial size.
        pressAnyKeyText.addAction(sequence(delay(delay),
                parallel(sequence(fadeIn(0.6f), forever(
                                sequence(alpha(0.3f, 1.0f),
                                        alpha(1.0f, 1.0f))))
                )));
        pressAnyKeyText.setPosition(labelX, labelY);
        stage.addActor(pressAnyKeyText);
    }

    @Override
    public void resize(int width, int height) {
        // The final false leaves the stage camera where it is instead of re-centring it.
        stage.getViewport().update(width, height, false);
        worldRenderer.resize(width, height);
        scaleX = width / Constants.VIEWPORT_GUI_WIDTH;
        scaleY = height / Constants.VIEWPORT_GUI_HEIGHT;

        // Window pixels per world unit, handed to the controller.
        float gdx2guiScaleX = width / Constants.VIEWPORT_WIDTH;
        float gdx2guiScaleY = height / Constants.VIEWPORT_HEIGHT;
        this.worldController.setScreenScale(gdx2guiScaleX, gdx2guiScaleY);
    }

    @Override
    public void show() {
        // The GUI stage keeps a fixed virtual size stretched over the window, so the hard-coded
        // positions above stay put at any resolution.
        stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
        // Preferences are loaded before the controller and renderer are created.
        GamePreferences.instance.load();
        worldController = new WorldController(game);
        worldRenderer = new WorldRenderer(worldController);

        // Catching BACK routes the key to the input processors instead of letting the system
        // handle it; hide releases it again.
        Gdx.input.setCatchKey(Keys.BACK, true);
    }

    @Override
    public void hide() {
        // Releases everything show created, along with any live fireworks.
        worldController.dispose();
        worldRenderer.dispose();
        stage.dispose();
        for (B2DEffect e : fireworks) {
            e.dispose();
        }
        fireworks.clear();
        Gdx.input.setCatchKey(Keys.BACK, false);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        super.resume();
        paused = false;
    }

    @Override
    public InputProcessor getInputProcessor() {
        // A new multiplexer on each call; events go to the swipe detector first, then the stage's
        // buttons, then the controller, and stop at the first processor that handles them.
        return new InputMultiplexer(directionGestureDetector, stage, worldController);
    }

}
