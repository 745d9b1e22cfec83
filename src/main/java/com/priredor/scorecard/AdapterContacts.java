package com.priredor.scorecard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Suggests contacts for the new player field: each row shows the contact's name and carries its
 * lookup key as a String tag.
 */
public class AdapterContacts extends CursorAdapter {

	public AdapterContacts(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(convertToString(cursor));
		view.setTag(cursor.getString(cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY)));
	}

	// The picked contact's name is what fills the field
	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
	}
}
