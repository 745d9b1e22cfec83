package com.priredor.scorecard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one game. It loads the game's players and scores and the course's holes through two
 * loaders, then builds one row per player once both have finished.
 */
public class FragmentGame extends Fragment 
		implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "FragmentGame";
	public static final String GAME_FRAGMENT_TAG	= "game";
	
    /** Google Analytics tracking ID. */
    private static final String GA_ID = "UA-00000000-0";
	
	// Debugging toggle
	public static final boolean	DEBUG = true;
	
	private AdapterContacts adapter;
	public GameActionListener mCallback;
	
	public static int PLAYER_SOURCE_NONE_ID 	= 0;
	public static int PLAYER_SOURCE_APPUSERS_ID	= 1;
	public static int PLAYER_SOURCE_CONTACTS_ID	= 2;
	/**
	 * The hole currently selected in the spinner. It stays 0 until setupSpinner runs.
	 */
	private long holeId;
	public GameObject game;

	// Loader IDs:
	public static final int CONTACT_CURSOR_LOADER					= 1;
    public static final int CONTACTS_FILTER_CURSOR_LOADER 			= 2;
	public static final int LOADER_SQLITE_CURSOR					= 3;
	public static final int LOAD_GAME_CURSOR_LOADER					= 111;
	public static final int SCORES_CURSOR_LOADER					= 112;
	public static final int LOAD_COURSE_CURSOR_LOADER				= 114;
	public static final int CHECK_PLAYERDB_BEFORE_ADD_CURSOR_LOADER = 116;
	public static final int ADD_TO_PLAYERDB_BEFORE_ADD_CURSOR_LOADER	= 117;
	public static final int ADD_PLAYER_TO_GAME_CURSOR_LOADER		= 118;
	public static final int CHECK_SCORE_BEFORE_ADD_CURSOR_LOADER	= 121;
	public static final int ADD_SCORE_CURSOR_LOADER					= 122;
	public static final int UPDATE_SCORE_CURSOR_LOADER				= 123;
	public static final int LOAD_HOLES_CURSOR_LOADER				= 126;
	public static final int DELETE_GAME_CURSOR_LOADER				= 86;
	
	private boolean gameLoaded = false;
	private boolean courseLoaded = false;
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of game
	 * actions.
	 */
	@SuppressWarnings("javadoc")
	public interface GameActionListener {
		public void onFragmentAttached(boolean hasGame);
		public void onActivityCreated(boolean hasGame);
		public void onCreateView(boolean hasGame);
		public void onDeleteGameRequest(long id);
	}
	
    /**
     * The host activity must implement GameActionListener. Otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mCallback = (GameActionListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement GameActionListener");
        }
    }
    
	@Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);		

	    if (DEBUG) Log.i(TAG, "onCreate called");
	    
	    // retain this fragment
	    setRetainInstance(true);
	    
	    // ONLY show menu bar items if a Game ID was provided
	    if (game.id > 0) {
	    	setHasOptionsMenu(true);	
	    }	   
   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		

        // Create the layout for this fragment
        View returnView;
        if (game.id > 0) {
        	returnView = inflater.inflate(R.layout.fragment_game, container, false);
        } else {
        	// This prompts the user to create a new game
        	returnView = inflater.inflate(R.layout.fragment_no_game, container, false);
        }
        
        
        // Determine tabbed mode and run appropriate configuration display
        // this is if the display has been tabletized
        if (HomeActivity.twoPane) {    

        	// Set padding on the view group to create a margin effect
            // Give this fragment a gray background - in case it doesn't fill the space
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            	// setPadding takes pixels. Portrait uses a top margin, landscape a left one.
            	container.setPadding(0, 5, 0, 0);
            } else {
            	container.setPadding(5, 0, 0, 0);
            }
        	container.setBackgroundColor(Color.GRAY);
            
        	// The fragment view should fill the given space and have a white background  	
        	returnView.setBackgroundColor(Color.WHITE);
        } 

		return returnView;
	}
	
	@Override
	public void onDetach() {
        // Both flags are cleared so that after the next attach, proceed waits for both loaders
        // again before adding rows.
        gameLoaded = false;
        courseLoaded = false;
        super.onDetach();
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (game.id > 0) {
	        
	        // Connect listeners to the add player button
	        Button button = (Button) getView().findViewById(R.id.addPlayer_button);
	        // The add button calls addPlayer, the same path used by the keyboard's Done action.
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View button) {
	                addPlayer(button);
	            }
	        });
	        
	        displayGame();
        }
        
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.game, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_add_player:
            	showPlayerInput();
                return true;
            case R.id.menu_delete:
            	tryToDelete();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	
	// Contact and Course Cursor Loading code
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		if (DEBUG) Log.i(TAG, "Loader Callback: creating loader");
		
		CursorLoader cLoader = null;
		LoaderAsync lLoader = null;	
		// Every loader except the contacts filter is a LoaderAsync that starts loading at once.
		// Ids not handled here return null.
		if (loaderId == LOAD_GAME_CURSOR_LOADER) {
			if (DEBUG) Log.d(TAG, "Game Cursor Loader - Game: " + 
					String.valueOf(args.getLong("gameId")));

			lLoader = new LoaderAsync(getActivity());
			lLoader.gameId = args.getLong("gameId");
			lLoader.prepGameLoader();
			lLoader.forceLoad();
	    } else if (loaderId == LOAD_COURSE_CURSOR_LOADER) {
			if (DEBUG) Log.d(TAG, "Course Cursor Loader - Game: " + 
					String.valueOf(args.getLong("gameId")));

			lLoader = new LoaderAsync(getActivity());
			lLoader.gameId = args.getLong("gameId");
			lLoader.prepCourseLoader();
			lLoader.forceLoad();
	    } else if (loaderId == CHECK_PLAYERDB_BEFORE_ADD_CURSOR_LOADER) {
	    	if (DEBUG) Log.d(TAG, "Player Check Cursor Loader");
	    	
			lLoader = new LoaderAsync(getActivity());
			lLoader.gameId = args.getLong("gameId");
	    	// A contact lookup id takes precedence: the check is by alt id and source. Otherwise
	    	// it is by the typed name.
	    	if (args.getString("altId") != null) {
	    		lLoader.prepCheckPlayerDBBeforeAdd(args.getString("altId"), args.getInt("sourceId"));
	    	} else {
	    		lLoader.prepCheckPlayerDBBeforeAdd(args.getString("playerName"));
	    	}
			lLoader.forceLoad();
	    } else if (loaderId == CONTACTS_FILTER_CURSOR_LOADER) {
	    	if (DEBUG) Log.d(TAG, "Contacts Filter Cursor Loader");
	    	
	    	Uri baseUri;
	        CharSequence constraint;
	        // args is null for the initial initLoader call and for a null constraint, and then all
	        // contacts are listed.
	        if (args != null) {
	        	constraint = args.getCharSequence("constraint");
	        	if (DEBUG) Log.i(TAG, "Constraint: " + constraint.toString());
	            baseUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
	                    Uri.encode(constraint.toString()));
	        } else {
	        	if (DEBUG) Log.i(TAG, "No Constraint");
	            baseUri = Contacts.CONTENT_URI;
	        }
	    	    	
	        // Could additionally filter what is returned: specific projection, selection criteria, and sort order
	        String[] projection	= null; //null = returns all columns
	        String selection	= null;
	        String[] selectionArgs = null;
	        String sortOrder	= null;
	    			
			cLoader = new CursorLoader(getActivity(), baseUri,
					projection, selection, selectionArgs, sortOrder);
	    }
		
		if (cLoader != null) {
			return cLoader;
		} else if (lLoader != null) {
			return lLoader;
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (DEBUG) Log.i(TAG, "Loader Callback: load finished");
		
		// Query results are available here; but we're not done yet:
		// Keep this method's responsibility in mind: data is available
		// for further handling; not handling.
		
		// Don't forget that there will be multiple CursorLoaders
		// See which one invoked this method:
		int loaderId = loader.getId();
		if (DEBUG) Log.i(TAG, "ID of returned loader: " + String.valueOf(loaderId));
		
		// Loader ids not listed here are ignored.
		if (loaderId == LOAD_GAME_CURSOR_LOADER) {
			gameLoaded(data);
		} else if (loaderId == LOAD_COURSE_CURSOR_LOADER) {
			courseLoaded(data);
		} else if (loaderId == CHECK_PLAYERDB_BEFORE_ADD_CURSOR_LOADER) {
			playerDBCheckedBeforeAdd(data);
		} else if (loaderId == CONTACTS_FILTER_CURSOR_LOADER) {
			if (DEBUG) Log.d(TAG, "Contacts Cursor Loader");
			
			// Update the Contacts Cursor Adapter here
			adapter.swapCursor(data);
			
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// If the loader contains data that needs to be part of
		// the UI, it should be removed here.
		
		if (DEBUG) Log.i(TAG, "Loader Callback: resetting");

		// For the contacts check-- drop the cursor from the adapter
		adapter.swapCursor(null);
	}
	
	public void displayGame() {
    	openGame();
    }
	
    protected void openGame() {
        // Load the game data
    	loadGameData();
    	
        // Load the course data
    	loadCourseData();

        // --------
        // Prepare the contacts integration
        // --------
        
        // Note: The field isn't populated until the CursorLoader, mentioned below and above in onCreateLoader
        // is initialized and has its callback executed.
        final AutoCompleteTextView field = (AutoCompleteTextView) getView().findViewById(R.id.newPlayer_edit);
        // The adapter starts with no cursor; onLoadFinished supplies one for the filter loader.
        adapter = new AdapterContacts(getActivity(), null, 0);
        
        // Restarts the contacts filter loader for the typed constraint
        // and returns a cursor over all contacts
        adapter.setFilterQueryProvider(new FilterQueryProvider(){
            public Cursor runQuery(CharSequence constraint) {

                if(constraint != null){
                    Bundle args = new Bundle();
                    args.putCharSequence("constraint", constraint);
            		
                    // restartLoader() is called to re-initialize the
            		// system's running Loader. This clears any remaining
            		// runnables and replaces the old callback with the new
            		// one (which provides an updated Cursor).
                    getLoaderManager().restartLoader(CONTACTS_FILTER_CURSOR_LOADER, args, FragmentGame.this);
                } else {
                    getLoaderManager().restartLoader(CONTACTS_FILTER_CURSOR_LOADER, null, FragmentGame.this);
                }
                
                return getActivity().getContentResolver().query(
                        Contacts.CONTENT_URI,
                        null,
                        null,
                        null, 
                        null
                        );
            	
            }
        });
        
        // Set the CursorAdapter for this TextView instance
        field.setAdapter(adapter);
        
        // Define an OnItemClickListener for the dropdown items that hold the
        // search results
        field.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                
            	// Save the contact lookup id of the selected item into the field
            	String idString				= (String) view.getTag();
        		if (DEBUG) Log.i(TAG, "This is the ID: " + idString);
                field.setTag(R.id.contact_lookup_id, idString);
            }
        });

        
        // Initialize the contacts loader
        // Note: the adapter is not initialized fully until this point
        if (DEBUG) LoaderManager.enableDebugLogging(true);
        getLoaderManager().initLoader(CONTACTS_FILTER_CURSOR_LOADER, null, this);

        // --------
        // END contacts integration
        // --------
        
        // Initialize the field used to enter new player names so typing enter
        // automatically adds the player
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	    		// The user pressed enter-- add the user name
	    		// unless the field is empty
	    		if (actionId == EditorInfo.IME_ACTION_DONE) {
		    		Button button = (Button) getView().findViewById(R.id.addPlayer_button);
		    		button.performClick();
		    	}
	    		return false;
	    	}
    	});
        
    }
    
    protected void loadGameData() {
    	
        Bundle args = new Bundle();
        args.putLong("gameId", game.id);

        // restartLoader is used instead of initLoader so that reopening the game always reloads
        // fresh data rather than reusing an old result.
        getLoaderManager().restartLoader(LOAD_GAME_CURSOR_LOADER, args, this);
        
    }
    
    protected void loadCourseData() {
    	
        Bundle args = new Bundle();
        args.putLong("gameId", game.id);

        getLoaderManager().restartLoader(LOAD_COURSE_CURSOR_LOADER, args, this);
        
    }
    
    @SuppressWarnings("unused")
	protected void gameLoaded(Cursor data) {
    	
    	printColumns(data);
    	
    	// If the cursor contains game meta data
    	int dateColumn = data.getColumnIndex("game_date");
    	// Game metadata is read only when the cursor has a game_date column, from its first row.
    	if (dateColumn > -1) {
    		data.moveToFirst();
            if (DEBUG) Log.i(TAG, "Game (stored): " + String.valueOf(game.id));
            game.courseId	= data.getLong(data.getColumnIndex("course_id"));
            game.gameTypeId	= data.getLong(data.getColumnIndex("gametype_id"));
            game.datetime	= data.getString(dateColumn);
            game.name		= data.getString(data.getColumnIndex("game_name"));
            int doneInt		= data.getInt(data.getColumnIndex("game_done"));
            // Only the exact value 1 counts as done.
            game.done		= (doneInt == 1);
    	}
    	
    	int altIdColumn = data.getColumnIndex("alt_id");
    	// Player rows are read, and the game marked as loaded, only when the cursor has an alt_id
    	// column. Without it proceed is never reached from here.
    	if (altIdColumn > -1) {
            if (DEBUG) Log.i(TAG, "Number of players: " + String.valueOf(data.getCount()));

    		data.moveToFirst();
    		
    		// Grab columns
        	int columnPlayerName	= data.getColumnIndex("player_name");
        	int columnAltId			= data.getColumnIndex("alt_id");
        	int columnPlayerIdDB	= data.getColumnIndex("player_id");
        	int columnHoleId		= data.getColumnIndex("hole_id");
        	int columnScore			= data.getColumnIndex("score_value");
        	// Players are keyed by player_id narrowed to int. The same cast is used everywhere
        	// this map is read.
        	Map<Integer, PlayerObject> players	= new HashMap<Integer, PlayerObject>();
        	
        	// For rows in the cursor (these are game players)
        	while(data.isAfterLast() == false){
        		
        		long playerIdDB = data.getLong(columnPlayerIdDB);
        		
        		// Check if the player has already been added to the list
        		PlayerObject player = players.get((int)playerIdDB);
        		
        		// Player not in the list yet
        		if (player == null) {
        			// Make an instance of the player profile                    		
                	player					= new PlayerObject();
                	player._id				= playerIdDB;
	                player.name				= data.getString(columnPlayerName);
	                player.altId			= data.getString(columnAltId);
        		}
        		
        		// Add the player objects so they can be added into the view
        		if (DEBUG) Log.i(TAG, "Player: " + String.valueOf(playerIdDB));
        		if (DEBUG) Log.i(TAG, "Name: " + data.getString(columnPlayerName));
        		if (DEBUG) Log.i(TAG, "Hole: " + data.getString(columnHoleId));
        		if (DEBUG) Log.i(TAG, "Score: " + data.getString(columnScore));
        		
        		// Add this score to the players object for all players
        		// to be added. Check for an existing score prior to adding it.
        		long holeId = data.getLong(columnHoleId);
        		String playerScore = player.scores.get((int)holeId);
        		
        		// Add the shot, if there's no existing score
        		if (playerScore == null || playerScore.isEmpty()) {
        			if (DEBUG) Log.i(TAG, "Adding score to player object: " + data.getString(columnScore));
        			player.scores.put((int)holeId, data.getString(columnScore));
        		}
        		
        		// Update player objects
                players.put((int)playerIdDB, player);
        		
        		data.moveToNext();
        	}
        	// Add the players to the game object
        	game.players = players;
        	
        	if (DEBUG) Log.i(TAG, "Number of players: " + String.valueOf(game.players.size()));
        	
	    	// Establish that the game loader has finished
	    	gameLoaded = true;
            
	    	// Attempt to add the course and players to the view
	    	proceed();
	    	
    	}
    	
    	
    }
    
	@SuppressWarnings("unused")
	protected void courseLoaded(Cursor data) {
		
		printColumns(data);
		
    	if (DEBUG) Log.i(TAG, "Hole ID set to: " + String.valueOf(holeId));
    	
    	// If there are returned hole columns, then add the holes to the game
    	int nameColumn = data.getColumnIndex("hole_name");
    	// Holes are added only when the cursor has a hole_name column, keyed by hId narrowed to
    	// int. Entries already in game.holes are kept or overwritten by id.
    	if (nameColumn > -1) {
    		
    		// Move to the first record
    		data.moveToFirst();
    		
        	// For rows in the cursor (these are course holes)
        	while(data.isAfterLast() == false){

        		// Make an instance of the hole
        		HoleObject hole = new HoleObject();
        		hole._id		= data.getLong(data.getColumnIndex("hId"));
        		hole.name		= data.getString(data.getColumnIndex("hole_name"));
        		hole.order		= data.getInt(data.getColumnIndex("hole_order"));

        		// Add the hole objects
                game.holes.put((int)hole._id, hole);
                data.moveToNext();
        	}
        	
            // The hole spinner is only formed in single pane portrait mode
            if (!HomeActivity.twoPane && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            	setupSpinner(data);
            	
            }
    	
            // Establish the course has been loaded
            courseLoaded = true;
            
        	// Add the course and player names to the view 
            // (if the game object is loaded)
        	proceed();
        	
    	}
			
	}
	
	protected void setupSpinner(Cursor data) {
		
    	// Move to the first item
    	data.moveToFirst();
    	// Until the user picks a hole, the first hole row is the selected one.
    	holeId 		= data.getLong(data.getColumnIndex("hId"));
    	if (DEBUG) Log.i(TAG, "Hole ID set to: " + String.valueOf(holeId));
    	
    	// Create an adapter using the hole names
        String[] fromColumns = new String[] {"hole_name"};
        int[] toViews = new int[] {android.R.id.text1};
         
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, 
                data,                 
                fromColumns,
                toViews,
                0);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Register the view of the spinner with the id in XML, into Java
    	Spinner holeSpinner = (Spinner) getView().findViewById(R.id.game_hole);
    	holeSpinner.setAdapter(adapter);

    	// Set the listener for changes in the spinner
    	holeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				if (DEBUG) Log.i(TAG, "(New hole selected) Position: " + String.valueOf(position) + " ID: " + String.valueOf(id));
				// id is the adapter's row id, which is the cursor's _id column.
				holeId = id;
				
				if (DEBUG) Log.i(TAG, "Hole ID changed to: " + String.valueOf(holeId));
				
				// Just selected a hole, so update the score view
				if (game.players.size() > 0) {
					updateScoreView();	
				}
			
			}

			// Nothing selected
			public void onNothingSelected(AdapterView<?> parent) {

			}
        	
        });
    	
	}
	
	protected void updateScoreView() {
		
		// For changing the hole, we probably need to change a few things based on the layout used:
		// portrait mode with a hole spinner uses all players
		// other modes only use one player
		
		// Grab the table that has the rows containing players. This table is stored inside the viewgroup
		ViewGroup playerRows = (ViewGroup) getView().findViewById(R.id.playerRows);
		int playerRowCount = playerRows.getChildCount();
		if (DEBUG) Log.i(TAG, "Player rows: " + String.valueOf(playerRowCount));
		
		
    	for (int r = 0; r < playerRowCount; r++) {
			ViewGroup playerRow = (ViewGroup) playerRows.getChildAt(r);

	        TextView player = (TextView) playerRow.getChildAt(0);
	    	// Every row must carry a Long player_id tag. addPlayerToView sets it only for a
	    	// nonzero playerId, and unboxing a missing tag throws.
	    	long playerId = (Long) player.getTag(R.id.player_id);

	    	EditText field = (EditText) playerRow.findViewById(R.id.playerScore_edit);
	        // HANDLE HOLE CHANGE 
	    	if (field != null) {
		        PlayerObject selected = game.players.get((int) playerId);
		        if (selected != null) {
			        if (DEBUG) Log.i(TAG, "Testing Player Name: " + selected.name);
			        if (DEBUG) Log.i(TAG, "Testing Hole ID: " + String.valueOf(holeId));
			        String score = selected.scores.get((int) holeId);
			        if (DEBUG) Log.i(TAG, "Testing Score: " + String.valueOf(score));
			        // A hole without a score shows an empty field.
			        if (score == null) {
			            score = "";
			        }
			        field.setText(score);
		        }
	    	}
    	}
		

		
	}
	
	/**
	 * Both gameLoaded and courseLoaded call this, and rows are only added once both flags are set.
	 * Whichever loader finishes second adds the players, so their order does not matter.
	 */
	protected void proceed() {
		
		// Check that both the game and the course are loaded
		if (gameLoaded && courseLoaded) {
	        
	        // Update the view with the players loaded via cursor if possible
	        addPlayersToView();
	        
		}
		
	}
	
	// Adds the player objects to the view table
	protected void addPlayersToView() {
		
		// Grab the map
		Map<Integer, PlayerObject> players = game.players;
		
		// Cycle through the player ids
		for (Map.Entry<Integer, PlayerObject> p : players.entrySet()) {

			// Add this player to the view
			PlayerObject temp = p.getValue();
			if (DEBUG) Log.i(TAG, "Checking score: " + temp.scores.get(1));
	        addPlayerToView(	temp.name,
	        					temp._id,
	        					temp.altId,
	        					temp.scores);
	        
	        // Add the player totals to the view
	        updateTotal(temp._id);
		}
		
		
	
	}
	
	// Adds a single player row to the layout
	public void addPlayerToView(String playerName, long playerId, String altId, Map<Integer, String> scores) {
		
        // A null name adds no row.
        if (playerName != null) {
        	if (DEBUG) Log.i(TAG, "Adding player to view");
        	
        	LayoutInflater vi 	= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        	// Inflate a new layout for the row
        	ViewGroup row 		= (ViewGroup) vi.inflate(R.layout.game_row, null);

        	// Set the text of the player name
    		TextView player = (TextView) row.findViewById(R.id.playerName);
    		player.setText(playerName);
    		if (playerId != 0) {
    			player.setTag(R.id.player_id, playerId);
    		}
    		if (altId != null) {
    			player.setTag(R.id.contact_lookup_id, altId);
    		}
    		
            // HIDE THE NEW PLAYER ROW
    		int holeOrder = 1;
    		// The entry row is hidden once a player row is added. showPlayerInput makes it visible
    		// again.
    		getView().findViewById(R.id.newPlayerRow).setVisibility(View.INVISIBLE);

            // -------
            // Add the new player row
            // -------
    		int rowChildrenCount = row.getChildCount();
            for (int c = 0; c < rowChildrenCount; c++) {
                
                // Get the children
                View element = row.getChildAt(c);
                
                // Iterate through the EditTexts-- create TextWatchers
                if (element instanceof EditText) {
                	
                    // Get the text box
                    final EditText field = (EditText) element;
					
					// Set the value from the scores Array
                    long holeIdTemp = game.getHoleByOrder(holeOrder)._id;
                	if (DEBUG) Log.i(TAG, "Temp Hole ID: " + String.valueOf(holeIdTemp));
                    // A hole id of 0 or less falls back to the hole selected in the spinner.
                    if (holeIdTemp <= 0) {
                        holeIdTemp = holeId;
                    	if (DEBUG) Log.i(TAG, "Updated temp Hole ID: " + String.valueOf(holeIdTemp));
                    }
                    // This final copy is what the TextWatcher captures. It shadows the field of
                    // the same name, which is why the portrait branch reads
                    // FragmentGame.this.holeId.
                    final long holeId = holeIdTemp;
                	if (DEBUG) Log.i(TAG, "Final Hole ID: " + String.valueOf(holeId));

                    // Set the score value for this field
                    String value = "";
                    if (scores != null) {
                        String valueTemp = scores.get((int) holeId);
                        if (valueTemp != null) {
                            value = valueTemp;
                        }
                    }
                	if (DEBUG) Log.i(TAG, "The score being set: " + value);
					// The text is set before the TextWatcher is attached, so filling in a stored
					// score here does not save it straight back to the database.
					field.setText(value);
                    
                    
                    // Configure the TextWatcher for this field so it can be updated
                    field.addTextChangedListener(new TextWatcher() {
    
						// Set empty methods so that the editor does not require all abstract methods
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
                        
                        public void afterTextChanged(Editable s) {
                        	
                            // In single pane portrait mode the hole comes from the spinner,
                        	// otherwise from the hole this field belongs to
                        	long holeIdLocal;
                            // With the spinner one score field is reused for every hole, so the hole
                            // comes from the spinner's current selection. Otherwise each field
                            // keeps the hole it was built for.
                            if (!HomeActivity.twoPane && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            	holeIdLocal = FragmentGame.this.holeId;
                            } else {
                            	holeIdLocal = holeId;
                            }
                            
                            // Scores for a hole id of 0 or less are only logged, never saved.
                            if (holeIdLocal > 0) {
                                
                                // Set the score
                                String score = "";
                                // An empty field is saved as an empty score.
                                if (s.length() > 0) {
                                    score = s.toString();
                                }

                                PlayerObject p = game.players.get((int) playerId);

                                // If this effects an actual change in the score, then save the score to the local store
                                if (p != null && !score.equals(p.scores.get((int) holeIdLocal))) {
                                    if (DEBUG) Log.i(TAG, "Now I want to save the new score: " + score + " for player " + String.valueOf(playerId) + " on hole " + String.valueOf(holeIdLocal));
                                    saveScore(score, playerId, holeIdLocal);
                                }  
                            } else {
                            	if (DEBUG) Log.i(TAG, "Could not save the score changes because of invalid hole ID: " + String.valueOf(holeIdLocal));
                            }
                        }
                	});
	                
	                // Increment the hole order
	                holeOrder++;
                }
            }       
            
            // -------
            // END Add the new player row
            // -------

    		// The following adds the row into the playerRows table
            ViewGroup playerRows = (ViewGroup) getView().findViewById(R.id.playerRows);
    		// The new row is added at the end, after the rows already present.
    		playerRows.addView(row, playerRows.getChildCount()); 
    		
        }
	}
	
	// Updates a single player's total layout
	protected void updateTotal(long playerId) {
		
		// Get the updated player
		PlayerObject player = game.players.get((int)playerId);
		if (player == null) {
        	if (DEBUG) Log.d(TAG, "Player object could not be found when trying to update total");
		} else {
		    
			// Grab the table that has the rows containing players. This table is stored inside the viewgroup
			ViewGroup playerRows = (ViewGroup) getView().findViewById(R.id.playerRows);
			int playerRowCount = playerRows.getChildCount();
			if (DEBUG) Log.i(TAG, "Player rows: " + String.valueOf(playerRowCount));
			
	    	for (int r = 0; r < playerRowCount; r++) {
				ViewGroup playerRow = (ViewGroup) playerRows.getChildAt(r);

		        TextView playerTemp = (TextView) playerRow.getChildAt(0);
		        long playerIdTemp = (Long) playerTemp.getTag(R.id.player_id);
		        
		        // Match this index ID with the update playerId
		        // Update the total for this player
		        if (playerIdTemp == playerId) {	

			    	TextView field = (TextView) playerRow.findViewById(R.id.playerTotal);
					field.setText(player.getTotal());
		        	
		        }
	    	}
		}
		

        	
	}
	
	// Shows the text edit box to enter a new player
	protected void showPlayerInput() {
        getView().findViewById(R.id.newPlayerRow).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.newPlayer_edit).requestFocus();
	}
	
	// ACTION LISTENERS
	
    public void addButtonClicked(View view) {
        addPlayer(view);
    }
	
    // Invoke a loader looking for name or looking to add name
    public void addPlayer(View view) {
    	if (DEBUG) Log.i(TAG, "Adding a player");
    	
        // Get the player entry box
        EditText field = (EditText) getView().findViewById(R.id.newPlayer_edit);
        // Get the data from the player entry box
        Editable name = field.getText();

        // Determine if there is a player to add
        if (name.length() > 0) {
        	
        	// Add this player to the database using the loader
        	if (DEBUG) Log.i(TAG, "Adding this name: " + name);
        	addPlayerToDatabase(field);
        	
        } else {
        
	    	if (DEBUG) Log.i(TAG, "No name to add");

	    	// Hide the keyboard
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
        
    }
    
    // Adds player to database if necessary
    // This calls another loader
    protected void addPlayerToDatabase(EditText field) {
    	
    	if (field != null) {
    		
    		// Check if this player has a contact ID provided
            Bundle bundle = new Bundle();
            bundle.putLong("gameId", game.id);
            
    		String tagId = (String) field.getTag(R.id.contact_lookup_id);
    		// With a contact picked from the dropdown, the player is matched by the contact id
    		// rather than by the typed name.
    		if (tagId != null) {

    			if (DEBUG) Log.i(TAG, "Contact ID: " + tagId);
                
                bundle.putInt("sourceId", HomeActivity.PLAYER_SOURCE_CONTACTS_ID);
                bundle.putString("altId", tagId);

    		} else {
                bundle.putString("playerName", field.getText().toString());
    		}

            // The result comes back through onLoadFinished to playerDBCheckedBeforeAdd.
            getLoaderManager().restartLoader(CHECK_PLAYERDB_BEFORE_ADD_CURSOR_LOADER, bundle, this);
    	} else {
    		if (DEBUG) Log.i(TAG, "The contact ID was not long enough to warrant adding");
    	}
    	
    }
    
    // Performs the necessary task of adding a player to the game
    // This must happen if the player is not available in the db
    protected void playerDBCheckedBeforeAdd(Cursor data) {
    	
    	EditText field = (EditText) getView().findViewById(R.id.newPlayer_edit);
    	
    	long playerId;
    	
    	// Create the player if there wasn't one
    	if (data.getCount() < 1) {
    		if (DEBUG) Log.i(TAG, "Player must be added to database");
    		
    		String tagId = (String) field.getTag(R.id.contact_lookup_id);
    		
        	// Add the user
        	Uri uri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.PLAYER_PATH);
            ContentValues values = new ContentValues();
            values.put("player_name", field.getText().toString());

            // Put the contacts ID if available
            if (tagId != null) {
            	values.put("alt_id", tagId);
            	values.put("alt_id_source", HomeActivity.PLAYER_SOURCE_CONTACTS_ID);
            }

            Uri newPlayerUri = getActivity().getContentResolver().insert(uri, values);
            playerId = Long.valueOf(newPlayerUri.getLastPathSegment());

    	} else {
    		if (DEBUG) Log.i(TAG, "Player already exists in the database"); 
    		// With a match, the first matching row's _id is used.
    		data.moveToFirst();
    		
    		playerId = data.getLong(data.getColumnIndex("_id"));
    	}
    	
    	addDBPlayerToGame(playerId);
    	
    }
    
    // This assumes the player exists in the database
    // And that he was just added if necessary
    protected void addDBPlayerToGame(long playerId) {
    	
        // Add a score for this player
        Uri uri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.SCORE_PATH);
        ContentValues values = new ContentValues();
        values.put("player_id", playerId);
        // This score row, with hole_id 1 and no score_value, records the player as part of this
        // game.
        values.put("hole_id", 1);
        values.put("game_id", game.id);

        getActivity().getContentResolver().insert(uri, values);
    	
        EditText field = (EditText) getView().findViewById(R.id.newPlayer_edit);
    	String playerName = field.getText().toString();
        
        // Add the new player ID to an array
        PlayerObject player	= new PlayerObject();
        player._id			= playerId;
        player.name			= playerName;
        // The player goes into game.players before its row is built, because the row's TextWatcher
        // finds the player through this map and skips saving when it is missing.
        game.players.put((int)playerId, player);

        // Update the player display (add the player to the view)
        // Add a row for this player passing in the player ID
        addPlayerToView(playerName, playerId, null, null);
        
        
        // Clear the text box
        field.setText("");
        // The tags are reset so the next player typed is not linked to this contact.
        field.setTag(R.id.contact_lookup_id, null);
        field.setTag(R.id.player_id, "");
    	
    }
    
    // Handles the saving of score information
    // Score is saved to the local DB
    protected void saveScore(String score, long playerId, long holeId) {

    	// Save the score
        Uri uri = Uri.parse(ProviderGames.BASE_URI + "/" + ProviderGames.SCORE_PATH);
        ContentValues values = new ContentValues();
        values.put("player_id", playerId);
        values.put("hole_id", holeId);
        values.put("game_id", game.id);
        values.put("score_value", score);

        // This quickly ensures two records never enter that show
        // the same score for the same player on the same hole
        String selection		= "game_id=? AND hole_id=? AND player_id=?";
        String[] selectionArgs	= new String[] {
        		String.valueOf(game.id),
        		String.valueOf(holeId),
        		String.valueOf(playerId)};
        int numOfRows = getActivity().getContentResolver().update(uri, values, selection, selectionArgs);

        if (numOfRows < 1) {
        	getActivity().getContentResolver().insert(uri, values);
        }
        if (DEBUG) Log.i(TAG, "Player " + String.valueOf(playerId) + " got a " + score + " on Hole " + String.valueOf(holeId));
        
        // Get the player object
        PlayerObject player = game.players.get((int)playerId);

        if (player.name == null) {
        	player = new PlayerObject();
        }

        // Set the new score
        player.scores.put((int) holeId, score);
        
        // Re add the player to the players array
        game.players.put((int)playerId, player);
        
        // The total shown is recalculated after every save.
        updateTotal(playerId);
    }

    
    protected void scoreUpdated(Cursor data) {

    	// Only the first row of the cursor is used.
    	if (data.getCount() > 0) {
	        data.moveToFirst();
	
	        int playerId 	= data.getInt(data.getColumnIndex("player_id"));
	        int holeId 		= data.getInt(data.getColumnIndex("hole_id"));
	        String score 	= data.getString(data.getColumnIndex("score_value"));
	        
	        if (DEBUG) Log.i(TAG, "Player " + String.valueOf(playerId) + " got a " + score + " on Hole " + String.valueOf(holeId));
	        
	        // Get the player
	        PlayerObject player = game.players.get(playerId);
	        
	        if (player.name == null) {
	        	player = new PlayerObject();
	        }
	        
	        // Set the score
	        player.scores.put(holeId, score);
	        
	        // Re add the player to the array
	        game.players.put(playerId, player);
	        
	        // Update the view
	        updateTotal(playerId);
    	} else {
    		if (DEBUG) Log.d(TAG, "Empty cursor");
    	}
    	
    }
    
    protected void tryToDelete() {
      	// Deleting is left to the host activity.
      	mCallback.onDeleteGameRequest(game.id);
    }
    
    public void printColumns(Cursor data) {
    	String[] columns = data.getColumnNames();
    	String stringList = Arrays.toString(columns);
    	if (DEBUG) Log.i(TAG, "Cursor columns: " + stringList);
    }

}
