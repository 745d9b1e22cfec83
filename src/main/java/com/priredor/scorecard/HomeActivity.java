package com.priredor.scorecard;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/* -----------------------------------------------------
 * ---------------- HOME ACTIVITY ----------------------
 * -----------------------------------------------------
 * This activity is the main landing point for the app
 * and manages all of the fragments, and handles 2-pane
 * layouts vs. 1-pane layouts, as well as communication
 * between fragments (using fragment listeners) */
public class HomeActivity extends ActionBarActivity
	implements FragmentGame.GameActionListener, DialogGameDelete.GameDialogListener, FragmentGameList.ListActionListener {
	
	// Google Analytics object
	private static final String GA_ID = "UA-00000000-0";
	public GoogleAnalyticsTracker mTracker;
	
	
	// Constants for player sources:
	public static int PLAYER_SOURCE_NONE_ID = 0;
	public static int PLAYER_SOURCE_APPUSERS_ID = 1;
	public static int PLAYER_SOURCE_CONTACTS_ID = 2;
	
	
	
	// Tag for debugging:
	private static final String TAG = "HomeActivity";
	public static final boolean DEBUG = true;
	
	
	// This is a static boolean to store the UI type: one-pane or two-pane
	public static boolean twoPane = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Configuration config = getResources().getConfiguration();
		
		Log.i(TAG, "Screen Layout: " + config.screenLayout);
		
		// Only extra-large screens switch to the two-pane layout; the other checks below just log.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) != 0) {
			Log.i(TAG, "Is an XLarge screen");
			// For extra-large layouts, treat it as a two-pane window
			twoPane = true;
		}
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) != 0) {
			Log.i(TAG, "Is a Large screen");
		}
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) != 0) {
			Log.i(TAG, "Is a Normal screen");
		}
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) != 0) {
			Log.i(TAG, "Is a Small screen");
		}
		
		// Initialize the GA tracking:
		mTracker = GoogleAnalyticsTracker.getInstance();
		// 300 is the dispatch interval in seconds, so tracked hits are batched and sent every five
		// minutes.
		mTracker.startNewSession(GA_ID, 300, this);

		// This should go in every activity to track that it was performed:
		mTracker.trackPageView("/HomeActivity");
		
		// Fragments are added only on first creation; after a restart the fragment manager
		// restores them, and adding again would stack duplicates.
		if (savedInstanceState == null) {
			// Create a new game list fragment, add it to the
			// 'container' frame layout in the main activity:
			FragmentGameList listFragment = new FragmentGameList();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.listfragment_container, listFragment, "gamesList");

			if(twoPane) {
				FragmentGame gameFragment = new FragmentGame();
				GameObject game = new GameObject();
				// Id 0 is the same empty-game value used after a deletion in openGameFragment(0).
				game.setId(0);
				gameFragment.game = game;
				
				ft.add(R.id.gamefragment_container, gameFragment, FragmentGame.GAME_FRAGMENT_TAG);
			}
			
			// commit() only schedules the transaction, so the containers from R.layout.home set
			// below exist by the time it runs.
			ft.commit();
		}
		
		// Set the view to an empty view (to be filled during fragment creation)
		setContentView(R.layout.home);
    }
    
	
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    
    /* -----------------------------------------------------
     * ---------------------------------------
     * -----------------------------------------------------
     * These are the methods that handle activity for the
     * fragments, both when on a 1-pane UI and 2-pane UI. */
    
    @Override
	public void onFragmentAttached(boolean relaunch) {
	}
    
	@Override
	public void onCreateView(boolean relaunch) {
	}
	
	@Override
	public void onActivityCreated(boolean relaunch) {
	}

	// These are the communication methods to other
	// aspects of the game (like score screens)
	@Override
	public void onGameOpenRequest(long gameId) {
		// Two-pane swaps the game fragment in place; one-pane starts GameActivity with the id
		// under the "game_id" key.
		if(twoPane) {
			openGameFragment(gameId);
		} else {
			Intent i = new Intent(this, GameActivity.class);
	    	i.putExtra("game_id", gameId);
	    	
	    	startActivity(i);
		}
	}
	
	@Override
	public void onDeleteGameRequest(long gameId) {
		if(DEBUG) Log.i(TAG, "Requesting to delete game " + gameId);
		
		DialogGameDelete newFragment = DialogGameDelete.newInstance(R.string.dialog_delete_text);
		// The id rides in the dialog's arguments bundle so it is still available when the delete
		// is approved.
		Bundle args = newFragment.getArguments();
		args.putLong("gameId", gameId);
		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	@Override
	public void onGameDeleteApproved(long gameId) {
		if(DEBUG) Log.i(TAG, "Deleting game " + gameId);
		
		
		// Remove this game and all of the scores associated with it:
		Uri gameUri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.GAME_PATH + "/" + gameId);
		// The provider deletes the game row and then its scores; the count covers only rows from
		// the games table.
		int rowsDeleted = getContentResolver().delete(gameUri, null, null);
		
		if(rowsDeleted > 1) if(DEBUG) Log.i(TAG, "Multiple entries deleted: " + rowsDeleted);
		// When nothing was deleted the current screen is left as it is.
		if(rowsDeleted > 0) {
			if(DEBUG) Log.i(TAG, "At least one row deleted");
			
			if(twoPane) {
				// Open an empty game fragment in place of the deleted game
				openGameFragment(0);
			} else {
				// Go back
				finish();
			}
		}
	}
	
	
	/* -----------------------------------------------------
     * ---------------------------------------
     * -----------------------------------------------------
     * These are the utility methods for loading
     * and swapping in fragments */
	
    public void openGameFragment(long gameId) {
    	// If there is already a game fragment loaded, replace it:
    	
    	FragmentGame gameFragment = new FragmentGame();
    	GameObject game = new GameObject();
    	game.setId(gameId);
    	gameFragment.game = game;
    	
    	// replace() works whether or not a game fragment is already in the container, and the new
    	// fragment carries only the id.
    	getSupportFragmentManager().beginTransaction()
    		.replace(R.id.gamefragment_container, gameFragment, FragmentGame.GAME_FRAGMENT_TAG)
    		.commit();
    }
}
