/*
 * Starts HomeActivity and checks its game list and how a game is opened. Games stored in UTC show
 * in each game's own timezone. The new game menu item inserts a row and starts GameActivity with
 * the new id. On one pane a row click starts GameActivity. Under the xlarge qualifier, the list
 * and the game share the screen: a prompt shows until a row is picked, and the opened game gets a
 * field per hole.
 */
package com.priredor.scorecard;

import static com.priredor.scorecard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

/** The games list, a new game, opening a game on one pane and on two. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void resetPanes() {
		// twoPane is static and set by the xlarge layout, so it is cleared to keep it from leaking
		// into later tests.
		HomeActivity.twoPane = false;
	}

	private static ListView list(HomeActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	@Test
	public void startShowsEachGameDatedInItsOwnTimezone() throws Exception {
		insertGame("2012-06-01 18:30:00", "America/New_York");
		insertGame("2012-06-01 18:30:00", "Asia/Tokyo");

		final HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		// The list fills through a loader, so both rows must arrive before they are read.
		waitFor(() -> list(activity).getCount() == 2);

		ListView list = list(activity);
		// Both games are stored as 18:30 UTC on the same day. New York in June is UTC-4, giving
		// 2:30PM, and Tokyo is UTC+9, giving 3:30AM on the next day.
		assertEquals("Fri, Jun 1, 2012 at 2:30PM", text(list.getAdapter().getView(0, null, list), android.R.id.text1));
		assertEquals("Sat, Jun 2, 2012 at 3:30AM", text(list.getAdapter().getView(1, null, list), android.R.id.text1));
		// The tracker only logs its calls under its tag, so the page view is found in ShadowLog.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString().contains("/HomeActivity"));
	}

	@Test
	public void newGameIsStoredListedAndOpened() throws Exception {
		final HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_new_game);

		// With no qualifier the layout has one pane, so opening the new game starts GameActivity,
		// whose game_id extra is the inserted row's id.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		long id = started.getLongExtra("game_id", 0);
		android.database.Cursor c = resolver().query(uri("game/" + id), null, null, null, null);
		assertTrue(c.moveToFirst());
		// The date depends on the clock, so only its yyyy-MM-dd HH:mm:ss shape is checked.
		assertTrue(c.getString(c.getColumnIndex("game_date")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(TimeZone.getDefault().getID(), c.getString(c.getColumnIndex("game_timezone")));
		// Course 1 is the course DatabaseHelper seeds.
		assertEquals(1, c.getLong(c.getColumnIndex("course_id")));
		c.close();
		// The list shows the new game after the provider's change notification, without the
		// activity being restarted.
		waitFor(() -> list(activity).getCount() == 1);
	}

	@Test
	public void rowClickOnOnePaneStartsGameActivityWithItsId() throws Exception {
		insertGame("2012-06-01 18:30:00", "UTC");
		final long second = insertGame("2012-06-02 18:30:00", "UTC");
		final HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> list(activity).getCount() == 2);

		// Position 1 must be the game inserted second, whose id the started intent has to carry.
		shadowOf(list(activity)).performItemClick(1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(second, started.getLongExtra("game_id", 0));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void twoPanesShowThePromptThenTheOpenedGame() throws Exception {
		final long id = insertGame("2012-06-01 18:30:00", "UTC");
		final HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		// The xlarge qualifier selects the two pane layout, which sets the static flag.
		assertTrue(HomeActivity.twoPane);
		waitFor(() -> list(activity).getCount() == 1);
		assertEquals(activity.getString(R.string.no_game),
				((TextView) game(activity).getView()).getText().toString());

		shadowOf(list(activity)).performItemClick(0);
		// The idle lets the fragment transaction that opens the game commit.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		FragmentGame fragment = game(activity);
		assertEquals(id, fragment.game.id);
		// The game container now holds the player rows view instead of the prompt text.
		assertTrue(activity.findViewById(R.id.gamefragment_container).findViewById(R.id.playerRows) != null);
		waitUntilLoaded(fragment);
		// Each row has a field per hole: a score typed into the third is stored for hole 3
		addPlayer(fragment, "Ann");
		android.view.ViewGroup row = (android.view.ViewGroup) rows(fragment).getChildAt(0);
		((TextView) row.getChildAt(3)).setText("4");
		long player = (Long) row.getChildAt(0).getTag(R.id.player_id);
		assertEquals("4", score(id, player, 3));
	}
}
