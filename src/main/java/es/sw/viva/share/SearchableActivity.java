/*
 * Lists artists whose names match a search query and opens the artist screen for a chosen result.
 * onCreate branches on the intent action: ACTION_SEARCH runs a LIKE query and binds the cursor to
 * SearchAdapter, while ACTION_VIEW treats the intent data as an artist ID and goes straight to
 * MainArtistPublicacionActivity. That branch and onListItemClick pass the same extras: the People
 * parcel plus its name and both bandcamp ids as strings.
 */
package es.sw.viva.share;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import es.sw.viva.share.adapter.SearchAdapter;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;

import java.util.List;

public class SearchableActivity extends BaseListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
	    // Get the intent, verify the action and get the query
	    Intent intent = getIntent();
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);

	        Cursor c = doMySearch(query);
	        CursorAdapter adapter = new SearchAdapter(this, c);
	        setListAdapter(adapter);
	        
	    }else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
	    		Uri data = intent.getData();
				Intent i = new Intent(SearchableActivity.this, MainArtistPublicacionActivity.class);
				Bundle bundle = new Bundle();
				// The data string is used as the ID, and at least one row must match, since get(0)
				// on an empty list throws.
				People p = findPeopleByParam(new DBAdapter(this), data.toString()).get(0);
				bundle.putString("es.sw.viva.share.people.name", p.getName());
				bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
				bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
				i.putExtra("es.sw.viva.share.people", p);
				i.putExtras(bundle);
				startActivity(i);
	    }
	}

	private Cursor doMySearch(String query) {
		return getPeopleNames(query);
	}

	private Cursor getPeopleNames(String query) {
		DBAdapter db = new DBAdapter(this);
		// Upper-casing both sides makes the match case-insensitive, and wrapping the query in %
		// matches it anywhere in the name; e.g. "ros" matches "Barros"; a % or _ in the query also
		// acts as a wildcard.
		String selection = "upper(name) like upper(?)";
		String[] selectionArgs = new String[] {"%"+query+"%"};
		return db.findPeopleNamesCursor(selection, selectionArgs);
	}
	
	private List<People> findPeopleByParam(DBAdapter db, String id){
		return db.findPeopleBySelection("ID=?", new String[] { id }, null,null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		NavUtils.getParentActivityIntent(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(SearchableActivity.this, MainArtistPublicacionActivity.class);
		Bundle bundle = new Bundle();
		// id is the row id the cursor adapter gives for the tapped row, looked up here as a People
		// ID.
		People p = new DBAdapter(this).findPeopleBySelection("ID=?", new String[] { String.valueOf(id) }, null,null).get(0);
		bundle.putString("es.sw.viva.share.people.name", p.getName());
		bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
		bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
		i.putExtra("es.sw.viva.share.people", p);
		i.putExtras(bundle);
		startActivity(i);
	}
	

}
