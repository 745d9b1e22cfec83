package com.priredor.scorecard;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lists the games. A CursorLoader on the games URI follows the provider's change
 * notifications, so new and deleted games show without a restart.
 */
public class FragmentGameList extends ListFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int GAMES_CURSOR_LOADER = 100;
	
	private GameListAdapter mAdapter;
	public ListActionListener mCallback;
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement, so they can open the game picked from the list.
	 */
	public interface ListActionListener {
		public void onGameOpenRequest(long gameId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Verify that the host activity implements the callback interface
		try {
			mCallback = (ListActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ListActionListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAdapter = new GameListAdapter(getActivity(), null, 0);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(GAMES_CURSOR_LOADER, null, this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.game_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_new_game) {
			newGame();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Creates a game dated now (stored as UTC) in the device's timezone on the seeded course, then opens it
	protected void newGame() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		ContentValues values = new ContentValues();
		values.put("game_date", sdf.format(new Date()));
		values.put("game_timezone", TimeZone.getDefault().getID());
		values.put("course_id", DatabaseHelper.DEFAULT_COURSE_ID);
		
		Uri gameUri = getActivity().getContentResolver()
				.insert(Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.GAME_PATH), values);
		mCallback.onGameOpenRequest(Long.valueOf(gameUri.getLastPathSegment()));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mCallback.onGameOpenRequest(id);
	}
	
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		return new CursorLoader(getActivity(),
				Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.GAMES_PATH), null, null, null, null);
	}
	
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}
	
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
