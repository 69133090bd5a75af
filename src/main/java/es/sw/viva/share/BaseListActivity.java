/*
 * Base for the app's list screens. It has the same action bar, menu navigation, name search,
 * analytics flushing and headset handling as the expandable base, and adds a small player bar.
 * activarPlayerResume puts a tagged PlayerResumeFragment into player_resume_placeholder and sets a
 * completion listener on the application's shared MediaPlayer; that listener logs a COMPLETE
 * event, moves to the next song and rebuilds the fragment. setPlayerResume and mostrarPlayerResume
 * show or hide the placeholder, while gotoArtist and playPauseSongButton act on the player state
 * kept in the application object. Queued analytics are sent in onStop, and the last listener is
 * dispatched and stopped in onDestroy.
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

import com.actionbarsherlock.view.MenuInflater;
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseListActivity extends BaseFragmentListActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	
	protected SearchView searchView;
	protected SuggestionsAdapter mSuggestionsAdapter;

	AnalyticsListener analyticsListener = null;
	protected String trackPageView = null;
	private boolean showHomeUp = true;
	/**
	 * The same instance is registered in onResume and unregistered in onPause; Android matches the
	 * unregister call by object.
	 */
	protected MusicIntentReceiver myReceiver = new MusicIntentReceiver();
	
	/**
	 * Holds the fragment found or created under the tag PlayerResumeFragment; the completion
	 * listener reassigns it each time it rebuilds the bar.
	 */
	protected PlayerResumeFragment playerResumeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setTitle(" "+getResources().getString(R.string.app_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeUp);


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
	 * Sends all events, then all page views, queued in the application-wide analytics store, and
	 * then replaces both lists with empty ones so nothing is sent twice.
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

		// Null if the activity was never stopped, since only sendStatistics creates the listener.
		if( analyticsListener != null)
		{
			analyticsListener.dispatch();
			analyticsListener.stopSession();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.autocompletar_buscar));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);

		// The database is queried only for the first menu; later rebuilds keep whatever adapter is
		// current, including one filtered by onQueryTextChange.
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
		
		// True for each id handled below; other ids return whatever the superclass decides.
		boolean used = true;

		switch (item.getItemId()) {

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

			// The video list is opened with its type extra set to CLIP.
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


	/**
	 * Opens the artist of the album at the player's selected parent index, looked up by that
	 * album's band id: a Bandcamp id, or the people id for an album from the bridge.
	 */
	public void gotoArtist(View view) {
		MediaPlayerBean player = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerBean();
		
		
		DBAdapter db = new DBAdapter(this);
		// Looks up the person from the album at the player's selected parent index, so that index
		// must fall within the player's album list.
		People p = db.getPeopleByDiscography(player.getdList().get(player.getSelectedParent()));
		
		
		Intent i = new Intent(this, MainArtistPublicacionActivity.class);
    	Bundle bundle = new Bundle();
    	
    	bundle.putString("es.sw.viva.share.people.name", p.getName());
		
		bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
		bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
		i.putExtra("es.sw.viva.share.people",p);
		i.putExtras(bundle);
		
		// Queues a page view such as "/main - <name>" in the application-wide list, which
		// sendStatistics sends on the next onStop; this local hides the field of the same name.
		String trackPageView = "/main";
		((VivaMusicShareApp)this.getApplicationContext()).getAnalitics().getListaP().add(trackPageView+" - "+p.getName());
		
		
		startActivity(i);
	}
	/**
	 * Forwards the view to the player activity held by the application, so play and pause act on
	 * the one shared player.
	 */
	public void playPauseSongButton(View view) {
		BaseDiscograhyPlayerActivity player = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerActivity();
		player.playPauseSongButton(view);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NavUtils.getParentActivityIntent(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Passes the query to SearchableActivity as an ACTION_SEARCH intent under
		// SearchManager.QUERY; true marks the submit as handled.
		Intent intent = new Intent(this, SearchableActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		startActivity(intent);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Null, empty and one-character input keep the current adapter, since StringUtils.length
		// gives 0 for null. Input such as "ab" filters names without regard to case with the
		// pattern "%ab%".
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
		// Set again on each change; returning false keeps the SearchView's default handling.
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		
		// The adapter item is its cursor, placed on the clicked row, from which the _id column is
		// read.
		Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);
    	
    
    	String id = c.getString(c.getColumnIndex("_id"));
    	
	    
	    Intent i = new Intent(this, MainArtistPublicacionActivity.class);
    	Bundle bundle = new Bundle();

    	// get(0) requires at least one person with that ID; the People object is sent whole and as
    	// separate name and Bandcamp id extras.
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
		
		
		
		// Receives only headset plug changes, and only between this call and the matching onPause.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(myReceiver, filter);
	
		super.onResume();
	}
	/**
	 * Shows player_resume_placeholder within the given layout; this does nothing if no view has
	 * layoutID.
	 */
	protected void mostrarPlayerResume(int layoutID)
	{
		LinearLayout myLayout = (LinearLayout) findViewById(layoutID);
		if(myLayout!=null)
		{
		
			myLayout.findViewById(R.id.player_resume_placeholder).setVisibility(View.VISIBLE);
			
		}
		
		
	}
	
	/**
	 * Reuses a fragment already added under the PlayerResumeFragment tag and adds one only when
	 * none exists, so repeated calls do not stack fragments. The completion listener is set on the
	 * MediaPlayer shared through the application, so it replaces any listener set earlier and uses
	 * this activity's fragment manager.
	 */
	protected void activarPlayerResume()
	{
			
		FragmentManager fm = getSupportFragmentManager();	
		FragmentTransaction ft = fm.beginTransaction();
		
		playerResumeFragment = (PlayerResumeFragment) fm.findFragmentByTag("PlayerResumeFragment");
		if(  playerResumeFragment == null)
		{
			playerResumeFragment = new PlayerResumeFragment();
			ft.replace(R.id.player_resume_placeholder, playerResumeFragment,"PlayerResumeFragment");

		}
	
		final MediaPlayerBean player = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerBean();
		final BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerActivity();
		

		// when a song ends, move on to the next one and rebuild the resume fragment
		player.getMp().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {



			@Override

			public void onCompletion(MediaPlayer mp) {
				
		
			
				// Logs the finished song at the current album and song positions before nextSong
				// changes them.
				playerA.trackEvent("COMPLETE",1, player.getSelectedParent(), player.getSelectedChild());
				playerA.nextSong();
			
				FragmentManager fm2 = getSupportFragmentManager();	
				FragmentTransaction ft2 = fm2.beginTransaction();
				
				playerResumeFragment = (PlayerResumeFragment) fm2.findFragmentByTag("PlayerResumeFragment");
				// A screen closed since, or one without the fragment, has no bar to rebuild.
				if(playerResumeFragment == null)
					return;
				
				// The old fragment is detached and a fresh one is put in the placeholder, so the
				// bar is built again after the song changes.
				ft2.detach(playerResumeFragment);
				playerResumeFragment = new PlayerResumeFragment();
				ft2.replace(R.id.player_resume_placeholder, playerResumeFragment,"PlayerResumeFragment");
				

				try {
					// commitAllowingStateLoss lets the swap go through even after the activity has
					// saved its state, for example when a song ends while the screen is in the
					// background; an IllegalStateException is only printed.
					ft2.commitAllowingStateLoss();
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
				

			}

			});
	
		
		try {
			// Commits the add, or an empty transaction when the fragment already existed; failures
			// are printed, not thrown.
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}
	
	@Override
	protected int getSupportLayoutResourceId() {
		return android.R.id.list;
	}
	
	public View setPlayerResume(View v)
	{
		
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerActivity();
		Song song = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerBean().getSong();
	
		
		// Shows the bar only when a player activity exists and the current song differs from a
		// default-built Song, as judged by Song.equals; otherwise GONE removes it from the layout.
		if( playerA!=null && !song.equals(new Song() ) )
		{
				v.findViewById(R.id.player_resume_placeholder).setVisibility(View.VISIBLE);
		}else
		{
			v.findViewById(R.id.player_resume_placeholder).setVisibility(View.GONE);
		}
		
		// Returns the same view so the caller can use it straight away.
		return v;

	}
	
	private class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(
					android.content.Intent.ACTION_HEADSET_PLUG)) {
				// A missing extra yields -1 and matches no case; only 0 triggers a pause.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				// headset unplugged: pause playback
				case 0:
					// Acts only while the shared player is playing, passing the selected album and
					// song positions to the application's player activity.
					if( ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getMp().isPlaying())
					{
					
						int groupPosition =((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSelectedParent();
						int childPosition = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSelectedChild();
					
						((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity().pause(groupPosition,childPosition,BaseListActivity.this);
						

					}
					break;
				
				}
			}
		}
	}

}
