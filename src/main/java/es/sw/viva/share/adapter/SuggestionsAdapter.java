/*
 * Same binding as SearchAdapter, but rows come from the app's list_item layout, whose root must be
 * a TextView for the cast in bindView to hold.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.sw.viva.share.R;

/**
 * Search suggestions: one row per artist name of a DBAdapter.findPeopleNamesCursor cursor
 * (_id, suggest_text_1, suggest_intent_data).
 */
public class SuggestionsAdapter extends CursorAdapter {

	public SuggestionsAdapter(Context context, Cursor c) {
		// Flags 0 register no content observer, so the rows change only when a new cursor is
		// swapped in.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
	}

	/**
	 * Only the name column is read; _id becomes the row id through CursorAdapter, and
	 * suggest_intent_data is not used here.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
	}
}
