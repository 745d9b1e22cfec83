/*
 * Opens games in GameActivity and works FragmentGame's views: the hole spinner filled from the
 * nine seeded holes, the new player field with its Add button and Done action, each row's score
 * field and total, and the per hole fields of the landscape layout. Stored scores are read back
 * through the game_details URI. Each test therefore checks both what the views show and what was
 * written to the provider.
 */
package com.priredor.scorecard;

import static com.priredor.scorecard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Players added by name, scores hole by hole with totals, a reopened game. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGameTest {

	/**
	 * The row's first child carries the player's id under R.id.player_id, which links a row to its
	 * score rows.
	 */
	private static long playerId(ViewGroup row) {
		return (Long) row.getChildAt(0).getTag(R.id.player_id);
	}

	@Test
	public void gameScreenShowsTheHoleSpinner() throws Exception {
		FragmentGame fragment = game(openGame(insertGame("2012-06-01 18:30:00", "UTC")).get());

		Spinner holes = (Spinner) fragment.getView().findViewById(R.id.game_hole);
		// Nine entries, one per hole that DatabaseHelper seeds for course 1, listed by name from
		// "Hole 1".
		assertEquals(9, holes.getCount());
		assertEquals("Hole 1", text(holes.getAdapter().getView(0, null, holes), android.R.id.text1));
		assertEquals(0, rows(fragment).getChildCount());
	}

	@Test
	public void typedNamesAddedByButtonAndDoneEachMakeAPlayer() throws Exception {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		final FragmentGame fragment = game(openGame(id).get());

		addPlayer(fragment, "Ann");
		TextView field = (TextView) fragment.getView().findViewById(R.id.newPlayer_edit);
		field.setText("Bob");
		// The keyboard's Done action must add a player just as the button does; its row shows up
		// later, hence the wait.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> rows(fragment).getChildCount() == 2);
		addPlayer(fragment, "Cid");

		for (int i = 0; i < 3; i++) {
			assertEquals(new String[]{"Ann", "Bob", "Cid"}[i], text(rows(fragment).getChildAt(i), R.id.playerName));
		}
		// None of the typed names came from contacts, so alt_id stays null for all three.
		assertEquals(3, count("players", "alt_id IS NULL"));
		// Each new player gets a game_details row for hole 1 of this game, which makes three.
		assertEquals(3, count("game_details/" + id, "game._id=? AND hole_id=1", "" + id));
	}

	@Test
	public void knownNameReusesItsPlayerAndEmptyFieldAddsNothing() throws Exception {
		addPlayer(game(openGame(insertGame("2012-06-01 18:30:00", "UTC")).get()), "Ann");
		FragmentGame fragment = game(openGame(insertGame("2012-06-02 18:30:00", "UTC")).get());

		// Add with the field empty must add no row.
		fragment.getView().findViewById(R.id.addPlayer_button).performClick();
		assertEquals(0, rows(fragment).getChildCount());

		addPlayer(fragment, "Ann");
		// "Ann" from the first game is reused in the second, so players still holds one row.
		assertEquals(1, count("players", null));
	}

	@Test
	public void scoresForHolesPickedInTheSpinnerAreStoredAndTotalled() throws Exception {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		final FragmentGame fragment = game(openGame(id).get());
		addPlayer(fragment, "Ann");
		ViewGroup row = (ViewGroup) rows(fragment).getChildAt(0);
		final EditText score = (EditText) row.findViewById(R.id.playerScore_edit);

		score.setText("4");
		((Spinner) fragment.getView().findViewById(R.id.game_hole)).setSelection(1);
		// Picking hole 2 clears the field because hole 2 has no score yet; waiting for that makes
		// sure "5" is stored for hole 2 and not typed over hole 1.
		waitFor(() -> score.getText().length() == 0);
		score.setText("5");

		assertEquals("4", score(id, playerId(row), 1));
		assertEquals("5", score(id, playerId(row), 2));
		// The total adds the hole scores: 4 for hole 1 plus 5 for hole 2 gives 9.
		assertEquals("9", text(row, R.id.playerTotal));
		// Going back to the first hole shows its score
		((Spinner) fragment.getView().findViewById(R.id.game_hole)).setSelection(0);
		waitFor(() -> score.getText().toString().equals("4"));
	}

	@Test
	public void reopenedGameShowsItsPlayersScoresAndTotals() throws Exception {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		ActivityController<GameActivity> first = openGame(id);
		addPlayer(game(first.get()), "Ann");
		addPlayer(game(first.get()), "Bob");
		((EditText) rows(game(first.get())).getChildAt(1).findViewById(R.id.playerScore_edit)).setText("6");
		// Destroying the first activity makes the second one load players, scores and totals from
		// the provider rather than from live views.
		first.pause().stop().destroy();

		final FragmentGame fragment = game(openGame(id).get());
		waitFor(() -> rows(fragment).getChildCount() == 2);

		// The order of rows after a reload is not assumed, so Bob's row is picked by its name.
		ViewGroup bob = (ViewGroup) rows(fragment).getChildAt(text(rows(fragment).getChildAt(0), R.id.playerName).equals("Bob") ? 0 : 1);
		assertEquals("Bob", text(bob, R.id.playerName));
		assertEquals("6", text(bob, R.id.playerScore_edit));
		assertEquals("6", text(bob, R.id.playerTotal));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeRowsHaveAFieldPerHole() throws Exception {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		FragmentGame fragment = game(openGame(id).get());
		addPlayer(fragment, "Ann");
		ViewGroup row = (ViewGroup) rows(fragment).getChildAt(0);

		// The landscape row has 11 children; child n is the field for hole n, as the score stored
		// for hole 3 below shows.
		assertEquals(11, row.getChildCount());
		((EditText) row.getChildAt(3)).setText("3");

		assertEquals("3", score(id, playerId(row), 3));
		// Hole 1 was never scored, so no row matches and score returns null.
		assertNull(score(id, playerId(row), 1));
		assertEquals("3", text(row, R.id.playerTotal));
	}
}
