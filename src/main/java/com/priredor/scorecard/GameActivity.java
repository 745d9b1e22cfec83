package com.priredor.scorecard;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/* -----------------------------------------------------
 * ---------------- GAME ACTIVITY ----------------------
 * -----------------------------------------------------
 * Shows one game on one-pane layouts; the game's id
 * comes in the "game_id" extra */
public class GameActivity extends ActionBarActivity
	implements FragmentGame.GameActionListener, DialogGameDelete.GameDialogListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GoogleAnalyticsTracker.getInstance().trackPageView("/GameActivity");
		
		// After a restart the fragment manager restores the game fragment
		if (savedInstanceState == null) {
			FragmentGame gameFragment = new FragmentGame();
			GameObject game = new GameObject();
			game.setId(getIntent().getLongExtra("game_id", 0));
			gameFragment.game = game;
			
			getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, gameFragment, FragmentGame.GAME_FRAGMENT_TAG)
				.commit();
		}
	}
	
	@Override
	public void onFragmentAttached(boolean relaunch) {
	}
	
	@Override
	public void onCreateView(boolean relaunch) {
	}
	
	@Override
	public void onActivityCreated(boolean relaunch) {
	}
	
	@Override
	public void onDeleteGameRequest(long gameId) {
		DialogGameDelete newFragment = DialogGameDelete.newInstance(R.string.dialog_delete_text);
		newFragment.getArguments().putLong("gameId", gameId);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	@Override
	public void onGameDeleteApproved(long gameId) {
		// Remove this game and its scores, then go back to the list
		Uri gameUri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.GAME_PATH + "/" + gameId);
		if (getContentResolver().delete(gameUri, null, null) > 0) {
			finish();
		}
	}
}
