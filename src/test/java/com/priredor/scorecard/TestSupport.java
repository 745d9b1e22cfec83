/*
 * Helpers shared by the tests. waitFor polls a condition while advancing the main looper, which is
 * where loaders deliver. resolver, uri, insertGame, count and score go straight to ProviderGames.
 * openGame builds GameActivity with the game_id extra and waits until FragmentGame has both the
 * game's date and its course's holes. addPlayer, rows and text drive and read the fragment's
 * views. A test usually inserts a game, opens it, acts on the views and then queries the provider.
 */
package com.priredor.scorecard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers the tests share: loaders deliver on the main looper, so the tests wait for what they expect. */
final class TestSupport {
	private TestSupport() {
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit. Each round sleeps 5 ms and advances the main looper by 20 ms so
		// pending loader results can run. Once the limit passes the test fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("Timed out waiting");
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static Uri uri(String path) {
		return Uri.parse(ProviderGames.BASE_URI + "/" + path);
	}

	static long insertGame(String date, String timezone) {
		ContentValues values = new ContentValues();
		values.put("game_date", date);
		values.put("game_timezone", timezone);
		values.put("course_id", 1);
		// The insert returns game/<id>, so the last path segment is the new game's id.
		return Long.parseLong(resolver().insert(uri("game"), values).getLastPathSegment());
	}

	static int count(String path, String selection, String... args) {
		// With no args the varargs array is empty, which suits a null selection.
		Cursor c = resolver().query(uri(path), null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Starts GameActivity on a game as HomeActivity does, and waits until its game and course are loaded. */
	static ActivityController<GameActivity> openGame(long gameId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game_id", gameId);
		// setup() takes the activity through creation to resume, so the fragment and its views
		// exist before the wait starts.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		waitUntilLoaded(game(controller.get()));
		return controller;
	}

	static FragmentGame game(android.support.v4.app.FragmentActivity activity) {
		// Looks the fragment up by the tag "game"; the result is null when nothing was added under
		// that tag.
		return (FragmentGame) activity.getSupportFragmentManager().findFragmentByTag("game");
	}

	static void waitUntilLoaded(final FragmentGame fragment) throws Exception {
		// The game's date and the course's holes arrive from separate loads, so both are waited
		// for.
		waitFor(() -> fragment.game.datetime != null && !fragment.game.holes.isEmpty());
	}

	static ViewGroup rows(FragmentGame fragment) {
		return (ViewGroup) fragment.getView().findViewById(R.id.playerRows);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types a name (if one is given) into the new player field and presses Add, then waits for its row. */
	static void addPlayer(final FragmentGame fragment, String name) throws Exception {
		final int before = rows(fragment).getChildCount();
		// A null name leaves the field's text as it is, which the contact pick relies on after it
		// has filled the field.
		if (name != null) ((TextView) fragment.getView().findViewById(R.id.newPlayer_edit)).setText(name);
		fragment.getView().findViewById(R.id.addPlayer_button).performClick();
		// Waits for exactly one more row, so an Add that creates no row times out after ten
		// seconds.
		waitFor(() -> rows(fragment).getChildCount() == before + 1);
	}

	static String score(long gameId, long playerId, long holeId) {
		Cursor c = resolver().query(uri("game_details/" + gameId), new String[]{"score_value"},
				"game._id=? AND player_id=? AND hole_id=?",
				new String[]{"" + gameId, "" + playerId, "" + holeId}, null);
		// Null when no score row matches, as for a hole never scored.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}
}
