/*
 * Shows each cursor row as one line of text from its suggest_text_1 column, in the platform's
 * one-line list item.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Search results: one row per artist name of a DBAdapter.findPeopleNamesCursor cursor. The row id
 * is the _id column, the artist's ID.
 */
public class SearchAdapter extends CursorAdapter {

	public SearchAdapter(Context context, Cursor c) {
		// Flags 0 register no content observer, so new results show only when the cursor is
		// swapped.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	/**
	 * The inflated layout's root is a TextView, so it is cast directly; a cursor without a
	 * suggest_text_1 column gives index -1 and getString fails.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
	}
}
