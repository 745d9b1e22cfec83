package com.priredor.scorecard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

/* -----------------------------------------------------
 * -------------- ASYNC TASK LOADER ----------------------
 * -----------------------------------------------------
 * Loads game, course and player data from the content
 * provider in the background */
public class LoaderAsync extends AsyncTaskLoader<Cursor> {
	/**
	 * One prep method must run before the loader starts; otherwise mUri is still null when
	 * loadInBackground queries.
	 */
	private static String  TAG = "LoaderAsync";
	private static final boolean DEBUG = true;
		
	/**
	 * Set gameId before calling prepGameLoader or prepCourseLoader, since both copy it into the
	 * URI and the bound argument.
	 */
	public long gameId;
	private Uri mUri;
	public SQLiteDatabase mDb;
	private String[] mProjection;
	private String mConditional;
	private String[] mArguments;
	private String mOrder = null;
	
	
	
	// Basic constructor:
	public LoaderAsync(Context context) {
		super(context);
	}

	// The player arguments are currently ignored:
	public LoaderAsync(Context context, String game, int task) {
		super(context);
	}
	
	
	
	/* -----------------------------------------------------
     * ------------ PREP LOADER-SPECIFIC ARGUMENTS ----------- 
     * ----------------------------------------------------- */
	// Prepares the URI, projection, and where clause for recovering games:
	public void prepGameLoader() {
		// The provider filters the joined query by the id in the URI path; the selection below
		// repeats that condition.
		mUri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.GAME_DETAILS_PATH + "/" + gameId);
		// Alias the game id because "*" over the joined tables returns several _id columns (game,
		// player, hole).
		mProjection = new String[]{"game._id as gId", "*"};
		mConditional = "game._id=?";
		mArguments = new String[]{String.valueOf(gameId)};
	}
	
	// Prepares the URI, projection, and where clause for recovering the course and its holes:
	public void prepCourseLoader() {
		mUri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.COURSE_DETAILS_PATH + "/" + gameId);
		// hId keeps the hole id apart from the other _id columns; the result has one row per hole
		// of the game's course.
		mProjection = new String[]{"hole._id as hId", "*"};
		mConditional = "game._id=?";
		mArguments = new String[]{String.valueOf(gameId)};
	}
	
	// Prepares the URI, projection, and where clause for looking up player's alt id before adding:
	public void prepCheckPlayerDBBeforeAdd(String altId, int playerSource) {
		mUri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.PLAYERS_PATH);
		mProjection = null; // Use all returned columns
		// Both values are bound as strings, so playerSource is compared in its decimal text form.
		mConditional = "alt_id=? AND alt_id_source=?";
		mArguments = new String[]{altId, String.valueOf(playerSource)};
	}
	
	// Prepares the URI, projection, and where clause for looking up player's name before adding:
	public void prepCheckPlayerDBBeforeAdd(String playerName) {
		mUri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.PLAYERS_PATH);
		mProjection = null; // Use all returned columns
		mConditional = "player_name=?";
		mArguments = new String[]{playerName};
	}
	
	
	
	
	
	// Performs the actual query based on the above prep methods:
	@Override
	public Cursor loadInBackground() {
		if(DEBUG) Log.d(TAG, "Custom Loader - Loading in background");
		
		// mOrder stays null, so rows come back in the database's default order.
		return getContext().getContentResolver()
				.query(mUri, mProjection, mConditional, mArguments, mOrder);
	}
}
