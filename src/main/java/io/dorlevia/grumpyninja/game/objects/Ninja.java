package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import io.dorlevia.grumpyninja.game.Level;
import io.dorlevia.grumpyninja.util.Constants;

/**
 * The player: a Box2D body with three sensors that GameContactListener reads by their user data,
 * footSensor under the feet, chinSensor in front of the chin, which catches a roof edge, and
 * headSensor in front of the head, which makes running into a wall fatal. Drawn with the Spine
 * skeleton of the menu.
 */
public class Ninja implements Disposable {

	/**
	 * Set from outside through setState, by the contacts the sensors report.
	 */
	public enum JUMP_STATE {
		GROUNDED, CHIN_HOLD, FALLING
	}

	// half size of the body in world units; the feet are HALF_HEIGHT below the body position
	private static final float HALF_WIDTH = 0.5f;
	/**
	 * The body is 1.0 wide and 2.4 tall.
	 */
	private static final float HALF_HEIGHT = 1.2f;
	// with the world gravity of 9.81 a jump at JUMP_VELOCITY would rise 25 units
	private static final float GRAVITY_SCALE = 4.0f;
	// time after a jump during which the feet may still touch the roof
	private static final float JUST_JUMPED_TIME = 0.25f;

	public Body body;
	public JUMP_STATE jumpState = JUMP_STATE.FALLING;

	private Level level;
	private Fixture bodyFixture;
	private float justJumpedTimeLeft = 0;
	private boolean dead = false;

	private TextureAtlas atlas;
	private Skeleton skeleton;
	private AnimationState animationState;
	private SkeletonRenderer renderer;
	private String animation;

