/*
 * Lists upcoming concerts, either for one artist passed in the Intent or merged across stored
 * artists (all of them, or only subscribed ones). Feeds load on a background AsyncTask behind a
 * progress dialog. onCreate picks the mode and the loading text from the extras, then LoadFeedTask
 * runs loadFeed off the UI thread, which fills the shared messages list and toastInfoMessage.
 * onPostExecute then dismisses the dialog, shows the toast, binds the adapter or a no-tour notice,
 * and rebuilds the menu. Tapping a row opens its link, and the all/favourites buttons relaunch
 * this activity with a different extra.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.sw.viva.share.adapter.RssItemAdapter;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.rss.FeedParser;
import es.sw.viva.share.rss.FeedParserFactory;
import es.sw.viva.share.rss.ParserType;
import es.sw.viva.share.service.DateAscMessageComparator;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TourMenuActivity extends BaseListActivity {
	
	 /**
	  * Stays null until some feed yields results. It is written by the background task and read on
	  * the UI thread after onPostExecute.
	  */
	 private List<Message> messages;
	 private ProgressDialog pd;
	 /**
	  * When set, only this artist's own tour feed is read.
	  */
	 People pSelected; 
	 /**
	  * True shows every stored artist with a tour feed, false only subscribed ones. The loader
	  * forces it to true when there are no subscriptions.
	  */
	 private boolean all = false;
	 /**
	  * Filled during loading and shown as a toast afterwards; null means nothing to report.
	  */
	 String toastInfoMessage = null; 
	 
	 @Override
	 public void onCreate(Bundle icicle) {
		 
		 Intent i = getIntent();
	     Bundle extras = i.getExtras();
		 
		 String messageLoading = getResources().getString(R.string.conciertos_leyendo);

	     // The extras are read before super.onCreate so that trackPageView is already set when it
	     // is added to the analytics page list.
	     if (extras != null && extras.containsKey("es.sw.viva.share.people")){
	      	 pSelected =extras.getParcelable("es.sw.viva.share.people");
	 		 trackPageView = "/conciertos"+pSelected.getName();
	     }
	     
	     // When present, the all extra overrides the page name even if an artist was also passed,
	     // and chooses the all/favourites loading text.
	     if (extras != null && extras.containsKey("es.sw.viva.control.all")){
		      all = extras.getBoolean("es.sw.viva.control.all");
		      trackPageView = "/conciertos";

		     if(all){
		         messageLoading = getResources().getString(R.string.conciertos_leyendo_all);
		     }else{
		         messageLoading = getResources().getString(R.string.conciertos_leyendo_fav);
		     }
		}
	    
	    ((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
				
		super.onCreate(icicle);
		
		getSupportActionBar().setSubtitle(" "+getResources().getString(R.string.tour));
	    setContentView(R.layout.conciertos);
	    // An indeterminate, non-cancelable dialog; it is dismissed in onPostExecute and again in
	    // onDestroy.
	    pd = ProgressDialog.show(this, "", messageLoading, true, false);
	    new LoadFeedTask().execute();
	 }
	 
	 @Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			
			// Rows without a link do nothing when tapped.
			if(messages.get(position).getLink() != null){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(messages.get(position).getLink().toString()));
				startActivity(i);
			}
			
		}
	 
	 /**
	  * doInBackground does the network and database work; onPostExecute runs afterwards on the UI
	  * thread, so it can touch views.
	  */
	 private class LoadFeedTask extends AsyncTask {
		    
		    protected Object doInBackground(Object... params) {
		    		    		
		    	loadFeed(ParserType.ANDROID_SAX);
		    	
		    	return null;	    	
		    }
		   
		    protected void onPostExecute(Object result) {
		    	pd.dismiss();
		    	
		    	if(toastInfoMessage != null){
		    		Toast.makeText(TourMenuActivity.this, toastInfoMessage, Toast.LENGTH_LONG).show();
		    	}
		    	
		    	// The adapter is bound only for a non-empty list. Otherwise a toast explains, and
		    	// in favourites mode it also suggests the all view.
		    	if(messages != null && messages.size() != 0 && !messages.isEmpty()){
		        	setListAdapter();
		        }else{
		        	String msg = getResources().getString(R.string.no_tour);
		        	if(!all){
		        		msg +="\n"+getResources().getString(R.string.seleccione)+" "+getResources().getString(R.string.conciertos_todos);
		        	}
		        	Toast.makeText(TourMenuActivity.this, msg, Toast.LENGTH_LONG).show();
		        }
		    	// The player-resume bar and the menu are set up whether or not any concerts were
		    	// found; setMenu replaces the content view with a freshly inflated layout.
		    	activarPlayerResume();
		    	setMenu(R.layout.conciertos);
		    	
		    	super.onPostExecute(result);
		    }
	  }
	 
	 private void loadFeed(ParserType type) {
	        		
	    	// Any Throwable, including parse or network failures, becomes the generic error toast.
	    	// messages keeps whatever had been collected before the failure.
	    	try {
	    		
	    		if(pSelected != null){
	    			leerConciertosByPeople(type, pSelected, pSelected.getUrlRssTour());
	    		}else{
	    			// GET ALL
	    			leerConciertosTodos(type);
	    			
	    		}
	    		
	    	} catch (Throwable t) {
	    		toastInfoMessage = getResources().getString(R.string.error_main);
	    	}
	    	
	 }
	 
	 /**
	  * Reads all stored people and the subscription ids, parses the combined tours feed once, then
	  * adds to messages, for each eligible person, the entries matching that person's artist id.
	  */
	 private void leerConciertosTodos(ParserType type){
        List<People> list;
        List<Long> suscripciones;

        DBAdapter db = new DBAdapter(this);
        list = db.findPeople();
        suscripciones = db.findSuscripciones();
        
        // Favourites mode with no subscriptions falls back to all, records a toast explaining
        // this, and later makes setMenu highlight the all button.
        if(!all && suscripciones.isEmpty()){
	    	// Mostrar el mensaje de que seleccione favoritos
	    	// y cargar todos
	    	toastInfoMessage = getResources().getString(R.string.label_suscripcion_not_selected);
	    	toastInfoMessage += "\n"+getResources().getString(R.string.conciertos_leyendo_all);
			 all = true;
        }

        FeedParser parser = FeedParserFactory.getParser(type, getResources().getString(R.string.property_php_tours_url));

        List<Message> todos = parser.parse();
        String feedUrl;
        for(People p:list){
        	
        	feedUrl = p.getUrlRssTour();
        	
        	// A person qualifies only with a non-blank tour URL, and then either in all mode or
        	// when their id is among the subscriptions.
        	if((all && StringUtils.isNotBlank(feedUrl)) || 
        		(suscripciones.contains(p.getId()) && StringUtils.isNotBlank(feedUrl))){
        		
        		List<Message> m = retainHaving(todos, p);
        		
        		if(m != null){
        			if(null == messages){
        				messages = new ArrayList<Message>();
        			}
        			// messages is created lazily, so null after the loop means no person matched
        			// anything.
        			messages.addAll(m);
        		}
        	}
        }
        
        if(messages != null){
	        // Sorted by ascending date, then cut to Constants.TOUR_MAX_NUMBER. For example, if
	        // that limit were 20 and 35 messages matched, subList(0, min(20, 35)) keeps the 20
	        // earliest; with 5 matches all 5 stay.
	        Collections.sort(messages,
 		       new DateAscMessageComparator());
	        messages = messages.subList(0, Math.min(Constants.TOUR_MAX_NUMBER, messages.size()));
        }

	 }
	 
	 /**
	  * Strips a fixed prefix from the person's tour URL and from each message's category, then
	  * compares what remains case-insensitively. Matched messages are changed in place to carry
	  * the person's name and image. Returns null rather than an empty list when nothing matches.
	  */
	 private List<Message> retainHaving(List<Message> mensajes, People p){
		 
		List<Message> rdo = null;
		String tourArtistId;
		String messageArtistId;
		 
		 tourArtistId = StringUtils.remove(p.getUrlRssTour(),"http://acousti.co/feeds/artistid/");
		 
		 for(Message m:mensajes){
			 
			 messageArtistId = StringUtils.remove(m.getCategory(),"upcoming songkick events for artist id ");
			
			if(tourArtistId.equalsIgnoreCase(messageArtistId)){
				 if(rdo == null){
					 rdo = new ArrayList<Message>();
				 }
				 m.setHead(p.getName());
	    		 m.setChannelParentImageUrl(p.getUrlArt());
	    		 
				rdo.add(m);
			 }
		 }
		 
		 return rdo;
	 }
	 
	 /**
	  * Parses this artist's own feed. On the first load, messages becomes that same list;
	  * otherwise the new entries are appended. The tagging loop therefore reaches the entries held
	  * in messages either way.
	  */
	 private void leerConciertosByPeople(ParserType type,People p, String feedUrl){

			FeedParser parser = FeedParserFactory.getParser(type, feedUrl);
	        List<Message> nuevosMensajes = parser.parse(); 

	        if(messages == null){
	        	messages = nuevosMensajes;
	        }else{
	        	messages.addAll(nuevosMensajes);
	        }
	       

	        for(Message message:nuevosMensajes){
	    		message.setChannelParentImageUrl(p.getUrlArt());
	    		message.setHead(p.getName());
	    	}
	 }
	 
	 private void setListAdapter() {
		// no queremos la imagen
		 String channelParentImageUrl = null;
		 
		 // A null channel image URL is passed, so the rows get no channel image.
		 RssItemAdapter adapter = new RssItemAdapter(this, R.layout.rss_row, messages, channelParentImageUrl, Constants.TYPE_SK_ON_TOUR_RIBBON);
		 adapter.setCacheDir(Utilities.setCacheDir(this,getResources().getString(R.string.property_sd_images_path),true));

		 setListAdapter(adapter);
	 }
	
	/**
	 * Swaps the icon, then after Constants.DELAY_MILIS_ON_CLICK_LONG opens the URL from the
	 * songkick_url resource in a browser.
	 */
	public void gotoSongkick(View view){

		((ImageView)view).setImageResource(R.drawable.sk);
		
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable(){
			public void run(){
				
				goToUrl(getResources().getString(R.string.songkick_url));
				((ImageView)view).setImageResource(R.drawable.sk);
			}
		}, Constants.DELAY_MILIS_ON_CLICK_LONG);
		
	}

	@Override
	protected void onDestroy() {
		// pd is created in onCreate, so it is set here; dismissing it keeps the dialog from
		// outliving the activity's window.
		pd.dismiss();
		super.onDestroy();
	}
	

	/**
	 * Inflates a new copy of the given layout and bolds the active mode's button, showing its
	 * hover marker. It then wraps the layout with the player-resume bar and makes it the content
	 * view, replacing the previous one.
	 */
	public void setMenu(int resource){
		
		LayoutInflater vi = getLayoutInflater();
        View v = vi.inflate(resource, null);
        
        
        TextView allTv = (TextView) v.findViewById(R.id.conciertos_all_button);
        TextView favTv = (TextView) v.findViewById(R.id.conciertos_fav_button);
         
        if(all){
         allTv.setTypeface(null, Typeface.BOLD);
         v.findViewById(R.id.conciertos_all_button_hover).setVisibility(View.VISIBLE);
         v.findViewById(R.id.conciertos_all_button).setVisibility(View.VISIBLE);
         v.findViewById(R.id.conciertos_fav_button).setVisibility(View.VISIBLE);
        }else{
         favTv.setTypeface(null, Typeface.BOLD);
         v.findViewById(R.id.conciertos_fav_button_hover).setVisibility(View.VISIBLE);
         v.findViewById(R.id.conciertos_fav_button).setVisibility(View.VISIBLE);
         v.findViewById(R.id.conciertos_all_button).setVisibility(View.VISIBLE);
        } 
        
        v.findViewById(R.id.conciertos_s1).setVisibility(View.VISIBLE);

        v = this.setPlayerResume(v);
        
        setContentView(v);
	}
	
    private void goToUrl ( String url ) {
    	
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
    
    /**
     * Starts the button's background transition and opens a new instance of this activity with
     * all=true; this instance stays on the back stack.
     */
    public void verTodos(View view){
    	
    	TransitionDrawable transition = (TransitionDrawable) view.getBackground();
    	transition.startTransition(Constants.DELAY_MILIS_ON_CLICK_INT);
    	
    	Intent i = new Intent(TourMenuActivity.this, TourMenuActivity.class);
    	i.putExtra("es.sw.viva.control.all", true);
    	startActivity(i);
    }
    
    /**
     * Without the extra, the new instance starts in favourites mode, because all defaults to
     * false.
     */
    public void verFavoritos(View view){
    	
    	TransitionDrawable transition = (TransitionDrawable) view.getBackground();
    	transition.startTransition(Constants.DELAY_MILIS_ON_CLICK_INT);
    	
		Intent i = new Intent(TourMenuActivity.this, TourMenuActivity.class);  
		startActivity(i);
    }

	@Override
    protected void onRestart() {
		super.onRestart();
		
		// On returning to this screen, the resume bar appears only if a player activity exists and
		// its song differs from an empty Song; the bean's song is expected to be non-null.
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
		Song s = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSong();
		
		if(null != playerA && !s.equals(new Song())){
				mostrarPlayerResume(R.id.conciertos_layout);
		}
	}
	
}
