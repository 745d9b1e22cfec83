package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/*
 * STAND-IN for Android's Contacts provider, which Robolectric lacks. The tests register it under
 * ContactsContract.AUTHORITY; on a phone the real provider answers. It keeps the contacts inserted
 * into it (display_name and lookup) and answers Contacts.CONTENT_URI with all of them and
 * Contacts.CONTENT_FILTER_URI/<text> with those whose name contains the text.
 */
public class ContactsProvider extends ContentProvider {
	private final List<ContentValues> mContacts = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String filter = path.size() == 3 && path.get(1).equals("filter") ? path.get(2).toLowerCase() : "";
		MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY});
		for (int i = 0; i < mContacts.size(); i++) {
			String name = mContacts.get(i).getAsString(Contacts.DISPLAY_NAME);
			if (name.toLowerCase().contains(filter)) {
				cursor.addRow(new Object[]{i + 1, name, mContacts.get(i).getAsString(Contacts.LOOKUP_KEY)});
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		mContacts.add(new ContentValues(values));
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, mContacts.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
