/*
 * Tests picking a player from the contacts suggested while typing, with ContactsProvider
 * registered under the contacts authority and filled with two contacts. pickAndAdd types part of a
 * name and waits until the field's AdapterContacts lists the wanted contact. It then clicks that
 * row in the drop-down and presses Add. The test checks that the stored player carries the
 * contact's lookup key with alt_id_source 2, and that picking the same contact in a second game
 * adds no new players row.
 */
package com.priredor.scorecard;

import static com.priredor.scorecard.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import stubs.contacts.ContactsProvider;

/** A player picked from the contacts suggested while typing. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void addContacts() {
		// The provider must be registered before the inserts below, or the resolver has nothing to
		// answer under ContactsContract.AUTHORITY.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		for (String[] contact : new String[][]{{"Ann Lee", "ann-key"}, {"Bob Ray", "bob-key"}}) {
			ContentValues values = new ContentValues();
			values.put(Contacts.DISPLAY_NAME, contact[0]);
			values.put(Contacts.LOOKUP_KEY, contact[1]);
			resolver().insert(Contacts.CONTENT_URI, values);
		}
	}

	/**
	 * Scans the adapter's current rows by display name and returns -1 while the filtered rows
	 * don't hold the name yet, which waitFor keeps retrying on.
	 */
	private static int position(AdapterContacts suggestions, String name) {
		for (int i = 0; i < suggestions.getCount(); i++) {
			if (name.equals(suggestions.convertToString((Cursor) suggestions.getItem(i)))) return i;
		}
		return -1;
	}

	/** Types part of a name, picks the suggested contact with that name and presses Add. */
	private static void pickAndAdd(final FragmentGame fragment, String typed, final String name) throws Exception {
		final AutoCompleteTextView field = (AutoCompleteTextView) fragment.getView().findViewById(R.id.newPlayer_edit);
		field.setText(typed);
		final AdapterContacts suggestions = (AdapterContacts) field.getAdapter();
		// The adapter's rows can lag behind the typed text, so the test waits until the wanted
		// name is listed.
		waitFor(() -> position(suggestions, name) >= 0);
		// Robolectric's window is not visible, so the drop-down is shown by hand
		field.showDropDown();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		int position = position(suggestions, name);
		// The position is looked up again after the drop-down opens, and the click passes that
		// row's view and id so the field is filled with the name that convertToString gives.
		list.performItemClick(suggestions.getView(position, null, list), position, suggestions.getItemId(position));
		assertEquals(name, field.getText().toString());
		addPlayer(fragment, null);
	}

	@Test
	public void pickedContactIsLinkedByItsLookupKeyAndReused() throws Exception {
		long id = insertGame("2012-06-01 18:30:00", "UTC");
		FragmentGame fragment = game(openGame(id).get());
		// "An" starts the name. The second pick below types "nn", which only appears inside the
		// name and still matches under ContactsProvider's contains filter.
		pickAndAdd(fragment, "An", "Ann Lee");

		assertEquals("Ann Lee", text(rows(fragment).getChildAt(0), R.id.playerName));
		assertEquals(1, count("players", "player_name=? AND alt_id=? AND alt_id_source=2", "Ann Lee", "ann-key"));

		pickAndAdd(game(openGame(insertGame("2012-06-02 18:30:00", "UTC")).get()), "nn", "Ann Lee");
		// One players row in all, so the second pick reused the existing player instead of
		// inserting another.
		assertEquals(1, count("players", null));
	}
}