	public Ninja(Level level, float x, float y) {
		this.level = level;

		BodyDef bdef = new BodyDef();
		bdef.type = BodyDef.BodyType.DynamicBody;
		bdef.position.set(x, y);
		// Fixed rotation keeps the body upright when a corner catches a roof edge.
		bdef.fixedRotation = true;
		body = level.worldController.world.createBody(bdef);
		body.setGravityScale(GRAVITY_SCALE);

		PolygonShape shape = new PolygonShape();
		// The lower corners are cut off, so the body slides over the seams between roofs.
		shape.set(new float[] {-HALF_WIDTH + 0.1f, -HALF_HEIGHT, HALF_WIDTH - 0.1f, -HALF_HEIGHT, HALF_WIDTH,
				-HALF_HEIGHT + 0.2f, HALF_WIDTH, HALF_HEIGHT, -HALF_WIDTH, HALF_HEIGHT, -HALF_WIDTH, -HALF_HEIGHT + 0.2f});
		// With friction 0, touching a roof or wall never slows the run. The horizontal speed is
		// only set by moveLeft, moveRight and die.
		FixtureDef fdef = new FixtureDef();
		fdef.shape = shape;
		fdef.density = 1;
		fdef.friction = 0;
		fdef.filter.categoryBits = Constants.CATEGORY_PLAYER;
		fdef.filter.maskBits = Constants.MASK_PLAYER;
		bodyFixture = body.createFixture(fdef);
		// Box2D copies the shape into the fixture, so the shape can be disposed once the fixture
		// exists.
		shape.dispose();

		// The foot sensor spans x -0.35..0.35 and y -1.3..-1.1. The chin sensor spans x 0.5..0.7,
		// y 0.05..0.35, and the head sensor x 0.5..0.7, y 0.55..1.15. Both sit in front, on the +x
		// side.
		addSensor("footSensor", HALF_WIDTH - 0.15f, 0.1f, 0, -HALF_HEIGHT);
		addSensor("chinSensor", 0.1f, 0.15f, HALF_WIDTH + 0.1f, 0.2f);
		addSensor("headSensor", 0.1f, 0.3f, HALF_WIDTH + 0.1f, 0.85f);

		// This atlas is owned here and released in dispose. NINJA_SCALE sizes the skeleton to
		// world units.
		atlas = new TextureAtlas(Gdx.files.internal("animations/ninja.atlas"));
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(Constants.NINJA_SCALE);
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("animations/skeleton.json"));
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Any change of animation cross-fades over 0.1 s.
		stateData.setDefaultMix(0.1f);
		animationState = new AnimationState(stateData);
		renderer = new SkeletonRenderer();
		setAnimation("stand");
	}

	/**
	 * Sensors touch only the roofs, so bombs and crystals meet the body fixture alone.
	 */
	private void addSensor(String name, float halfWidth, float halfHeight, float x, float y) {
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(halfWidth, halfHeight, new Vector2(x, y), 0);
		FixtureDef fdef = new FixtureDef();
		fdef.shape = shape;
		fdef.isSensor = true;
		fdef.filter.categoryBits = Constants.CATEGORY_PLAYER;
		fdef.filter.maskBits = Constants.CATEGORY_SCENERY;
		// The name is the user data by which contacts tell the sensors apart.
		body.createFixture(fdef).setUserData(name);
		shape.dispose();
	}

	public void setState(JUMP_STATE jumpState) {
		this.jumpState = jumpState;
	}

	public boolean justJumped() {
		return justJumpedTimeLeft > 0;
	}

	public Vector2 getPosition() {
		return body.getPosition();
	}

	public void moveLeft() {
		body.setLinearVelocity(-Constants.MOVEMENT_VELOCITY, body.getLinearVelocity().y);
	}

	public void moveRight() {
		body.setLinearVelocity(Constants.MOVEMENT_VELOCITY, body.getLinearVelocity().y);
	}

	/**
	 * Free from the ground or a chin hold; in the air it costs STAMINA_PER_JUMP of the level's
	 * stamina. Jumps closer together than JUST_JUMPED_TIME count as one.
	 */
	public void jump() {
		// A dead ninja never jumps. A second press within 0.25 s of a jump is ignored and costs no
		// stamina.
		if (dead || justJumped()) return;

		if (jumpState == JUMP_STATE.GROUNDED || jumpState == JUMP_STATE.CHIN_HOLD) {
			// tutorial step 5 asks for a jump
			if (level.worldController.tutorial == 5 && level.tutorialTimeTillDisplay <= 0) {
				level.tutorialDisplayMessage = 1f;
			}
		} else if (level.stamina >= Constants.STAMINA_PER_JUMP) {
			level.stamina -= Constants.STAMINA_PER_JUMP;
			// tutorial step 4 asks for an air jump
			if (level.worldController.tutorial == 4 && level.tutorialTimeTillDisplay <= 0) {
				level.tutorialDisplayMessage = 1f;
			}
		} else {
			// There is not enough stamina for an air jump: nothing changes and the jump timer is
			// not started.
			return;
		}

		// The upward speed is set, not added, so a jump starts with the same speed even while
		// falling.
		body.setLinearVelocity(body.getLinearVelocity().x, Constants.JUMP_VELOCITY);
		justJumpedTimeLeft = JUST_JUMPED_TIME;
	}

	/**
	 * Stops the run; a bomb also throws the ninja up and back.
	 */
	public void die(boolean wasItABomb) {
		dead = true;
		if (wasItABomb) {
			// The ninja moves back at a third of the run speed and up at half the jump speed.
			body.setLinearVelocity(-Constants.MOVEMENT_VELOCITY / 3, Constants.JUMP_VELOCITY / 2);
		} else {
			body.setLinearVelocity(0, body.getLinearVelocity().y);
		}
		// A time scale of 0 freezes the pose. update still moves the skeleton with the body.
		animationState.setTimeScale(0);
	}

	/**
	 * Plays the throw once on track 1, above the stand, run or jump of track 0, then mixes back to
	 * them.
	 */
	public void throwShuriken() {
		animationState.setAnimation(1, "throw", false);
		animationState.addEmptyAnimation(1, 0.1f, 0);
	}

	public void update(float deltaTime) {
		// The timer may end slightly below 0, which justJumped treats as over.
		if (justJumpedTimeLeft > 0) justJumpedTimeLeft -= deltaTime;

		// while invulnerable, bombs pass through the ninja
		short maskBits = Constants.MASK_PLAYER;
		if (level.worldController.invulTimeLeft > 0) maskBits &= ~Constants.CATEGORY_BOMB;
		// The filter is written only when it changes, because setFilterData makes Box2D re-filter
		// this fixture's contacts.
		if (bodyFixture.getFilterData().maskBits != maskBits) {
			Filter filter = bodyFixture.getFilterData();
			filter.maskBits = maskBits;
			bodyFixture.setFilterData(filter);
		}

		// hanging on a roof edge until the next jump
		if (!dead && jumpState == JUMP_STATE.CHIN_HOLD) {
			// Gravity is off and a downward speed is cancelled. Upward and sideways speed stay as
			// they are.
			body.setGravityScale(0);
			if (body.getLinearVelocity().y < 0) body.setLinearVelocity(body.getLinearVelocity().x, 0);
		} else {
			// A dead ninja always falls, even from a chin hold.
			body.setGravityScale(GRAVITY_SCALE);
		}

		if (!dead) {
			if (jumpState != JUMP_STATE.GROUNDED) {
				setAnimation("jump");
			} else if (Math.abs(body.getLinearVelocity().x) > 0.5f) {
				setAnimation("run");
			} else {
				setAnimation("stand");
			}
		}

		// The skeleton's origin is at the feet, HALF_HEIGHT below the body centre.
		skeleton.setPosition(body.getPosition().x, body.getPosition().y - HALF_HEIGHT);
		animationState.update(deltaTime);
		animationState.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	private void setAnimation(String name) {
		// Setting the same looping animation again would restart it, so the same name is ignored.
		if (name.equals(animation)) return;
		animation = name;
		animationState.setAnimation(0, name, true);
	}

	public void render(SpriteBatch batch) {
		renderer.draw(batch, skeleton);
	}

	@Override
	public void dispose() {
		// Only the atlas is released. The body stays in the world.
		atlas.dispose();
	}
}
