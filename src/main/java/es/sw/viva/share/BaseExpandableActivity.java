/*
 * Base screen for the app's expandable-list activities. It supplies the shared action bar, menu
 * navigation, people-name search with live suggestions, analytics flushing and a pause when the
 * headset is unplugged. The lifecycle methods work in pairs: onResume registers the headset
 * receiver and onPause removes it, onStop sends the events and page views queued in the
 * application object and empties those lists, and onDestroy dispatches and ends the session of the
 * listener made in the last onStop. Search text goes from the SearchView into onQueryTextChange,
 * which swaps in a filtered suggestions adapter, while a submit or a suggestion click starts
 * another activity with the query or the chosen person.
 */
package es.sw.viva.share;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import es.sw.viva.share.adapter.SuggestionsAdapter;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.listener.AnalyticsListener;
import es.sw.viva.share.listener.AnalyticsListenerImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseExpandableActivity extends SherlockExpandableListActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

	protected SearchView searchView;
	/**
	 * Kept across menu rebuilds so onCreateOptionsMenu builds the first adapter only once;
	 * onQueryTextChange replaces it with a filtered one.
	 */
	protected SuggestionsAdapter mSuggestionsAdapter;

	/**
	 * Assigned only in sendStatistics, so it stays null until the activity's first onStop.
	 */
	AnalyticsListener analyticsListener = null;
	protected String trackPageView = null;
	private boolean showHomeUp = true;
	/**
	 * The same instance must be passed to registerReceiver in onResume and unregisterReceiver in
	 * onPause, because Android matches the unregister call by object.
	 */
	private MusicIntentReceiver myReceiver = new MusicIntentReceiver();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setTitle(" "+getResources().getString(R.string.app_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeUp);
		getSupportActionBar().setHomeButtonEnabled(true);


	}

	@Override
	protected void onPause() {
		// Undoes the registration made in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(myReceiver);
		super.onPause();

	}


	@Override
	protected void onStop() {
		sendStatistics();
		super.onStop();
	}
	/**
	 * Forwards every queued event and then every queued page view from the application-wide
	 * analytics store to a new listener. It then swaps each list for an empty one so the next stop
	 * does not send the same items again.
	 */
	private void sendStatistics() {
		 analyticsListener = new AnalyticsListenerImpl(this);
		
		 List<Event> le = ((VivaMusicShareApp)this.getApplicationContext()).getAnalitics().getListaE();
		 
		 for(Event event:le)
		 {
			 analyticsListener.trackEvent(event);
			 
		 }
		 ((VivaMusicShareApp)this.getApplicationContext()).getAnalitics().setListaE( new ArrayList<Event>());
		 
		 List<String> lp = ((VivaMusicShareApp)this.getApplicationContext()).getAnalitics().getListaP();
		 
		 
		 for(String page:lp)
		 {
			 analyticsListener.trackPageView(page);
			 
		 }
		 ((VivaMusicShareApp)this.getApplicationContext()).getAnalitics().setListaP( new ArrayList<String>());
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
		
			
			// Null when the activity is destroyed without ever having been stopped, since no other
			// path creates the listener.
			if( analyticsListener != null)
			{
				analyticsListener.dispatch();
				analyticsListener.stopSession();
			}

		
		
	

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		Log.d(this.getClass().getName(),"### onCreateOptionsMenu");

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);


		// A new SearchView is built each time the menu is created, with this activity as both the
		// text listener and the suggestion listener.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.autocompletar_buscar));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		
		// Only the first menu creation queries the database, with null selection and arguments;
		// later ones reuse the current adapter, including a filtered one left by
		// onQueryTextChange.
		if(mSuggestionsAdapter==null)
		{
			DBAdapter db = new DBAdapter(this);
			Cursor cursor= db.findPeopleNamesCursor(null, null);
			mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(),cursor);
		}

		searchView.setSuggestionsAdapter(mSuggestionsAdapter);


		// Relies on the search entry being the first item in R.menu.menu; it becomes a collapsible
		// action view that holds the search field.
		MenuItem item = menu.getItem(0);

		item.setIcon(android.R.drawable.ic_menu_search);
		item.setActionView(searchView);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return true;
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 

		// True for every id handled in the switch; any other id returns the superclass result
		// instead.
		boolean used = true;

		switch (item.getItemId()) {

		// The home/up button opens MainMenuActivity as a new activity rather than going back.
		case android.R.id.home:
			Intent i = new Intent(this, MainMenuActivity.class);
			startActivity(i);

			break;
		case R.id.menu_lista:

			i = new Intent(this, ListaReproduccionActivity.class);
			startActivity(i);

			break;
		case R.id.menu_tour:

			i = new Intent(this, TourMenuActivity.class);
			startActivity(i);

			break;
		
		case R.id.menu_news:

			i = new Intent(this, NewsMenuActivity.class);
			startActivity(i);

			break;
		case R.id.menu_videos:

			i = new Intent(this, VideoListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("es.sw.viva.video.type", "CLIP");
			i.putExtras(bundle);
			startActivity(i);


			break;
		case R.id.menu_twitter:

			i = new Intent(this, TwitterMenuActivity.class);
			startActivity(i);

			break;
		case R.id.menu_suscripciones:

			i = new Intent(this, SuscripcionesMenuActivity.class);
			startActivity(i);

			break;
		case R.id.menu_configuracion:

			i = new Intent(this, ConfiguracionMenuActivity.class);
			startActivity(i);

			break;

		default:
			used = super.onOptionsItemSelected(item);
			break;
		}

		return used;
	}

	@Override
	public void onBackPressed() {

		Log.d(this.getClass().getName(),"### onBackPressed");
		Log.d(this.getClass().getName(),"### onBackPressed getIntent "+getIntent());
		Log.d(this.getClass().getName(),"### onBackPressed getAction "+getIntent().getAction());


		super.onBackPressed();
		NavUtils.getParentActivityIntent(this);

	}

	/**
	 * Passes the full query to SearchableActivity as a standard ACTION_SEARCH intent with
	 * SearchManager.QUERY; returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		Intent intent = new Intent(this, SearchableActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		startActivity(intent);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// StringUtils.length counts null as 0, so null, empty and one-character text keep the
		// current adapter. From two characters on, e.g. "ab", names are matched without regard to
		// case against "%ab%", that is, anywhere in the name.
		if(StringUtils.length(newText)>1)
		{
		
			DBAdapter db = new DBAdapter(this);
			String selection = "upper(name) like upper(?)";
			String[] selectionArgs= {"%"+newText+"%"};
			Cursor cursor= db.findPeopleNamesCursor(selection, selectionArgs);
			// The replaced adapter's cursor is closed.
			mSuggestionsAdapter.changeCursor(null);
			mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(),cursor);

		}
		// Set again on every change, whether or not the adapter was replaced; returning false
		// leaves the SearchView's default handling in place.
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		
		// The adapter item is its cursor, moved to the clicked row, and the person id is read from
		// its _id column.
		Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);
    	
    
    	String id = c.getString(c.getColumnIndex("_id"));
    	
    	
	    Intent i = new Intent(this, MainArtistPublicacionActivity.class);
    	Bundle bundle = new Bundle();

    	// get(0) requires the ID lookup to return at least one person; the People object is passed
    	// whole and also as separate name and Bandcamp id strings.
    	People p = new DBAdapter(this).findPeopleBySelection("ID=?",new String[]{id},null,null).get(0);
    	
    	bundle.putString("es.sw.viva.share.people.name", p.getName());
    	
		bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
		bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
		i.putExtra("es.sw.viva.share.people",p);
		i.putExtras(bundle);
		startActivity(i);
		
		return true;
	}
	@Override
protected void onResume() {
		
		
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(myReceiver, filter);
	
		super.onResume();
	}
	/**
	 * Shows player_resume_placeholder inside the given LinearLayout, and does nothing when this
	 * activity has no view with that id.
	 */
	protected void mostrarPlayerResume(int layoutID)
	{
		LinearLayout myLayout = (LinearLayout) findViewById(layoutID);
		if(myLayout!=null)
		{
		
			myLayout.findViewById(R.id.player_resume_placeholder).setVisibility(View.VISIBLE);
			
		}
		
		
	}
	
	private class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(
					android.content.Intent.ACTION_HEADSET_PLUG)) {
				// A missing extra gives -1, which matches no case, so only state 0 leads to any
				// action.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				// headset unplugged: pause playback
				case 0:
					// Pauses only while the shared MediaPlayer is playing, handing the selected
					// album and song positions to the player activity held by the application.
					if( ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getMp().isPlaying())
					{
					
						int groupPosition =((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSelectedParent();
						int childPosition = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSelectedChild();
					
						((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity().pause(groupPosition,childPosition,BaseExpandableActivity.this);
						

					}
					break;
				
				}
			}
		}
	}



	


	



}
