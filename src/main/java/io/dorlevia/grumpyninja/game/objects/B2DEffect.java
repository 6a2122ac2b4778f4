/*
 * Wraps a libGDX particle effect taken from the shared asset manager and places it at a world
 * position. After construction the owner calls update each frame, which pushes the stored position
 * into the effect before stepping it, then render to draw into a sprite batch, and dispose to
 * release it. isOnScreen tests the effect's horizontal span against a window around the camera x.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import io.dorlevia.grumpyninja.game.Assets;

public class B2DEffect implements Disposable {

    public static final String TAG = B2DEffect.class.getName();

    /**
     * update reads this vector every frame, so moving the instance returned by getPosition moves
     * the effect.
     */
    protected Vector2 position;

    /**
     * Horizontal extent centred on position.x; only isOnScreen reads it.
     */
    protected float width;

    public ParticleEffect effect;


    /**
     * The constructors chain down to the full one with defaults width 2, jumpStart 1 and scale 1.
     */
    public B2DEffect(String type, float x, float y) {

        this(type, x, y, 2);

    }

    public B2DEffect(String type, float x, float y, float width) {

        this(type, x, y, width, 1);

    }

    public B2DEffect(String type, float x, float y, float width, float jumpStart) {

        this(type, x, y, width, jumpStart, 1);

    }

    /**
     * jumpStart is the step passed to each of three pre-updates, so an effect starts about 3 *
     * jumpStart seconds in; 0 starts it fresh.
     */
    public B2DEffect(String type, float x, float y, float width, float jumpStart, float scale) {
        position = new Vector2(x, y);

        this.width = width;

        // A new ParticleEffect is built from the loaded one so each instance keeps its own emitter
        // state; the asset path is "particles/" + type + ".pfx".
        effect = new ParticleEffect(Assets.instance.assetManager.get("particles/" + type + ".pfx", ParticleEffect.class));
        effect.setPosition(x, y);
        effect.scaleEffect(scale);

        // Advance the effect so it does not start from an empty state
        effect.start();
        effect.update(jumpStart);
        effect.update(jumpStart);
        effect.update(jumpStart);


    }


    public void update(float dt) {

        // Position is set before stepping so particles spawned in this step appear at the current
        // position.
        effect.setPosition(position.x, position.y);
        effect.update(dt);

    }

    public void render(SpriteBatch sb) {
        effect.draw(sb);
    }



    /**
     * Window runs from camera x - 16 to camera x + 26; with the camera at 0, an effect at x 25 of
     * width 2 spans 24..26, and 24 < 26 and 26 > -16, so it counts as on screen.
     */
    public boolean isOnScreen(Vector2 cameraPosition) {

        final float cameraMarginLeft = cameraPosition.x - 16.0f;
        final float cameraMarginRight = cameraPosition.x + 16.0f + 10;

        if (position.x - width / 2 < cameraMarginRight
                && position.x + width / 2 > cameraMarginLeft) {
            return true;
        }

        return false;

    }

    public Vector2 getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public void dispose() {

        effect.dispose();

    }

}
