/*
 * Base screen for the app's activities. It sets up the action bar, a search box that suggests
 * people names from the local database, and a menu that opens each section. On every stop it sends
 * the analytics events and page views queued on the application object and then empties both
 * queues. A receiver registered between onResume and onPause pauses playback when a headset is
 * unplugged. It also ties the media player shared through the application to a player-resume
 * fragment, which is rebuilt after each song ends. It provides button handlers that open the
 * current artist or toggle play.
 */
package es.sw.viva.share;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import es.sw.viva.share.adapter.SuggestionsAdapter;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.MediaPlayerBean;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.fragment.PlayerResumeFragment;
import es.sw.viva.share.listener.AnalyticsListener;
import es.sw.viva.share.listener.AnalyticsListenerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity extends SherlockFragmentActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener{
	
	/**
	 * Created in onCreateOptionsMenu. onQueryTextChange uses it, so it is null until the menu has
	 * been built.
	 */
	protected SearchView searchView;
	/**
	 * Survives menu rebuilds. It starts with all people names and is replaced by a filtered
	 * adapter once the typed text is longer than one character.
	 */
	protected SuggestionsAdapter mSuggestionsAdapter;
	/**
	 * Created again on every stop by sendStatistics. onDestroy acts on it only if at least one
	 * stop has happened.
	 */
	AnalyticsListener analyticsListener = null;
	protected PlayerResumeFragment playerResumeFragment;
	/**
	 * Page path that a subclass sets, such as "/albumes", and adds to the shared page-view list.
	 */
	protected String trackPageView = null;
	private boolean showHomeUp = true;
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	protected MusicIntentReceiver myReceiver = new MusicIntentReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.icon);
        getSupportActionBar().setTitle(" " + getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeUp);
        getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
	    getSupportMenuInflater().inflate(R.menu.menu, menu);

	    searchView = new SearchView(getSupportActionBar().getThemedContext());
	    searchView.setQueryHint(getResources().getString(R.string.autocompletar_buscar));
	    searchView.setOnQueryTextListener(this);
	    searchView.setOnSuggestionListener(this);
	    // Only the first menu build queries the database. Later rebuilds reuse the adapter, even
	    // one narrowed by an earlier query. A null selection asks for every name.
	    if (mSuggestionsAdapter == null){
		    DBAdapter db = new DBAdapter(this);
		    Cursor cursor = db.findPeopleNamesCursor(null,null);
		    mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(), cursor);
	    }
  	   	searchView.setSuggestionsAdapter(mSuggestionsAdapter);
	   
	    
	    // The search view goes on the menu's first item, so the search entry must stay first in
	    // the inflated menu.
	    MenuItem item = menu.getItem(0);
    	item.setIcon(android.R.drawable.ic_menu_search);
	    item.setActionView(searchView);
	    // The item collapses to an icon and expands into the search field when tapped.
	    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	   
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Any id not listed below falls to the superclass, and its answer is returned.
	    boolean handled = true;
	    switch (item.getItemId()) {
			//NAVEGACION
	    	case android.R.id.home:
	    		// Home always opens the main menu, whatever the current screen is.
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
		        // Tells the video list to show only clips.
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
	            handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	

	@Override
	protected void onPause() {		
		// Must pair with the registration in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(myReceiver);
		super.onPause();		
	}
	
	@Override
	protected void onStop() {		
		// Each stop sends whatever this screen and earlier ones have queued since the last flush.
		sendStatistics();
		super.onStop();
	}
	
	/**
	 * Sends every queued event and page view through a new AnalyticsListenerImpl, then replaces
	 * each list with an empty one so nothing is sent twice. Example: with two events and one page
	 * view queued, there are three tracking calls, then both lists are empty.
	 */
	private void sendStatistics(){
		analyticsListener = new AnalyticsListenerImpl(this);
		
		List<Event> le = ((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaE();	
		Event eventT;
		for (Iterator<Event> iterator = le.iterator(); iterator.hasNext();) {
			eventT = iterator.next();
			analyticsListener.trackEvent(eventT);
		}
		((VivaMusicShareApp)getApplicationContext()).getAnalitics().setListaE(new ArrayList<Event>());	
		
		List<String> lp = ((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP();	
		String pageViewT;
		for (Iterator<String> iterator = lp.iterator(); iterator.hasNext();) {
			pageViewT = iterator.next();
			analyticsListener.trackPageView(pageViewT);
		}
		((VivaMusicShareApp)getApplicationContext()).getAnalitics().setListaP(new ArrayList<String>());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null if the activity is destroyed without ever having stopped. Otherwise it is the
		// listener made by the most recent stop.
		if (analyticsListener != null){
			analyticsListener.dispatch();
			analyticsListener.stopSession();
		}
	}
	
	@Override
	protected void onResume() {
		// Only headset plug broadcasts reach the receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	    registerReceiver(myReceiver, filter);		
		super.onResume();	
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}

	/**
	 * Button handler that opens the page of the artist whose album the shared player has selected.
	 * The page view is queued as "/main - " plus the name, for example "/main - X".
	 */
	public void gotoArtist(View view){
		MediaPlayerBean player = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean();
	    // The band comes from the album at the selected parent position: a Bandcamp id, or the
	    // people id for an album from the bridge. A null band id does nothing.
	    Long idBand = player.getdList().get(player.getSelectedParent()).getBand_id();
	    if (idBand != null){
	    	DBAdapter db = new DBAdapter(this);
	    	// The person is looked up from the album entry itself. The name and both Bandcamp ids
	    	// also go into the bundle, next to the parcelable People.
	    	People p = db.getPeopleByDiscography(player.getdList().get(player.getSelectedParent()));
		    Intent i = new Intent(this, MainArtistPublicacionActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("es.sw.viva.share.people.name",p.getName());
		    bundle.putString("es.sw.viva.share.people.bandcamp.id",p.getBandcampId());
		    bundle.putString("es.sw.viva.share.people.bandcamp.other",p.getBandcampIdOther());
		    i.putExtra("es.sw.viva.share.people",p);
		    i.putExtras(bundle);
		    // A local variable, so the screen's own trackPageView field is left unchanged.
		    String trackPageView = "/main";
		    ((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView + " - " + p.getName());
		    startActivity(i);
	    }	    		
	}
	
	/**
	 * Hands the click to the player activity stored on the application, so one must have been
	 * registered there.
	 */
	public void playPauseSongButton(View view){
			BaseDiscograhyPlayerActivity player = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
			player.playPauseSongButton(view);
	}
	
	

			
	/**
	 * Adds the resume fragment to player_resume_placeholder unless one already exists under its
	 * tag. It also sets the shared MediaPlayer's completion listener, so each finished song is
	 * logged as COMPLETE, playback moves to the next song, and the fragment is rebuilt. Setting
	 * the listener replaces any set by an earlier screen, so the last screen to call this method
	 * owns it.
	 */
	protected void activarPlayerResume() { 
		// do fragment transactions
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
	 	playerResumeFragment = (PlayerResumeFragment) fm.findFragmentByTag("PlayerResumeFragment");

	 	// Reusing the tagged fragment avoids adding a second copy after the activity is recreated.
	 	if (playerResumeFragment == null){
	 		playerResumeFragment = new PlayerResumeFragment();
	 		ft.replace(R.id.player_resume_placeholder, playerResumeFragment, "PlayerResumeFragment");  
	 	}
	 	MediaPlayerBean player = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean();
    	final BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
    	
		player.getMp().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    public void onCompletion(MediaPlayer mp) {
		    	// The positions are read before nextSong moves the selection, so the event names
		    	// the song that just ended.
		    	playerA.trackEvent("COMPLETE", 1, player.getSelectedParent(), player.getSelectedChild());
		    	playerA.nextSong();

		    	// Rebuild the resume fragment so it shows the next song
		    	FragmentManager fragmentManager = getSupportFragmentManager();
		    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		    	playerResumeFragment = (PlayerResumeFragment) fragmentManager.findFragmentByTag("PlayerResumeFragment");
		    	// A screen closed since, or one without the fragment, has no bar to rebuild.
		    	if (playerResumeFragment == null)
		    		return;
		    	// Detaching the old fragment and then putting in a new one makes the bar get built
		    	// from the player's state after nextSong.
		    	fragmentTransaction.detach(playerResumeFragment);
		    	
		    	playerResumeFragment = new PlayerResumeFragment();
		    	fragmentTransaction.replace(R.id.player_resume_placeholder, playerResumeFragment, "PlayerResumeFragment"); 
		    	
		    	try {
		    		// commitAllowingStateLoss lets the rebuild go ahead after the activity has
		    		// saved its state, as can happen when a song ends in the background. If that
		    		// change is lost, only the bar's refresh is lost.
		    		fragmentTransaction.commitAllowingStateLoss();
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
		    }
		});

     	try {
     		// Allows state loss for the same reason as the rebuild after a song ends.
     		ft.commitAllowingStateLoss();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}
	
	/**
	 * Inflates the given layout and makes it the content. The player bar shows only when a player
	 * activity exists and the current song is not equal to an empty Song. Example: before anything
	 * has played, the song equals new Song(), so the bar is GONE.
	 */
	public void setPlayerResume(int layout){
		View view = this.getLayoutInflater().inflate(layout, null); 
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
		Song s = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSong();
		if (playerA != null && !s.equals(new Song())){
			view.findViewById(R.id.player_resume_placeholder).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.player_resume_placeholder).setVisibility(View.GONE);
		}
		setContentView(view);
	}
		
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	@Override
	protected void onRestart() {	
		super.onRestart();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NavUtils.getParentActivityIntent(this);
	} 


	private class MusicIntentReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context ctx, Intent intent) {
	        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
	            // The default of -1 covers a missing extra. Only 0, unplugged, leads to any
	            // action; 1 (plugged in) and -1 do nothing.
	            int state = intent.getIntExtra("state", -1);
	            switch (state) {
	                case 0:
	                	// Headset unplugged: pause playback
	                	if (((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getMp().isPlaying()){
	                		int groupPosition= ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSelectedParent();
    		                int childPosition= ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSelectedChild();
    		                ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity().pause(groupPosition, childPosition, BaseActivity.this);
	                	}    	          
	                    break;
	            }
	        }
	    }
	}

    @Override
	public boolean onQueryTextSubmit(String query) {
    	Intent i = new Intent(this, SearchableActivity.class);
    	i.setAction(Intent.ACTION_SEARCH);
    	i.putExtra(SearchManager.QUERY, query);
    	startActivity(i);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// StringUtils.length counts null as 0, so only text of two or more characters queries the
		// database. Shorter text keeps the current adapter. Example: "a" keeps the list, while
		// "ab" looks for names like "%ab%", ignoring case.
		if (StringUtils.length(newText) > 1){
			DBAdapter db = new DBAdapter(this);
			String selection = "upper(name) like upper(?)";
			String[] selectionArgs = new String[] { "%"+newText+"%" };
			Cursor c = db.findPeopleNamesCursor(selection, selectionArgs);
			// The replaced adapter's cursor is closed.
			mSuggestionsAdapter.changeCursor(null);
			mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(), c);
		}
		// Set on every change so the view uses whichever adapter is current.
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
			
		// Returning false leaves the SearchView's default handling of the change in place.
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		// Returning false lets the SearchView handle the selection.
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		// Each item is the cursor moved to that row. Its _id column holds the people id used to
		// load the full record.
		Cursor c = (Cursor)mSuggestionsAdapter.getItem(position);
		String id = c.getString(c.getColumnIndex("_id"));	
		Intent i = new Intent(this, MainArtistPublicacionActivity.class);
	    Bundle bundle = new Bundle();
	    
	    DBAdapter db = new DBAdapter(this);		
		String selection = "ID=?";
		String[] selectionArgs = new String[] { id };
	    // Uses the first match, so the id is expected to match at least one stored person.
	    People p = db.findPeopleBySelection(selection, selectionArgs, null, null).get(0);
	    bundle.putString("es.sw.viva.share.people.name",p.getName());
	    bundle.putString("es.sw.viva.share.people.bandcamp.id",p.getBandcampId());
	    bundle.putString("es.sw.viva.share.people.bandcamp.other",p.getBandcampIdOther());
	    i.putExtra("es.sw.viva.share.people",p);
	    i.putExtras(bundle);
	    startActivity(i);

		// Returning true marks the click as handled, so the SearchView does not act on it as well.
		return true;
	}
	
	/**
	 * Looks up a view id in the current content, not a layout resource. It does nothing when no
	 * view has that id; otherwise it shows the player bar inside that view.
	 */
	protected void mostrarPlayerResume(int layout){
		LinearLayout myLayout = (LinearLayout) findViewById(layout);
		if (myLayout == null)
			return;
		myLayout.findViewById(R.id.player_resume_placeholder).setVisibility(View.VISIBLE);
	}
	
	
}
