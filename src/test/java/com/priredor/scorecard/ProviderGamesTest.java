/*
 * Tests ProviderGames through the ContentResolver under its registered authority. An insert
 * returns a game URI with the new id, and only a game/<id> URI deletes anything. Detail URIs are
 * limited to one game. A path the provider does not match throws IllegalArgumentException on
 * query, insert and update.
 */
package com.priredor.scorecard;

import static com.priredor.scorecard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider's rules, through the ContentResolver under its registered authority. */
@RunWith(RobolectricTestRunner.class)
public class ProviderGamesTest {

	@Test
	public void insertedGameComesBackAsItsOwnUri() {
		ContentValues values = new ContentValues();
		values.put("game_date", "2012-06-01 18:30:00");
		Uri game = resolver().insert(uri("game"), values);

		// The database starts with no games, so AUTOINCREMENT gives the first game id 1.
		assertEquals("content://com.priredor.scorecard.data.ProviderGames/game/1", game.toString());
		assertEquals(1, count("game/1", "game_date=?", "2012-06-01 18:30:00"));
	}

	@Test
	public void onlyASingleGameUriDeletes() {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		ContentValues score = new ContentValues();
		score.put("game_id", id);
		resolver().insert(uri("score"), score);

		// The games and score URIs delete nothing, and neither does id + 1, which has no row since
		// only one game exists.
		assertEquals(0, resolver().delete(uri("games"), null, null));
		assertEquals(0, resolver().delete(uri("score"), null, null));
		assertEquals(0, resolver().delete(uri("game/" + (id + 1)), null, null));
		assertEquals(1, count("games", null));
		assertEquals(1, count("game_details/" + id, "score.game_id=?", "" + id));
	}

	@Test
	public void detailUrisReturnOnlyTheirOwnGame() {
		long first = insertGame("2012-06-01 18:30:00", "UTC");
		insertGame("2012-06-02 18:30:00", "UTC");

		assertEquals(1, count("game_details/" + first, null));
		// course_details for a game returns one row per hole of its course, nine for the seeded
		// course.
		assertEquals(9, count("course_details/" + first, null));
	}

	@Test
	public void unknownUrisThrow() {
		// "holes" names a table but not a path the provider matches.
		final Uri unknown = uri("holes");
		assertThrows(IllegalArgumentException.class, () -> resolver().query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver().insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver().update(unknown, new ContentValues(), null, null));
	}
}
