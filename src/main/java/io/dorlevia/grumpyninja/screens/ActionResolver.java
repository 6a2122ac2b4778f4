/*
 * Lists the game-service, score and leaderboard hooks the screens call, so each platform can
 * supply its own implementation.
 */
package io.dorlevia.grumpyninja.screens;

public interface ActionResolver {

	public boolean getSignedInGPGS();

	public void loginGPGS(String action);
	
	public void loginGPGS();

	public void submitScoreGPGS(int score);

	public void unlockAchievementGPGS(String achievementId);

	public void getLeaderboardGPGS();

	public void getAchievementsGPGS();
	
	public void logoutGPGS();
	
	public void getTopScores();
	
	/**
	 * Interface fields are implicitly static and final, so this is one fixed constant shared by
	 * all implementers, not per-instance text.
	 */
	public String topScoresText = "";
		
	public String getTopScoresText();
	
}
