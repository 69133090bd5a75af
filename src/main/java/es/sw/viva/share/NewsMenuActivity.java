/*
 * Shows a list of news items gathered from the artists' RSS feeds and opens an item's link when it
 * is tapped. onCreate reads the requested view from the intent extras, shows a progress dialog and
 * starts LoadFeedTask. The task's background step fills messages and may set toastInfoMessage or
 * switch all on. Its UI-thread step reads those same fields to show toasts, bind the adapter and
 * build the menu. An artist passed in the extras limits reading to that artist's feed; otherwise
 * every feed or only subscribed ones are read, depending on all.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewsMenuActivity extends BaseListActivity {
	private ProgressDialog pd;
	/**
	 * Merged items from every feed read; null until the first feed parses, and the list that the
	 * adapter and onListItemClick index into.
	 */
	private List<Message> messages;
	/**
	 * True reads every artist's feed, false only subscribed artists; leerNoticias can switch it to
	 * true, which also changes the no-news toast and the highlighted menu button.
	 */
	private boolean all = false;
	People pSelected;
	String toastInfoMessage = null;

	@Override
	public void onCreate(Bundle icicle) {
		Intent i = getIntent();
        Bundle extras = i.getExtras();
        String messageLoading = getResources().getString(R.string.noticias_leyendo);
        if(extras !=null && extras.containsKey("es.sw.viva.share.people")){
    		pSelected = extras.getParcelable("es.sw.viva.share.people");
    		trackPageView = "/noticias"+pSelected.getName();
    	} 
		
        // When both extras are present this block runs second, so trackPageView ends as
        // "/noticias" and the loading text follows the all flag.
        if(extras !=null && extras.containsKey("es.sw.viva.control.all")){
        	all = extras.getBoolean("es.sw.viva.control.all");
        	trackPageView = "/noticias";
        	if(all)
        		messageLoading = getResources().getString(R.string.noticias_leyendo_all);
        	else
        		messageLoading = getResources().getString(R.string.noticias_leyendo_fav);
        }
        //Registro analitics
        ((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
		super.onCreate(icicle);
		getSupportActionBar().setSubtitle(" "+getResources().getString(R.string.news));
		setContentView(R.layout.news);
		// Not cancelable, so the user cannot dismiss it. Only onPostExecute or onDestroy dismisses it.
		pd = ProgressDialog.show(this, "", messageLoading , true, false);
		new LoadFeedTask().execute();
			
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if (messages.get(position).getLink() != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(messages.get(position).getLink().toString()));
			startActivity(i);
		} 
	}	

	/**
	 * A feed that fails is left out and reported with the error toast; the other feeds are still read.
	 */
	private void loadFeed(ParserType type) {
		try{
		// Catches anything thrown by either path, including the single-artist read, which has no
		// handler of its own; the toast then shows the generic error.
		if(pSelected!=null){
			leerNoticiasByPeople(type, pSelected, pSelected.getUrlRssNews());
		}else{
			leerNoticias(type);
		}
		} catch (Throwable t) {
			toastInfoMessage = getResources().getString(R.string.error_main);
		}
	}
	
	private void leerNoticias(ParserType type) {
		
		DBAdapter db = new DBAdapter(this);
		List<People> list = db.findPeople();
		List<Long> suscripciones = db.findSuscripciones();
		//Avisos previos
		if(!all && suscripciones.isEmpty()){
			toastInfoMessage = getResources().getString(R.string.label_suscripcion_not_selected);
			toastInfoMessage += "\n"+getResources().getString(R.string.noticias_leyendo_all);
			all = true;
		}
		
		for(People p : list){
			String feedUrl = p.getUrlRssNews();
			// A feed is read only when its URL is non-blank and either all is set or the artist's
			// id is subscribed; e.g. with all false and subscriptions [3, 7], only artists 3 and 7
			// with a URL are read.
			if((all && StringUtils.isNotBlank(feedUrl)) || (suscripciones.contains(p.getId()) && StringUtils.isNotBlank(feedUrl))){
				try{
					leerNoticiasByPeople(type,p,feedUrl);
				} catch (Throwable t) {
					toastInfoMessage = getResources().getString(R.string.error_main);
				}
			}
		}
		// Keeps the first Constants.NEWS_MAX_NUMBER items in the order the feeds were read; the
		// single-artist path is not capped.
		if(messages!=null){
			messages = messages.subList(0, Math.min(Constants.NEWS_MAX_NUMBER, messages.size()));
		}
	}

	private void leerNoticiasByPeople(ParserType type, People p,
			String feedUrl) {
		FeedParser parser = FeedParserFactory.getParser(type, feedUrl);
		List<Message> nuevosMensajes = parser.parse();
		// The first parsed list becomes messages itself and later feeds are appended to it, so
		// items stay grouped by feed in reading order.
		if (messages == null) {
			messages = nuevosMensajes;
		}else{
			messages.addAll(nuevosMensajes);
		}
		// Only the newly parsed items are tagged, so each carries its own artist's image URL and
		// name; setListAdapter passes no channel-wide image.
		for(Message message:nuevosMensajes){
			message.setChannelParentImageUrl(p.getUrlArt());
			message.setHead(p.getName());
		}
	}

	private class LoadFeedTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(final Object... args) {
			loadFeed(ParserType.ANDROID_SAX);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			pd.dismiss();
			if(toastInfoMessage!=null){
				Toast.makeText(NewsMenuActivity.this, toastInfoMessage, Toast.LENGTH_LONG).show();
			}
			// Covers both a null list, when no feed parsed, and an empty one; only a non-empty
			// list binds the adapter.
			if(messages == null || messages.size() ==0 || messages.isEmpty()){
				String msg = getResources().getString(R.string.no_news);
				if(!all)
					msg += "\n"+getResources().getString(R.string.seleccione)+" "+getResources().getString(R.string.noticias_todas);
				Toast.makeText(NewsMenuActivity.this, msg, Toast.LENGTH_LONG).show();
			}else{
				setListAdapter();
			}
			activarPlayerResume();
			// Runs after the fallback may have changed all, so the bold button matches the feeds
			// actually read.
			setMenu(R.layout.news);
			super.onPostExecute(result);
		}

	}

	private void setListAdapter() {
		String channelParentImageUrl = null;
		RssItemAdapter adapter = new RssItemAdapter(this,R.layout.rss_row, messages, channelParentImageUrl,Constants.TYPE_RSS_RIBBON);
		adapter.setCacheDir(Utilities.setCacheDir(NewsMenuActivity.this,getResources().getString(R.string.property_sd_images_path),true));
		setListAdapter(adapter);

	}
	
	/**
	 * Opens a new instance of this activity in the all view; the clicked view's background must be
	 * a TransitionDrawable or the cast throws.
	 */
	public void verTodos(View view) {
		((TransitionDrawable)view.getBackground()).startTransition(Constants.DELAY_MILIS_ON_CLICK_INT);
		
		Intent i = new Intent(this, NewsMenuActivity.class);
		i.putExtra("es.sw.viva.control.all", true);
		startActivity(i);
	}
	
	public void verFavoritos(View view) {
		((TransitionDrawable)view.getBackground()).startTransition(Constants.DELAY_MILIS_ON_CLICK_INT);
	
		Intent i = new Intent(this, NewsMenuActivity.class);
		i.putExtra("es.sw.viva.control.all", false);
		startActivity(i);
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerActivity();
		Song song = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSong();
		if (playerA != null && !song.equals(new Song())) {
			mostrarPlayerResume(R.id.news_layout);
		}
	}
	
	public void setMenu(int resource) {
		LayoutInflater vi;
		vi = getLayoutInflater();
		View v = vi.inflate(resource, null);
	    TextView allTv = (TextView)v.findViewById(R.id.news_all_button);
	    TextView favTv = (TextView)v.findViewById(R.id.news_fav_button);
	    
		if(all){
			allTv.setTypeface(null, Typeface.BOLD);
			v.findViewById(R.id.news_all_button_hover).setVisibility(View.VISIBLE);
			v.findViewById(R.id.news_all_button).setVisibility(View.VISIBLE);
			v.findViewById(R.id.news_fav_button).setVisibility(View.VISIBLE);
		}else{ 
			favTv.setTypeface(null, Typeface.BOLD);
			v.findViewById(R.id.news_fav_button_hover).setVisibility(View.VISIBLE);
			v.findViewById(R.id.news_fav_button).setVisibility(View.VISIBLE);
			v.findViewById(R.id.news_all_button).setVisibility(View.VISIBLE);
		}
			
		v.findViewById(R.id.news_s1).setVisibility(View.VISIBLE);
	
		v = setPlayerResume(v);
		
		setContentView(v);
	}
	



}
