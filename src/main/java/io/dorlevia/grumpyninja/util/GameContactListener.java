/*
 * Box2D contact listener that sorts each fixture pair by user-data tag and turns contacts into
 * state for the game. Coin fixtures queue their bodies for removal; an explosive touching anything
 * but a platform marks the head hurt, flags a bomb hit and records the bomb body; foot, chin and
 * head sensor tags drive the ground count and the hold and hurt flags unless a coin or explosion
 * sensor is in the pair. endContact undoes the sensor state and clears the bomb flag, while both
 * body sets are exposed live and only the removal set has a clear method here.
 */
package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import io.dorlevia.grumpyninja.game.WorldController;

import java.util.HashSet;

public class GameContactListener implements ContactListener {

	/**
	 * Written by the contact callbacks, but isGrounded() reads footContacts instead of this field.
	 */
	boolean isGrounded = false;
	boolean isInChinHold = false;
	boolean isHeadHurt = false;
	boolean itWasABomb = false;
	/**
	 * Counts overlapping ground contacts of the foot sensor: touching two platforms gives 2, and
	 * leaving one leaves 1 with the ninja still grounded.
	 */
	int footContacts = 0;
	/**
	 * A HashSet, so a coin body that starts several contacts is queued only once.
	 */
	private HashSet<Body> bodiesToRemove;
	private HashSet<Body> collidedObjects;	
	WorldController worldController;

	public GameContactListener(WorldController worldController) {
		this.worldController = worldController;
		bodiesToRemove = new HashSet<Body>();
		collidedObjects = new HashSet<Body>();
	}

	/**
	 * Both fixture orders are handled by testing A and B separately; pairs with a null fixture are
	 * ignored.
	 */
	@Override
	public void beginContact(Contact c) {
		Fixture fa = c.getFixtureA();
		Fixture fb = c.getFixtureB();
		boolean softContact = false;

		// Tags are matched with ==, so a test passes only when the user data is that same String
		// instance.
		if (fa != null && fb != null) {
			if (fa.getUserData() != null && fa.getUserData() == "coin") {
				bodiesToRemove.add(fa.getBody());
				softContact = true;
			}
			if (fb.getUserData() != null && fb.getUserData() == "coin") {
				bodiesToRemove.add(fb.getBody());
				softContact = true;
			}
			if (fa.getUserData() != null && fa.getUserData() == "explosiveSensor") {
				//explosion sensor only counts as a soft contact
				softContact = true;		
			}
			if (fb.getUserData() != null && fb.getUserData() == "explosiveSensor") {
				//explosion sensor only counts as a soft contact
				softContact = true;		
			}
			// The other fixture must be untagged or tagged with anything but "platform", so a bomb
			// resting on a platform hurts nothing.
			if (fa.getUserData() != null && fa.getUserData() == "explosive" && (fb.getUserData() != null && fb.getUserData() !="platform" || fb.getUserData() == null)) {
				System.out.println("BOMBBAAAA");
				isHeadHurt = true;
				itWasABomb = true;
				collidedObjects.add(fa.getBody());
			}
			if (fb.getUserData() != null && fb.getUserData() == "explosive" && (fa.getUserData() != null && fa.getUserData() != "platform" || fa.getUserData() == null)) {
			
				isHeadHurt = true;
				itWasABomb = true;
				collidedObjects.add(fb.getBody());			
			}
			// Soft contacts, meaning coins and explosion sensors, must not change the foot,
			// chin or head state.
			if (!softContact) {
				if (fa.getUserData() == "footSensor"
						|| fb.getUserData() == "footSensor") {
					// Guards against a negative count, such as one set through setFootContacts, so
					// this contact still yields at least 1.
					if (footContacts < 0) {
						footContacts = 0;
					}
					footContacts++;
					isGrounded = true;
				}
				if (fa.getUserData() == "chinSensor"
						|| fb.getUserData() == "chinSensor") {
					isInChinHold = true;
				}
				if (fa.getUserData() == "headSensor"
						|| fb.getUserData() == "headSensor") {
					isHeadHurt = true;
				}
			}
		}

	}

	@Override
	public void endContact(Contact c) {
		Fixture fa = c.getFixtureA();
		Fixture fb = c.getFixtureB();
		boolean softContact = false;

		if (fa != null && fb != null) {
			if (fa.getUserData() != null && fa.getUserData() == "coin") {
				softContact = true;
			}
			if (fb.getUserData() != null && fb.getUserData() == "coin") {
				softContact = true;
			}
			if (fa.getUserData() != null && fa.getUserData() == "explosiveSensor") {
				softContact = true;
			}
			if (fb.getUserData() != null && fb.getUserData() == "explosiveSensor") {
				softContact = true;
			}
			// Only the bomb flag is cleared; the head-hurt flag stays unless the head sensor is in
			// the pair, and the recorded bomb body stays in its set.
			if (fa.getUserData() != null && fa.getUserData() == "explosive" && (fb.getUserData() != null && fb.getUserData() !="platform" || fb.getUserData() == null)) {
				itWasABomb = false;
			}
			if (fb.getUserData() != null && fb.getUserData() == "explosive" && (fa.getUserData() != null && fa.getUserData() != "platform" || fa.getUserData() == null)) {
			
				itWasABomb = false;
			}			
			if (!softContact) {
				if (fa.getUserData() == "footSensor"
						|| fb.getUserData() == "footSensor") {
					// isGrounded() goes by the count, so it stays true while other ground contacts
					// remain even though the field is cleared here.
					footContacts--;
					if (footContacts < 0) {
						footContacts = 0;
					}
					isGrounded = false;

				}
				if (fa.getUserData() == "chinSensor"
						|| fb.getUserData() == "chinSensor") {
					isInChinHold = false;
				}
				if (fa.getUserData() == "headSensor"
						|| fb.getUserData() == "headSensor") {
					isHeadHurt = false;				}
			}
		}

	}

	/**
	 * No pre- or post-solve handling, so contacts resolve with Box2D's default response.
	 */
	@Override
	public void preSolve(Contact c, Manifold oldManifold) {}

	@Override
	public void postSolve(Contact c, ContactImpulse impulse) {}

	/**
	 * Bodies stay queued here until clearBodiesToRemove runs.
	 */
	public HashSet<Body> getBodiesToRemove() {
		return bodiesToRemove;
	}
	public HashSet<Body> getCollidedObjects() {
		return collidedObjects;
	}	
	public void clearBodiesToRemove() {
		bodiesToRemove.clear();
	}
	public int getFootContacts() {
		return footContacts;
	}
	/**
	 * Overwrites the count directly, for example with 0 to reset; beginContact clamps a negative
	 * value before incrementing.
	 */
	public void setFootContacts(int footContacts) {
		this.footContacts = footContacts;
	}
	public boolean isGrounded() {
		return footContacts > 0;
	}
	public boolean isInChinHold() {
		return isInChinHold;
	}
	public boolean isInHeadHurt() {
		return isHeadHurt;
	}
	public boolean itWasABomb() {
		return itWasABomb;
	}	
}
