package com.priredor.scorecard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Creates the app's database: the tables and columns that ProviderGames
 * queries and the fragments read. Nothing in the app adds courses or holes,
 * so one course of nine holes is seeded here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "scorecard.db";
	private static final int DATABASE_VERSION = 1;
	
	// The seeded course and how many holes it has:
	public static final long DEFAULT_COURSE_ID = 1;
	private static final int DEFAULT_HOLE_COUNT = 9;
	
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE games (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_name TEXT," +
				" game_date TEXT, game_timezone TEXT, course_id INTEGER," +
				" gametype_id INTEGER DEFAULT 0, game_done INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE players (_id INTEGER PRIMARY KEY AUTOINCREMENT, player_name TEXT," +
				" alt_id TEXT, alt_id_source INTEGER)");
		db.execSQL("CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER," +
				" player_id INTEGER, hole_id INTEGER, score_value TEXT)");
		db.execSQL("CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT, course_name TEXT)");
		db.execSQL("CREATE TABLE holes (_id INTEGER PRIMARY KEY AUTOINCREMENT, course_id INTEGER," +
				" hole_name TEXT, hole_order INTEGER)");
		
		// Seed the course and its holes (ids and orders 1 to 9):
		db.execSQL("INSERT INTO courses (_id, course_name) VALUES (?, ?)",
				new Object[]{DEFAULT_COURSE_ID, "Course"});
		for (int order = 1; order <= DEFAULT_HOLE_COUNT; order++) {
			db.execSQL("INSERT INTO holes (_id, course_id, hole_name, hole_order) VALUES (?, ?, ?, ?)",
					new Object[]{order, DEFAULT_COURSE_ID, "Hole " + order, order});
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
