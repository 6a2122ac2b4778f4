/*
 * Builds endlessly scrolling two-layer parallax scenery from randomly chosen tile regions, plus a
 * full-screen backdrop, an overlay on the far layer and a help picture. Each layer is a list of
 * tiles ordered left to right. update, given the camera position, drops tiles whose right edge is
 * left of the layer's window and appends random tiles on the right until the window is covered;
 * the near window is camera x ± 128 and the far one ± 256. renderFar places the overlay at the far
 * left margin set by the last update.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.game.Level;
import io.dorlevia.grumpyninja.util.Constants;

import java.util.ArrayList;
import java.util.Random;

public class Background {

    private static final String TAG = Background.class.getName();

    /**
     * Tile scale is drawn uniformly from 0.75 to 1.25, the span of this offset centred on 1.
     */
    private static final float BACKGROUND_SCALE_OFFSET = 0.5f;
    /**
     * Converts region pixels to layer units before the random scale; a 200-pixel region at scale 1
     * becomes 80 wide.
     */
    private static final float BACKGROUND_SCALE = 0.4f;
    /**
     * Jitter spans, halved to either side: near tiles shift up to ±6 horizontally and ±15
     * vertically, far tiles ±10 and ±30.
     */
    private static final float BACKGROUND_NEAR_FLOAT_OFFSET_X = 12.0f;
    private static final float BACKGROUND_NEAR_FLOAT_OFFSET_Y = 30.0f;
    private static final float BACKGROUND_FAR_FLOAT_OFFSET_X = 20.0f;
    private static final float BACKGROUND_FAR_FLOAT_OFFSET_Y = 60.0f;

    private final Level level;

    Texture backgroundImage;

    private ArrayList<BackgroundTile> backgroundFar;
    private ArrayList<BackgroundTile> backgroundNear;
    Texture backgroundFarOverlayImage;

    private int backgroundFarCount;
    private int backgroundNearCount;

    private float nearCameraMarginLeft;
    private float nearCameraMarginRight;

    private float farCameraMarginLeft;
    private float farCameraMarginRight;

    /**
     * Starts true and is turned off for good once the near right margin passes 400.
     */
    private boolean drawHelp;

    public Background(Level level) {

        this.level = level;

        init();

    }

    private void init() {
        backgroundFar = new ArrayList<BackgroundTile>();
        backgroundNear = new ArrayList<BackgroundTile>();
        backgroundImage = Assets.instance.backgroundImage;
        backgroundFarOverlayImage = Assets.instance.backgroundFarOverlay;
        backgroundNearCount = Assets.instance.backgroundNearTiles.size();
        backgroundFarCount = Assets.instance.backgroundFarTiles.size();
        drawHelp = true;
        initTiles();
    }

    /**
     * Seeds each layer with one tile, near at -120 and far at -240, from which update builds
     * rightward; nextInt throws IllegalArgumentException if a tile list is empty.
     */
    private void initTiles() {
        Random rand = new Random();
        float marginLeft = -120.0f;
        if (backgroundNear.size() == 0) {
            int tileType = rand.nextInt(backgroundNearCount);
            BackgroundTile bt = new BackgroundTile(tileType, marginLeft, TILE_POSITION.NEAR);
            backgroundNear.add(bt);
        }
        marginLeft = -240.0f;
        if (backgroundFar.size() == 0) {
            int tileType = rand.nextInt(backgroundFarCount);
            BackgroundTile bt = new BackgroundTile(tileType, marginLeft, TILE_POSITION.FAR);
            backgroundFar.add(bt);
        }
    }

    public void renderNear(SpriteBatch batch) {
        for (int i = 0; i < backgroundNear.size(); i++) {
            TextureRegion reg = Assets.instance.backgroundNearTiles.get(backgroundNear.get(i).tileIndex);
            // Near tiles sit on a base height of -100 plus each tile's random vertical offset.
            batch.draw(reg,
                    backgroundNear.get(i).marginLeft,
                    -100f + backgroundNear.get(i).offsetY,
                    backgroundNear.get(i).width,
                    backgroundNear.get(i).height);
        }
        // The help picture is drawn only while drawHelp holds and the world controller's tutorial
        // field is 0, at a fifth of its pixel size.
        if(drawHelp && this.level.worldController.tutorial == 0)
        {
            batch.draw(
                    Assets.instance.gameGraphics.help,
                    5.0f,
                    -110.0f,
                    Assets.instance.gameGraphics.help.getRegionWidth() * 0.2f,
                    Assets.instance.gameGraphics.help.getRegionHeight() * 0.2f
            );
        }
    }

    public void renderFar(SpriteBatch batch) {
        for (int i = 0; i < backgroundFar.size(); i++) {
            TextureRegion reg = Assets.instance.backgroundFarTiles.get(backgroundFar.get(i).tileIndex);
            batch.draw(reg,
                    backgroundFar.get(i).marginLeft,
                    -40f + backgroundFar.get(i).offsetY,
                    backgroundFar.get(i).width,
                    backgroundFar.get(i).height);
        }
        // Keeps the overlay's aspect ratio at the far viewport width; a 1024x256 image stretched
        // to width 512 gets height 128.
        float backgroundOverlayHeight = backgroundFarOverlayImage.getHeight() * Constants.VIEWPORT_WIDTH_BG_FAR / backgroundFarOverlayImage.getWidth();
        batch.draw(
                backgroundFarOverlayImage,
                farCameraMarginLeft,
                -160.0f,
                Constants.VIEWPORT_WIDTH_BG_FAR,
                backgroundOverlayHeight,
                0,
                0,
                backgroundFarOverlayImage.getWidth(),
                backgroundFarOverlayImage.getHeight(),
                false,
                false);
    }

    public void renderBackgroundImage(SpriteBatch batch) {
        // Draws the whole backdrop texture stretched to the GUI viewport size from the origin,
        // with no scaling or rotation.
        batch.draw(
                backgroundImage,
                0.0f,
                0.0f,
                0,
                0,
                Constants.VIEWPORT_GUI_WIDTH,
                Constants.VIEWPORT_GUI_HEIGHT,
                1.0f,
                1.0f,
                0.0f,
                0,
                0,
                backgroundImage.getWidth(),
                backgroundImage.getHeight(),
                false,
                false
        );
    }
    public void update(float deltaTime, Vector2 cameraPosition) {
        nearCameraMarginLeft = cameraPosition.x - 128.0f;
        nearCameraMarginRight = cameraPosition.x + 128.0f;

        farCameraMarginLeft = cameraPosition.x - 256.0f;
        farCameraMarginRight = cameraPosition.x + 256.0f;

        // The near right margin passes 400 once the camera x exceeds 272.
        if (nearCameraMarginRight > 400.0f)
            drawHelp = false;
        if (backgroundNear.size() > 0) {
            // A loop, not a single check, because one large camera jump can leave several tiles
            // behind.
            while (backgroundNear.get(0).marginRight < nearCameraMarginLeft) {
                backgroundNear.remove(0);
            }
        }
        // Each new tile starts at the previous tile's right edge before its own jitter, so
        // neighbours may overlap or gap by up to 6 units.
        if (backgroundNear.get(backgroundNear.size() - 1).marginRight < nearCameraMarginRight) {
            Random rand = new Random();
            while (backgroundNear.get(backgroundNear.size() - 1).marginRight < nearCameraMarginRight) {
                int tileType;
                // Avoid placing the same tile twice in a row
                do {
                    tileType = rand.nextInt(backgroundNearCount);
                } while (tileType == backgroundNear.get(backgroundNear.size() - 1).tileIndex);
                // Example: the last right edge is 100, jitter is +3 and width is 80, so the new
                // tile spans 103..183 and the loop repeats if 183 is still short of the margin.
                BackgroundTile bt = new BackgroundTile(tileType, backgroundNear.get(backgroundNear.size() - 1).marginRight, TILE_POSITION.NEAR);
                backgroundNear.add(bt);
            }
        }
        if (backgroundFar.size() > 0) {
            while (backgroundFar.get(0).marginRight < farCameraMarginLeft) {
                backgroundFar.remove(0);
            }
        }
        // Same culling and appending as the near layer, using the wider far window and the far
        // tile set.
        if (backgroundFar.get(backgroundFar.size() - 1).marginRight < farCameraMarginRight) {
            Random rand = new Random();
            while (backgroundFar.get(backgroundFar.size() - 1).marginRight < farCameraMarginRight) {
                int tileType;
                do {
                    tileType = rand.nextInt(backgroundFarCount);
                } while (tileType == backgroundFar.get(backgroundFar.size() - 1).tileIndex);
                BackgroundTile bt = new BackgroundTile(tileType, backgroundFar.get(backgroundFar.size() - 1).marginRight, TILE_POSITION.FAR);
                backgroundFar.add(bt);
            }
        }
    }

    private enum TILE_POSITION {
        NEAR,
        FAR
    }

    /**
     * Holds one tile's random placement; update uses marginRight for both culling and chaining the
     * next tile.
     */
    private class BackgroundTile {
        public int tileIndex;
        public float scale;
        public float marginLeft;
        public float width;
        public float height;
        public float offsetY;
        public float marginRight;

        public BackgroundTile(int tileIndex, float marginLeft, TILE_POSITION tilePosition) {
            this.tileIndex = tileIndex;
            this.scale = MathUtils.random(1.0f - BACKGROUND_SCALE_OFFSET / 2, 1.0f + BACKGROUND_SCALE_OFFSET / 2);
            if (tilePosition == TILE_POSITION.NEAR) {
                this.marginLeft = MathUtils.random(-BACKGROUND_NEAR_FLOAT_OFFSET_X / 2, BACKGROUND_NEAR_FLOAT_OFFSET_X / 2) + marginLeft;
                this.width = Assets.instance.backgroundNearTiles.get(tileIndex).getRegionWidth() * BACKGROUND_SCALE * this.scale;
                this.height= Assets.instance.backgroundNearTiles.get(tileIndex).getRegionHeight() * BACKGROUND_SCALE * this.scale;
                this.offsetY = MathUtils.random(-BACKGROUND_NEAR_FLOAT_OFFSET_Y / 2, BACKGROUND_NEAR_FLOAT_OFFSET_Y / 2);
            }
            if (tilePosition == TILE_POSITION.FAR) {
                this.marginLeft = MathUtils.random(-BACKGROUND_FAR_FLOAT_OFFSET_X / 2, BACKGROUND_FAR_FLOAT_OFFSET_X / 2) + marginLeft;
                this.width = Assets.instance.backgroundFarTiles.get(tileIndex).getRegionWidth() * BACKGROUND_SCALE * this.scale;
                this.height= Assets.instance.backgroundFarTiles.get(tileIndex).getRegionHeight() * BACKGROUND_SCALE * this.scale;
                this.offsetY = MathUtils.random(-BACKGROUND_FAR_FLOAT_OFFSET_Y / 2, BACKGROUND_FAR_FLOAT_OFFSET_Y / 2);
            }
            // Derived after the jitter, so marginRight is the actual right edge as drawn.
            this.marginRight = this.marginLeft + this.width;
        }
    }
}
