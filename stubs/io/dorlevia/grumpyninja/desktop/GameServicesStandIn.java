package io.dorlevia.grumpyninja.desktop;

import com.badlogic.gdx.Gdx;

import io.dorlevia.grumpyninja.screens.ActionResolver;
import io.dorlevia.grumpyninja.util.Achievements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * STAND-IN for the online game services (sign-in, scores, achievements, leaderboards), which are
 * not part of this project. It starts signed out, signs in on request without any account, and
 * keeps the submitted scores and unlocked achievements in memory for as long as the program runs.
 */
public class GameServicesStandIn implements ActionResolver {

	private static final String TAG = GameServicesStandIn.class.getName();
	private static final int TOP_SCORES_SHOWN = 5;

	private boolean signedIn = false;
	private ArrayList<Integer> scores = new ArrayList<Integer>();
	private LinkedHashSet<String> achievements = new LinkedHashSet<String>();
	private String topScores = "";

	@Override
	public boolean getSignedInGPGS() {
		return signedIn;
	}

	/**
	 * "publish" is the game over login button: once signed in, the last run is submitted.
	 */
	@Override
	public void loginGPGS(String action) {
		loginGPGS();
		if ("publish".equals(action)) {
			Achievements.instance.submitLastScores(this);
		}
	}

	@Override
	public void loginGPGS() {
		signedIn = true;
		Gdx.app.log(TAG, "signed in");
	}

	@Override
	public void submitScoreGPGS(int score) {
		scores.add(score);
		Gdx.app.log(TAG, "score submitted: " + score);
	}

	@Override
	public void unlockAchievementGPGS(String achievementId) {
		if (achievements.add(achievementId)) {
			Gdx.app.log(TAG, "achievement unlocked: " + achievementId);
		}
	}

	@Override
	public void getLeaderboardGPGS() {
		Gdx.app.log(TAG, "leaderboard: " + scores);
	}

	@Override
	public void getAchievementsGPGS() {
		Gdx.app.log(TAG, "achievements: " + achievements);
	}

	@Override
	public void logoutGPGS() {
		signedIn = false;
		Gdx.app.log(TAG, "signed out");
	}

	/**
	 * Builds the text of the best kept scores, for example "1. 120  2. 80"; it stays "" while no
	 * score is kept.
	 */
	@Override
	public void getTopScores() {
		ArrayList<Integer> sorted = new ArrayList<Integer>(scores);
		Collections.sort(sorted, Collections.reverseOrder());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < sorted.size() && i < TOP_SCORES_SHOWN; i++) {
			if (i > 0) text.append("  ");
			text.append(i + 1).append(". ").append(sorted.get(i));
		}
		topScores = text.toString();
	}

	@Override
	public String getTopScoresText() {
		return topScores;
	}
}
