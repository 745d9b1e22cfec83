package com.priredor.scorecard;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/*
 * An object representing a game, and all of its data:
 */
public class GameObject {
	private static String TAG = "GameObject";
	private static final boolean DEBUG = true;
	
	public boolean done; // This is a flag used to indicate whether a game is completed
	public long courseId = 0; // The id of the course upon which this game is played
	public long gameTypeId = 0; // The id for the type of game being played
	public long id; // The unique id for this game
	public String name; // The human-readable game name
	public String datetime; // The date/time on which the game was played (UTC)
	public String timezone; // The timezone in which the game is played
	public Map<Integer, HoleObject> holes = new HashMap<Integer, HoleObject>(); // This holds all of the "HoleObject" objects that are linked to this game
	public Map<Integer, PlayerObject> players = new HashMap<Integer, PlayerObject>(); // This holds all of the "PlayerObject" objects that are linked to this game
	
	
	
	// Adds a player to this game (currently always reports success):
	public boolean addPlayer(String playerId, int sourceId) {
		return true;
	}
	
	
	
	/* ------------------------------------------------- */
    /* ----- Getters and setters for game values ------- */
    /* ------------------------------------------------- */
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return this.id;
	}
	
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getDatetime() {
		return this.datetime;
	}
	// Converts the stored UTC datetime to the given format in the game's timezone;
	// falls back to the raw string if it can't be parsed
	public String getDatetime(boolean formatted, String format) {
		// Starting from the raw value means a failed parse returns the stored string unchanged
		// rather than null.
		String datestring = datetime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stored value is always read as UTC, whatever the device zone is, so the time does
		// not shift by the device offset.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		SimpleDateFormat sdf2 = new SimpleDateFormat(format);
		// With no timezone the output uses the device's default zone, not UTC.
		if(timezone != null) sdf2.setTimeZone(TimeZone.getTimeZone(timezone));
		
		try {
			Date date = sdf.parse(datetime);
			datestring = sdf2.format(date);
		} catch (ParseException e) {
			if(DEBUG) Log.e(TAG, "Problem parsing date string", e);
		}
		
		return datestring;
	}
	
	// Gets a particular hole based on its order in the course:
	public HoleObject getHoleByOrder(int order) {
		// Keys are not hole orders, so this scans every hole; with duplicate orders the first one
		// in HashMap iteration order wins.
		if(this.holes.size() > 0) {
			for(Map.Entry<Integer, HoleObject> hole : holes.entrySet()) {
				HoleObject thisHole = hole.getValue();

				if(thisHole.order == order) {
					return thisHole;
				}
			}
		} else {
			if(DEBUG) Log.d(TAG, "Holes map is empty");
		}
			
		// No match (or an empty map) gives a new blank HoleObject rather than null, so callers
		// never receive null.
		return new HoleObject();
	}
}
