package com.priredor.scorecard;

import java.util.HashMap;
import java.util.Map;

/*
 * An object representing a player in a game, and the overall game stats
 */
public class PlayerObject {
	private static String TAG = "PlayerObject";
	private static final boolean DEBUG = true;
	
	public long _id; // The player ID in the local database
	public String altId; // An alternate ID for the player (if applicable)
	public String name; // The displayed name
	public Map<Integer, String> scores = new HashMap<Integer, String>(); // List of scores tied to the user
	
	
	
	// Gets the total of all scores in this player, skipping empty entries:
	public String getTotal() {
		int i = 0;
		
		for(Map.Entry<Integer, String> score : scores.entrySet()) {
			String thisScore = score.getValue();
			if(thisScore != null && !thisScore.equals("")) {
				// Every non-blank score must be a decimal integer, or Integer.valueOf throws
				// NumberFormatException; a very large sum wraps around int.
				i += Integer.valueOf(score.getValue());
			}
		}
		
		// An empty map or one holding only blank scores gives "0".
		return String.valueOf(i);
	}
}
