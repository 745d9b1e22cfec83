/*
 * Shows stored games as list rows. newView builds a vertical LinearLayout around one inflated text
 * row, kept as its first child. bindView then fills that child with the game's date, converted
 * through GameObject, and tags the row with the game id.
 */
package com.priredor.scorecard;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GameListAdapter extends CursorAdapter {
	private static final String TAG = "GameListAdapter";
	private static final boolean DEBUG = true;
	
	private TextView mDate;
	private TextView mName;

	public GameListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if(DEBUG) Log.i(TAG, "Performing bindView");
		
		GameObject game = new GameObject();
		// Both columns must be in the cursor, or getColumnIndexOrThrow throws
		// IllegalArgumentException.
		game.datetime = cursor.getString(cursor.getColumnIndexOrThrow("game_date"));
		game.timezone = cursor.getString(cursor.getColumnIndexOrThrow("game_timezone"));
		
		// TextView that will display the game datetime, formatted by the GameObject
		TextView gameDate = (TextView) ((LinearLayout) view).getChildAt(0);
		// If game_date doesn't parse as "yyyy-MM-dd HH:mm:ss" UTC, getDatetime shows the raw
		// string instead.
		gameDate.setText(game.getDatetime(true, "E, MMM d, yyyy 'at' h:mmaa"));
		
		// The tag holds _id as a String, so code reading it back must parse it to a long.
		view.setTag(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		if(DEBUG) Log.i(TAG, "Creating newView");
		
		LinearLayout ret = new LinearLayout(context);
		
		mName = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		mName.setTextColor(Color.BLACK);
		
		ret.setOrientation(LinearLayout.VERTICAL);
		// Adding it first makes it child 0, which bindView casts and fills.
		ret.addView(mName, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return ret;
	}
}
