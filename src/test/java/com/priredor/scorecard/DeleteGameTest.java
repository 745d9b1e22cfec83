/*
 * Tests deleting a game from the game's menu through DialogGameDelete. On one pane, Cancel must
 * leave the game and the activity as they are. Confirm must finish GameActivity and remove the
 * game and its scores while another game's scores stay. On two panes, the list must drop the row
 * and the game pane must fall back to the no game prompt with game id 0.
 */
package com.priredor.scorecard;

import static com.priredor.scorecard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Deleting a game after the dialog's confirmation, on one pane and on two. */
@RunWith(RobolectricTestRunner.class)
public class DeleteGameTest {

	@After
	public void resetPanes() {
		// twoPane is static and an xlarge layout sets it, so it is cleared after each test to keep
		// it from carrying into the next test run in the same process.
		HomeActivity.twoPane = false;
	}

	/** Picks Delete in the game's menu and presses one of the dialog's buttons. */
	private static void delete(FragmentActivity activity, int button) {
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		// This idle lets the menu item's dialog show before getLatestDialog reads it; the idle
		// after the click runs the button's callback and the delete it starts.
		shadowOf(Looper.getMainLooper()).idle();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onePaneDeletesTheGameAndItsScoresOnlyWhenConfirmed() throws Exception {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		long other = insertGame("2012-06-02 18:30:00", "UTC");
		GameActivity activity = openGame(id).get();
		addPlayer(game(activity), "Ann");
		((EditText) rows(game(activity)).getChildAt(0).findViewById(R.id.playerScore_edit)).setText("4");
		// A second game with its own player gives the last assertion a score row that must survive
		// this game's delete.
		addPlayer(game(openGame(other).get()), "Bob");

		delete(activity, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertEquals(1, count("game/" + id, null));

		delete(activity, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(0, count("game/" + id, null));
		// game_details returns score rows joined to the game, so zero rows means this game's
		// scores went with it.
		assertEquals(0, count("game_details/" + id, "score.game_id=?", "" + id));
		assertEquals(1, count("game_details/" + other, "score.game_id=?", "" + other));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void twoPanesDropTheRowAndShowThePrompt() throws Exception {
		insertGame("2012-06-01 18:30:00", "UTC");
		final HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list fills through a loader, so the row must be there before it can be clicked.
		waitFor(() -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		waitUntilLoaded(game(activity));

		delete(activity, AlertDialog.BUTTON_POSITIVE);

		waitFor(() -> list.getCount() == 0);
		assertEquals(0, game(activity).game.id);
		assertEquals(activity.getString(R.string.no_game), ((TextView) game(activity).getView()).getText().toString());
	}
}
