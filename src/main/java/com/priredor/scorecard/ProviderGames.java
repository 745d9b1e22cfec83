package com.priredor.scorecard;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Maps content URIs to match codes; query, insert, update and delete each accept only some of
 * those codes.
 */
public class ProviderGames extends ContentProvider {
	// Tag (for debugging)
	private static String TAG = "ProviderGames";
	public static final boolean DEBUG = true;
	
	
	// This is the authority name that points to the content provider:
	private static final String AUTHORITY = "com.priredor.scorecard.data.ProviderGames";
	
	
	// These are endpoints (relative from the global path above) that call specific queries/actions:
	public static final String GAMES_PATH = "games";
	public static final String GAME_PATH = "game";
	public static final String GAME_DETAILS_PATH = "game_details";
	public static final String COURSE_DETAILS_PATH = "course_details";
	public static final String PLAYERS_PATH = "players";
	public static final String PLAYER_PATH = "player";
	public static final String SCORES_PATH = "scores";
	public static final String SCORE_PATH = "score";
	
	
	// This base URI points to the entire content provider:
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	
	
	// These are the MIME definitions (is the URI a list or single item?):
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-tutorial";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-tutorial";
	
	// These integer flags get used to determine the type of action being performed (lists, single item, etc.):
	public static final int GAMES = 100; // Get a list of games
	public static final int GAME = 110; // Get a specific game
	public static final int NEW_GAME = 120; // Create a new game
	public static final int GAME_EXTENDED = 115; // Get a specific game "extended" (mult. tables)
	/**
	 * Get the course and its holes for a specific game (multiple tables).
	 */
	public static final int COURSE_EXTENDED = 125;
	public static final int GAME_ADD = 150; // Add a new game
	public static final int PLAYERS = 200; // Get a list of players
	public static final int PLAYER = 210; // Get a specific player
	public static final int PLAYER_ADD = 250; // Add a new player
	public static final int SCORES = 300; // Get a list of scores
	public static final int SCORE = 310; // Get a specific score
	public static final int SCORE_ADD = 350; // Add a new score
	
	
	// This UriMatcher takes in the URI being passed and compares it to the pre-set endpoints (data callbacks) below (using flags above):
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// To add a new content endpoint (to call queries), add it below:
		sURIMatcher.addURI(AUTHORITY, GAMES_PATH, GAMES);
		// "#" matches digits only, so "game/5" selects one game while bare "game" is the insert
		// endpoint.
		sURIMatcher.addURI(AUTHORITY, GAME_PATH + "/#", GAME);
		sURIMatcher.addURI(AUTHORITY, GAME_PATH, GAME_ADD);
		sURIMatcher.addURI(AUTHORITY, GAME_DETAILS_PATH + "/#", GAME_EXTENDED);
		sURIMatcher.addURI(AUTHORITY, COURSE_DETAILS_PATH + "/#", COURSE_EXTENDED);
		sURIMatcher.addURI(AUTHORITY, PLAYERS_PATH, PLAYERS);
		sURIMatcher.addURI(AUTHORITY, PLAYER_PATH + "/#", PLAYER);
		sURIMatcher.addURI(AUTHORITY, PLAYER_PATH, PLAYER_ADD);
		sURIMatcher.addURI(AUTHORITY, SCORES_PATH, SCORES);
		sURIMatcher.addURI(AUTHORITY, SCORE_PATH + "/#", SCORE);
		sURIMatcher.addURI(AUTHORITY, SCORE_PATH, SCORE_ADD);
	}
	
	
	// This variable will act as the database accessor from the user (using methods in the DatabaseHelper class):
	private DatabaseHelper mDatabase;
	
	
	@Override
	public boolean onCreate() {
		mDatabase = new DatabaseHelper(getContext());
		
		return true;
	}
	
	
	/*
	 * ----------------------------------------------------*
	 * CLASS METHODS                                       *
	 * ----------------------------------------------------*
	 * When a request is made via ContentResolver to access data
	 * stored in the database, these methods will use the URI and
	 * run various methods. The structured below is as follows:
	 *  - Using sURIMatcher, parse the passed URI for an exact
	 *   match
	 *  - If the URI matches one of the cases, run the matching
	 *    query or change against the database
	 *  - If no match found, throw an IllegalArgumentException
	 ----------------------------------------------------------- */
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Used for the single-table cases and, with the joins as tables, for the detail cases
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Cursor c;
		
		// Based on the URI passed in, perform specific action:
		int uriType = sURIMatcher.match(uri);
		
		switch(uriType) {
			case GAMES:
				queryBuilder.setTables("games");
				c = queryBuilder.query(mDatabase.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
				break;
				
			case GAME:
				queryBuilder.setTables("games");
				// The segment is digits because of the "#" pattern; SQLiteQueryBuilder ANDs this
				// with any caller selection.
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment()); // This adds the _id as an additional condition
				c = queryBuilder.query(mDatabase.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
				break;
				
			case GAME_EXTENDED:
				// Using a traditional query so I can do more joins in the query
				String gameSQL = "games AS game LEFT JOIN scores AS score ON (score.game_id = game._id)" +
						" LEFT JOIN players AS player ON (player._id = score.player_id)" +
						" LEFT JOIN holes AS hole ON (hole._id = score.hole_id)";
				
				queryBuilder.setTables(gameSQL);
				queryBuilder.appendWhere("game._id=" + uri.getLastPathSegment());
				c = queryBuilder.query(mDatabase.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
				break;
				
			case COURSE_EXTENDED:
				// One row per hole of the game's course; a game whose course has no holes still
				// yields one row with null hole columns.
				String courseSQL = "games AS game" + 
						" LEFT JOIN courses AS course ON (game.course_id = course._id)" +
						" LEFT JOIN holes AS hole ON (hole.course_id = game.course_id)";
				
				queryBuilder.setTables(courseSQL);
				queryBuilder.appendWhere("game._id=" + uri.getLastPathSegment());
				c = queryBuilder.query(mDatabase.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
				break;
				
			case PLAYERS:
				queryBuilder.setTables("players");
				c = queryBuilder.query(mDatabase.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		
		// Registers the cursor for changes on this URI, which lets the notifyChange calls in
		// insert and delete refresh open lists.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		
		// Based on the URI passed in, perform specific action:
		int uriType = sURIMatcher.match(uri);
		
		switch(uriType) {
			case GAME_ADD:
				id = mDatabase.getReadableDatabase().insert("games", null, values);
				// Only new games notify the games list URI; player and score inserts notify just
				// the returned item URI.
				getContext().getContentResolver().notifyChange(Uri.parse(BASE_URI + "/" + ProviderGames.GAMES_PATH), null);
				break;
			case PLAYER_ADD:
				id = mDatabase.getReadableDatabase().insert("players", null, values);
				break;
			case SCORE_ADD:
				id = mDatabase.getReadableDatabase().insert("scores", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		
		// SQLiteDatabase.insert returns -1 on failure and rowids start at 1, so a positive id
		// means success and anything else throws.
		if(id > 0) {
			// The new item URI is the request path plus the row id, e.g. ".../game" with id 5
			// becomes ".../game/5", which matches the GAME pattern.
			Uri _uri = uri.buildUpon().appendPath(String.valueOf(id)).build();
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowCount;
		
		// Based on the URI passed in, perform specific action:
		int uriType = sURIMatcher.match(uri);
		
		// Only the games list and bare score paths accept updates; the caller's selection picks
		// the rows, and no change notification is sent.
		switch(uriType) {
			case GAMES:
				rowCount = mDatabase.getWritableDatabase()
						.update("games", values, selection, selectionArgs);
				break;
			case SCORE_ADD:
				rowCount = mDatabase.getWritableDatabase()
						.update("scores", values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		
		return rowCount;
	}

	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		
		// Which table should this delete method perform action against?
		int uriType = sURIMatcher.match(uri);
		
		// Only a single-game URI deletes anything; every other URI returns 0 without throwing.
		switch(uriType) {
			case GAME:
				// Deletes a whole game
				rowsDeleted = mDatabase.getWritableDatabase()
						.delete("games", "_id=?", new String[]{uri.getLastPathSegment()});
				
				// Removes all scores tied to the deleted game
				if(rowsDeleted > 0) {
					mDatabase.getWritableDatabase()
						.delete("scores", "game_id=?", new String[]{uri.getLastPathSegment()});
				}
				
				// Notify the game list adapter of the updated cursor data
				getContext().getContentResolver().notifyChange(Uri.parse(BASE_URI + "/" + ProviderGames.GAMES_PATH), null);
				
				break;
		}
		
		// After deleting, notify the caller URI about the change
		if(rowsDeleted > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return rowsDeleted;
	}
}
