/*
 * Keeps counters (crystals, games played, high score, bomb streak, tutorial step) in a libGDX
 * Preferences store where both entry names and values are Triple DES ciphertext, keyed by a random
 * salt saved in that same store. gameOver always copies the run's stats into static fields and,
 * once the tutorial countdown is 0, updates the stored counters. submitLastScores then reads those
 * fields and counters and, if the resolver reports a sign-in, submits the score and unlocks every
 * achievement whose Constants threshold is met. Gdx.app must be set before first use, since the
 * eager instance opens the preferences.
 */
package io.dorlevia.grumpyninja.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.googlecode.gwt.crypto.bouncycastle.DataLengthException;
import com.googlecode.gwt.crypto.bouncycastle.InvalidCipherTextException;
import com.googlecode.gwt.crypto.client.TripleDesCipher;

import io.dorlevia.grumpyninja.screens.ActionResolver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class Achievements {
	public static final Achievements instance = new Achievements();
	
	private String salt;
	/**
	 * Preference name for the salt in plain form; it cannot be encrypted because the cipher key is
	 * made from the salt it names.
	 */
	private String saltKey = "a23akl4lda12dsa331da9213jd39i";
	private byte toAdd = 3;
	/**
	 * Reset on every setScore call, so itWasHighScore only ever describes the most recent score.
	 */
	private boolean wasHighScore = false;
	private Preferences prefs;
	private Random rand = new Random();
	private TripleDesCipher cipher;
	
	/**
	 * Stats of the latest gameOver call, tutorial games included; submitLastScores reads these
	 * rather than stored values for spree, jump, pacifist distance and score.
	 */
	private static int lastKillingSpree;
	private static float lastLongestJump;
	private static float lastPacifistDistance;
	private static int lastScore;
	
	/**
	 * The salt must exist before the cipher is keyed, because every entry name is encrypted text
	 * and lookups only find data written under the same key.
	 */
	private Achievements() {
		prefs = Gdx.app.getPreferences(Constants.ACHIEVEMENTS);	
		String salt = getSalt();
		// When getSalt hands back the default marker, a salt is generated and read back, so the
		// key always comes from the stored value.
		if(salt == "NOTSET") {
			setSalt();
			salt = getSalt();
		}
		cipher = new TripleDesCipher();
		cipher.setKey(salt.getBytes());
	}
	
	/**
	 * Returns an empty string after printing the trace if the cipher throws one of the three
	 * caught exceptions; lookups rely on the same input giving the same output each call.
	 */
	private String encrypt(String str) {
		String enc = "";
		try {
			enc = cipher.encrypt(String.valueOf(str));
		} catch (DataLengthException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (InvalidCipherTextException e1) {
			e1.printStackTrace();
		}
		return enc;
	}
	/**
	 * An empty result on failure has no key prefix, so readData keeps its default for any
	 * non-empty key.
	 */
	private String decrypt(String str) {
		String dec = "";
		try {
			dec = cipher.decrypt(str);
		} catch (DataLengthException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (InvalidCipherTextException e) {
			e.printStackTrace();
		}
		return dec;
	}
	
	public void putData(String key, int data) {
		putData(key, String.valueOf(data));
	}
	/**
	 * The key is prepended before encryption so readData can check the decrypted text belongs to
	 * this key: key "games" with data "4" stores encrypt("games4") under the name
	 * encrypt("games"). Each write flushes at once.
	 */
	public void putData(String key, String data) {
		prefs.putString(encrypt(key), encrypt(key + data));
		prefs.flush();
	}
	/**
	 * The "empty" check is by reference against the default literal; when the entry is missing, or
	 * does not decrypt to the key followed by its data, the caller's default is returned unchanged.
	 */
	public String readData(String key, String defaultValue) {
		String s = prefs.getString(encrypt(key), "empty");
		if(s != "empty") {
			s = decrypt(s);
			if(s.startsWith(key)) {
				defaultValue = s.substring(key.length());
			}
		}
		return defaultValue;
	}
	/**
	 * Goes through the string form; Integer.parseInt throws NumberFormatException if the stored
	 * remainder is not a decimal int.
	 */
	public int readData(String key, int defaultValue) {
		return Integer.parseInt(readData(key, String.valueOf(defaultValue)));
	}	
	
	public String getSalt() {
		return prefs.getString(saltKey, "NOTSET");
	}
	public void setSalt() {
		// BigInteger(100, random) is uniform over 0 to 2^100 - 1, and base 32 holds 5 bits per
		// digit, so the salt has at most 20 characters, fewer when leading bits are zero.
		SecureRandom random = new SecureRandom();
		String salt = new BigInteger(100, random).toString(32);
		prefs.putString(saltKey, salt);
		prefs.flush();
	}
	
	public int getCrystals() {
		return readData("numCrystals", 0);
	}
	public int getBombHug() {
		return readData("bombHug", 0);
	}
	public int getPlayedGames() {
		return readData("games", 0);
		
	}
	public int getHighScore() {
		return readData("highScore", 0);
	}
	/**
	 * Counts down from 6 to 0; gameOver persists progress only once it reaches 0.
	 */
	public int getTutorial() {
		return readData("tutorial", 6);
	}
	/**
	 * Decrements and clamps at 0, so after six calls the value stays 0 however often this runs.
	 */
	public void advanceTutorial() {
		int tut = getTutorial();
		--tut;
		if (tut < 0) {
			tut = 0;
		}
		putData("tutorial", tut);
		
	}
	public void resetTutorial() {
		putData("tutorial", 6);
	}
	
	/**
	 * Read-modify-write of the stored total: 40 stored plus 12 writes back 52.
	 */
	public void addCrystals(int toAdd) {
		putData("numCrystals", getCrystals() + toAdd);
	}
	public void setBombHug(int bombHug) {
		putData("bombHug", bombHug);
	}
	public void playedGame() {
		putData("games", getPlayedGames() + 1);
	}
	/**
	 * Only a strictly higher score is stored, and it is flagged only when a positive record
	 * already existed: with 0 stored, 50 is saved unflagged; a later 80 is saved and flagged;
	 * another 80 is neither.
	 */
	public void setScore(int score) {
		wasHighScore = false;
		if(score > getHighScore()) {
			if(getHighScore() > 0) {
				wasHighScore = true;
			}
			putData("highScore", score);
		}		
	}
	
	public void gameOver(int score, int killingSpree, float longestPacifistDistance, float longestJump, int energyScored, boolean wasItABomb) {
		lastKillingSpree = killingSpree;
		lastPacifistDistance = longestPacifistDistance;
		lastLongestJump = longestJump;
		lastScore = score;		
		
		// During the tutorial (value above 0) the stats stay only in the static fields and nothing
		// is written.
		if(getTutorial() == 0) {
			setScore(score);
			addCrystals(energyScored);
			playedGame();
			
			// The bomb hug count is a streak of consecutive games ending in a bomb; any other
			// ending resets it to 0, so kamikaze needs 10 in a row.
			if(wasItABomb) {
				setBombHug(getBombHug() + 1);
			}else {
				setBombHug(0);
			}
		}
		
	}
	
	public boolean itWasHighScore() {
		return wasHighScore;
	}
	
	/**
	 * Tiers are tested independently with >=, so a killing spree of 20 unlocks marksman, elite and
	 * expert in one call, and lower tiers are sent again on every later call that still meets
	 * them.
	 */
	public void submitLastScores(ActionResolver resolver) {
		if(resolver.getSignedInGPGS()) {
			resolver.submitScoreGPGS(lastScore);

			if(lastKillingSpree >= Constants.achievement_marksman) {
				resolver.unlockAchievementGPGS("achievement_marksman");
			}
			if(lastKillingSpree >= Constants.achievement_elite_marksman) {
				resolver.unlockAchievementGPGS("achievement_elite_marksman");
			}
			if(lastKillingSpree >= Constants.achievement_expert_marksman) {
				resolver.unlockAchievementGPGS("achievement_expert_marksman");
			}

			if(getBombHug() >= Constants.achievement_kamikaze) {
				resolver.unlockAchievementGPGS("achievement_kamikaze");
			}

			if(lastLongestJump >= Constants.achievement_gravity_defier) {
				resolver.unlockAchievementGPGS("achievement_gravity_defier");
			}

			if(lastPacifistDistance >= Constants.achievement_escapist) {
				resolver.unlockAchievementGPGS("achievement_escapist");
			}

			if(lastPacifistDistance >= Constants.achievement_peace_lover) {
				resolver.unlockAchievementGPGS("achievement_peace_lover");
			}
			if(lastPacifistDistance >= Constants.achievement_tree_hugger) {
				resolver.unlockAchievementGPGS("achievement_tree_hugger");
			}

			// Crystal and games-played tests use the stored totals, read afresh for each test, not
			// the last game's numbers.
			if(getCrystals() >= Constants.achievement_give_me_crystals) {
				resolver.unlockAchievementGPGS("achievement_give_me_crystals");
			}
			if(getCrystals() >= Constants.achievement_more_crystals) {
				resolver.unlockAchievementGPGS("achievement_more_crystals");
			}
			if(getCrystals() >= Constants.achievement_zillions) {
				resolver.unlockAchievementGPGS("achievement_zillions");
			}

			if(getPlayedGames() >= Constants.achievement_beginner) {
				resolver.unlockAchievementGPGS("achievement_beginner");
			}
			if(getPlayedGames() >= Constants.achievement_getting_a_hang_of_it) {
				resolver.unlockAchievementGPGS("achievement_getting_a_hang_of_it");
			}
			if(getPlayedGames() >= Constants.achievement_i_hate_those_bombs) {
				resolver.unlockAchievementGPGS("achievement_i_hate_those_bombs");
			}
		}
	}
	
}
