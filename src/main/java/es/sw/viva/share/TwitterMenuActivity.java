/*
 * Loads recent tweets on a background AsyncTask and lists them with TwitAdapter. The names come
 * either from the one name passed in the Intent or from every subscription's twitter name.
 * LoadTwitsTask fills twits off the UI thread; onPostExecute then dismisses the progress dialog
 * and binds the list or shows a hint toast. It finally rebuilds the content view with the
 * player-resume bar. isFavoritos, set while the names are read, decides which hint appears.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import es.sw.viva.share.adapter.TwitAdapter;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.service.TwitterService;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import winterwell.jtwitter.Status;

public class TwitterMenuActivity  extends BaseListActivity{

	private List<Status> twits;
	protected ProgressDialog pd;
	/**
	 * Stays false when a name came from the Intent. It also stays false when subscriptions
	 * returned an empty list; a non-empty or null list makes it true.
	 */
	boolean isFavoritos = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		trackPageView = "/suscripciones_twitter";
		((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setSubtitle(" "+getResources().getString(R.string.twitter));
		setContentView(R.layout.twits);
		
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.cargando), true,false);
		new LoadTwitsTask().execute();
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}
	
	
    class LoadTwitsTask extends AsyncTask {
	    
	    protected Object doInBackground(Object... params) {
	    		    		
	    	loadTwits();
	    	
	    	return null;	    	
	    }
	   
	    protected void onPostExecute(Object result) {
	    	pd.dismiss();
	        // With nothing to show, the no-tweets toast adds a hint. Outside favourites mode it
	        // suggests choosing subscriptions; in favourites mode with an empty result it suggests
	        // adding more. In favourites mode with a null result it adds no hint.
	        if(twits != null && twits.size() != 0 && !twits.isEmpty()){
	             setListAdapter();
	           }else{
	        	    String msg = getResources().getString(R.string.no_twits);
	        		if(!isFavoritos){
	        			msg +="\n"+getResources().getString(R.string.seleccione)+" "+getResources().getString(R.string.suscripciones);
	        		}else if(isFavoritos && twits != null && twits.isEmpty()){
	        			msg +="\n"+getResources().getString(R.string.add_more)+" "+getResources().getString(R.string.suscripciones);
	        		}
	                Toast.makeText(TwitterMenuActivity.this, msg, Toast.LENGTH_LONG).show();
	        }
	    	
	        activarPlayerResume();

	        // After binding, the content view is replaced by a newly inflated layout wrapped with
	        // the player-resume bar.
	        View v = getLayoutInflater().inflate(R.layout.twits, null);
	        v = TwitterMenuActivity.this.setPlayerResume(v);
	        setContentView(v);
	    	
	    	super.onPostExecute(result);
	    }
   }
	 
	public void loadTwits(){
		
		List<String> tList = findTwitterNames();
		TwitterService twitService = new TwitterService(this); 
		
		twits = twitService.findTwitsByNames(tList);
		
	}



	/**
	 * Uses the single name from the extras when extras exist. If extras exist without that key,
	 * peopleName is null and the subscription names are used instead, replacing the one-element
	 * list.
	 */
	private List<String> findTwitterNames() {

		String peopleName = null;
		List<String> tList = null;
		
		DBAdapter db = new DBAdapter(this);
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		
		if (extras != null) {
	     	  peopleName = extras.getString("es.sw.viva.share.people.name");
	     	  tList = new ArrayList<String>();
	     	  tList.add(peopleName);
	    }
		
		if(peopleName == null){
			// Using suscripciones 
			tList = db.findSuscriptionsByColumnName("TWITTER_NAME");
			
			// Only an empty list means no subscriptions were chosen; a null list is treated as
			// favourites.
			if(tList != null && tList.isEmpty()){
				isFavoritos = false;
			}else{
				isFavoritos = true;
			}
		}
		
		return tList;
	}
	 

	/**
	 * Integer division of Constants.TWITS_MAX_NUMBER by the name count. For example, 50 over 3
	 * names gives 16. A size of 0 throws ArithmeticException.
	 */
	private int getMaxTwitsNumber(int size){
		return Constants.TWITS_MAX_NUMBER/size;
	}
	
	private void setListAdapter() {

		TwitAdapter adapter =  new TwitAdapter(this, R.layout.twit,twits);
		adapter.setCacheDir(Utilities.setCacheDir(this,getResources().getString(R.string.property_sd_twits_path),true));
		 
		setListAdapter(adapter);

	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
		Song s = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSong();
		
		// The resume bar appears only if a player activity exists and its song differs from an
		// empty Song.
		if(null != playerA && !s.equals(new Song())){
				mostrarPlayerResume(R.id.twits_layout);
		}
	}
	
}
