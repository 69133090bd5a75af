/*
 * Builds and shows the home screen. When the device is online, onCreate opens a non-cancelable
 * progress dialog and starts PrepareAppTask. Its background step first syncs the local database
 * with the server if the server reports a newer update, then loads the artist, name, featured,
 * popularity, news, publication, portal and favourite fields, preferring lists passed in the
 * launching intent's extras over database or feed queries. On the UI thread, onPostExecute checks
 * the required lists, swaps in a freshly inflated layout, binds each list to its adapter and
 * builds the slider. Slides, autocomplete picks, the portal icon and grid items all open
 * MainArtistPublicacionActivity with the same set of people extras.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import es.sw.viva.share.adapter.HorizontalIconTextAdapter;
import es.sw.viva.share.adapter.HorizontalTwitAdapter;
import es.sw.viva.share.adapter.RssItemAdapter;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.fragment.ActivarNotificacionesFragment;
import es.sw.viva.share.rss.FeedParser;
import es.sw.viva.share.rss.FeedParserFactory;
import es.sw.viva.share.rss.ParserType;
import es.sw.viva.share.service.DateMessageComparator;
import es.sw.viva.share.service.NotificacionesService;
import es.sw.viva.share.service.PHPBridgeService;
import es.sw.viva.share.service.TwitterService;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import winterwell.jtwitter.Status;

public class MainMenuActivity extends BaseActivity {
	
	
	/**
	 * Names offered by the search autocomplete, taken from an intent extra or else from every
	 * stored person.
	 */
	String[] pList;
	/**
	 * Artist list shown in R.id.tabla; the adapter draws only the window from peopleListStart to
	 * peopleListEnd.
	 */
	ArrayList<People> peopleList;
	int peopleListStart=0;
	/**
	 * Null until the first load. cargarPeopleList then sets it once to the list size capped at
	 * MAIN_ELEMENTS_PEOPLE_MAX_NUMBER, so 25 artists with a cap of 20 give 20.
	 */
	Integer peopleListEnd=null;
	/**
	 * Artists ordered by popularity, windowed by the two fields below in the same way as
	 * peopleList.
	 */
	List<People> popularidadL;
	int popularidadLStart=0;
	Integer popularidadLEnd=null;
	/**
	 * Featured and new artists; it feeds the slider and is one of the lists that must be non-empty
	 * for the screen to load.
	 */
	List<People> novedadDestacadoL;
	int novedadDestacadoLStart=0;
	Integer novedadDestacadoLEnd=null;
	/**
	 * People of publication type, ordered by popularity.
	 */
	List<People> publicacionesL;
	int publicacionesLStart=0;
	Integer publicacionesLEnd=null;
	/**
	 * Recommended people; only cargarRecomendados fills it and only setAdapterRecomendado reads
	 * it.
	 */
	List<People> recomendadoL;
	/**
	 * Favourites, always read from the database rather than from intent extras.
	 */
	List<People> favoritosL;
	int favoritosLStart=0;
	Integer favoritosLEnd=null;
	
	/**
	 * News items, sorted by DateMessageComparator and trimmed to MAIN_NEWS_MAX_NUMBER.
	 */
	private List<Message> messages;
	private List<Status> twits;
	/**
	 * When true, each cargar* method fixes its list's End bound on the first load. Nothing in this
	 * class sets it to false.
	 */
	private boolean pagination=true;
	private SliderLayout mSlider;
	/**
	 * Maps each slide's description text to the person it shows. slider fills it before addSliders
	 * reads it, so that order must be kept.
	 */
	private HashMap<String, People> slidePeople;
	/**
	 * Opened in onCreate and dismissed by onPostExecute, or by onDestroy if the activity goes away
	 * first.
	 */
	ProgressDialog pd;
	/**
	 * Last text confirmed in the autocomplete field; search reports it to analytics.
	 */
	protected String searchText;
	private ActivarNotificacionesFragment mWorkFragment;
	/**
	 * First person of portal type. It is loaded in the background and is required by gotoPortal
	 * and by datosCargadosCorrectamente.
	 */
	People pPortal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Up navigation is turned off on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // Records this page path in the app-wide analytics page list; later navigation entries
        // append " - name" to the same path.
        trackPageView = "/main";
    	((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
		setContentView(R.layout.main);
		// Offline, only a toast is shown and nothing is loaded, so the bare main layout stays on
		// screen.
		if(!Utilities.isOnline(this)){
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this, R.string.warn_internet_unavailable, duration);
			toast.show();
		}
		else{
			int msg = R.string.cargando;
			// An empty people table marks the first launch, which selects the longer loading
			// message.
			if(isFirst()){
				msg=R.string.cargando_first;
			}
			// The dialog is indeterminate and cannot be cancelled, so the user waits until the
			// task finishes.
			pd = ProgressDialog.show(this, "", getResources().getString(msg), true, false);
			PrepareAppTask task = new PrepareAppTask();
			task.execute();
		}
	}	
	
	/**
	 * True when the local database holds no people ids. The query runs on the UI thread.
	 */
	private boolean isFirst() {
		DBAdapter db = new DBAdapter(this);
		List<Long> lIds = db.findAllPeopleId();
		return lIds.isEmpty();
	}

	/**
	 * Chooses the source in this order: a name extra queries that exact name; any other extras use
	 * the parcelable list extra; no extras at all loads every artist, sorted case-insensitively by
	 * name. The field is reset first, so a list fetched from the server in sincronizarBases is
	 * replaced by this database or extra result.
	 */
	private void cargarPeopleList(){
		DBAdapter db = new DBAdapter(this);
		peopleList = null;
		String selection="";
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null){
			if(extras.containsKey("es.sw.viva.share.people.name")){
				selection = "NAME=?";
				String peopleName = extras.getString("es.sw.viva.share.people.name");
				String[] args = new String[] {peopleName};
				peopleList = (ArrayList<People>)db.findPeopleBySelection(selection, args, "lower(NAME) ASC", null);
			}
			else{
				peopleList = extras.getParcelableArrayList("es.sw.viva.share.people.list");
			}
		}else{
			selection = "TYPE=?";
			String[] args = new String[] {People.PEOPLE_TYPE_ARTISTA};
			peopleList = (ArrayList<People>)db.findPeopleBySelection(selection, args, "lower(NAME) ASC", null);
		}
		// The window is computed only once and only for a non-null list. For example, 5 artists
		// with a cap of 20 give an End of 5.
		if(pagination && peopleListEnd==null && peopleList!=null){
			peopleListEnd = peopleList!=null && peopleList.size()>=Constants.MAIN_ELEMENTS_PEOPLE_MAX_NUMBER?Constants.MAIN_ELEMENTS_PEOPLE_MAX_NUMBER:peopleList.size();
		}

	}
	
	/**
	 * Uses the autocomplete extra when present; otherwise a null selection asks the database for
	 * all people names.
	 */
	private void cargarPeopleNameList(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null && extras.containsKey("es.sw.viva.share.people.autocomplete.list")){
			pList = extras.getStringArray("es.sw.viva.share.people.autocomplete.list");
		}
		else{
			String selection = null;
			DBAdapter db = new DBAdapter(this);
			pList = getPeopleNames(db, selection);
		}
	}
	
	/**
	 * A message list in the extras wins. Otherwise the feed URL comes from a string resource and
	 * the parser from the given type.
	 */
	private void cargarNoticias(ParserType type){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null && extras.containsKey("es.sw.viva.share.bean.messageListParcelable.messageList")){
			messages = extras.getParcelableArrayList("es.sw.viva.share.bean.messageListParcelable.messageList");			
		}
		else{
			try{
				String urlString = getResources().getString(R.string.property_portal_news);
				FeedParser parser = FeedParserFactory.getParser(type,urlString);
				messages = parser.parse();
				if(messages!=null){
					Collections.sort(messages, new DateMessageComparator());
					int start=0;
					int end = messages.size();
					// Caps the count; for example, 40 parsed items with a cap of 10 become
					// subList(0, 10), a view over the sorted list.
					end = end>Constants.MAIN_NEWS_MAX_NUMBER?Constants.MAIN_NEWS_MAX_NUMBER:end;
					messages = messages.subList(start, end);				
				}
			}catch (Throwable t) {	}
		}

	}
	
	private void cargarTwitter(){
		twits = new TwitterService(this).findPortalTwits();
	}
	
	/**
	 * Binds pList to the search field, so pList must be loaded first.
	 */
	private void setAutocompleteAdapter(){
		AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autocomplete_people);
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.list_item, pList);
		textView.setAdapter(autoCompleteAdapter);
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				  // Only key-down events with an event object are handled. A null event returns
				  // false and falls through to default handling.
				  if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					  // Pressing enter does not navigate: it stores the text, shows a toast asking
					  // the user to pick a suggestion, and logs an "ENTER" search event.
					  if(v.getText()!=null){
						  searchText = v.getText().toString();
			    			int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(MainMenuActivity.this, 
									R.string.warn_select_element, duration);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
							toast.show();
							((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaE().add(new Event("/search", "ENTER", searchText, 1));
						}
					    handled = true;
					  }
					  return handled;
			}
		});
		// Clicking or touching the field clears it. onTouch returns false so the view still takes
		// focus and places the cursor.
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AutoCompleteTextView)v).setText("");
			}
		});
		textView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((AutoCompleteTextView)v).setText("");
				return false;
			}
		});
		textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen suggestion is looked up by exact name, and the first match is used,
				// so the name must exist in the database.
				String pName=parent.getItemAtPosition(position).toString();
				DBAdapter db = new DBAdapter(MainMenuActivity.this);
				People p = findPeopleByParam(db, pName).get(0);
				Intent i = new Intent(MainMenuActivity.this, MainArtistPublicacionActivity.class);
				Bundle bundle = new Bundle();
				// The name and ids are sent both as plain extras and as the parcelable person;
				// every navigation to MainArtistPublicacionActivity in this class uses this
				// pattern.
				bundle.putString("es.sw.viva.share.people.name", p.getName());
				bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
				bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
				i.putExtra("es.sw.viva.share.people", p);
				i.putExtras(bundle);
				((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView+" - "+p.getName());
				startActivity(i);
			}
		});
	}
	
	/**
	 * Exact match on NAME, ordered by NAME.
	 */
	private List<People> findPeopleByParam(DBAdapter db, String pName){
		
		return db.findPeopleBySelection("NAME=?", new String[]{pName}, "NAME", null);
	}
	
	private String[] getPeopleNames(DBAdapter db, String selection) {
		return db.findPeopleNames(selection, null);
	}
	
	
	
	/**
	 * A list extra wins; otherwise both "SI" and "si" are matched because SQLite's = compares text
	 * case-sensitively.
	 */
	private void cargarRecomendados(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null && extras.containsKey("es.sw.viva.share.people.recomendado.list")){
			recomendadoL = extras.getParcelableArrayList("es.sw.viva.share.people.recomendado.list");
		}
		else{
			DBAdapter db = new DBAdapter(this);		
			recomendadoL = db.findPeopleBySelection("RECOMENDADO=? OR RECOMENDADO=?",  new String[] {"SI","si"}, "NAME ASC", null);
			
		}
	}

		
	/**
	 * Enabled only when the stored "notificaciones" value equals "1" ignoring case; getValor must
	 * return non-null for this key.
	 */
	private boolean isNotificacionesActivadasDB() {
		DBAdapter db = new DBAdapter(this);
		String notificacionesS = db.getValor("notificaciones");
		return notificacionesS.equalsIgnoreCase("1")?true:false;
	}
	
	/**
	 * Starts NotificacionesService only if it is enabled in the database and the app-wide flag
	 * says it is not already running.
	 */
	public void activarServicioNotificaciones(){
		if(isNotificacionesActivadasDB() && !isNotificacionesServiceRunning()) {
			Intent intent = new Intent(this, NotificacionesService.class);
			startService(intent);
		}
	}
	
	
	
	private boolean isNotificacionesServiceRunning() {  
	   return ((VivaMusicShareApp)getApplicationContext()).isNotificacionesServiceRunning();
	}
	
	/**
	 * Inflates a new copy of the main layout, makes the section headers visible on it, then
	 * installs it as the content view. Views looked up before this call belong to the old layout,
	 * so adapters must be bound afterwards.
	 */
	public void hacerVisible(){
		
		View v = getLayoutInflater().inflate(R.layout.main, null);
		TextView p = (TextView) v.findViewById(R.id.main_text_popularidad);
		p.setVisibility(View.VISIBLE);
		TextView nv = (TextView) v.findViewById(R.id.main_text_novedades);
		nv.setVisibility(View.VISIBLE);
		// The news header appears only when at least one news item loaded.
		if(messages!=null && messages.size()>0){
			TextView n = (TextView) v.findViewById(R.id.main_text_news_list);
			n.setVisibility(View.VISIBLE);			
		}
		TextView l = (TextView) v.findViewById(R.id.main_text_people_list);
		l.setVisibility(View.VISIBLE);
		TextView pb = (TextView) v.findViewById(R.id.main_text_publicaciones_list);
		pb.setVisibility(View.VISIBLE);
		TextView mtf = (TextView) v.findViewById(R.id.main_text_favoritos);
		mtf.setVisibility(View.VISIBLE);
		// The "no favourites" hint shows only for a loaded but empty list.
		if(favoritosL!=null &&(favoritosL.isEmpty() || favoritosL.size()==0)){
			TextView mft = (TextView)v.findViewById(R.id.main_fav_text);
			mft.setVisibility(View.VISIBLE);			
		}
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
		Song song = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSong();
		// A song equal to a default-constructed Song counts as nothing loaded, so the resume bar
		// is hidden then or when no player activity is registered.
		if(playerA==null || song.equals(new Song())){
			v.findViewById(R.id.player_resume_placeholder).setVisibility(View.GONE);			
		}
		else{
			v.findViewById(R.id.player_resume_placeholder).setVisibility(View.VISIBLE);			
		}
		setContentView(v);

	}
	
	public void clearDownloadedTracks(){		
		DBAdapter db = new DBAdapter(this);
		db.clearTrackDownloaded();
		
	}
	
	/**
	 * Renders the peopleList window into R.id.tabla, caching images in the directory named by the
	 * images path resource.
	 */
	public void setHorizontalIconTextAdapter(){
		HorizontalIconTextAdapter adapter = new HorizontalIconTextAdapter(R.id.tabla,peopleList, peopleListStart, peopleListEnd);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));        
		adapter.setContext(this);
		adapter.getView(this);
	}
	
	public void setAdapterRecomendado(){
		// Unlike the other list adapters, this one gets no start or end bounds.
		HorizontalIconTextAdapter adapter = new HorizontalIconTextAdapter(R.id.tabla_recomendado,recomendadoL);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));        
		adapter.setContext(this);
		adapter.getView(this);
	}
		
	public void setAdapterPopularidad(){
		HorizontalIconTextAdapter adapter = new HorizontalIconTextAdapter(R.id.tabla_popularidad,popularidadL, popularidadLStart, popularidadLEnd);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));        
		adapter.setContext(this);
		adapter.getView(this);
	}
	
	public void setAdapterPublicaciones(){
		HorizontalIconTextAdapter adapter = new HorizontalIconTextAdapter(R.id.tabla_publicaciones,publicacionesL,publicacionesLStart, publicacionesLEnd);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));        
		adapter.setContext(this);
		adapter.getView(this);
	}
	
	public void setAdapterFavoritos(){
		HorizontalIconTextAdapter adapter = new HorizontalIconTextAdapter(R.id.tabla_favoritos,favoritosL, favoritosLStart, favoritosLEnd);
		// Marks the adapter as a favourites adapter; otherwise it is set up like the other lists.
		adapter.setType(Constants.TYPE_FAV);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));
		adapter.setContext(this);
		adapter.getView(this);
	}
		
	/**
	 * The popularity list comes from the extra or from artists ordered by POPULARIDAD descending.
	 */
	public void cargarPopulares(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null && extras.containsKey("es.sw.viva.share.people.popularidad.list")){
			popularidadL = extras.getParcelableArrayList("es.sw.viva.share.people.popularidad.list");
		}else{
			DBAdapter db = new DBAdapter(this);
			String selection = "TYPE=?";
			String[] args = new String[] {People.PEOPLE_TYPE_ARTISTA};
			popularidadL = db.findPeopleBySelection(selection, args, "POPULARIDAD DESC", null);
		}
		if(pagination && popularidadLEnd==null){
			// For example, 8 artists with a cap of 10 give an End of 8, and 15 give 10.
			popularidadLEnd = popularidadL==null || popularidadL.size()<Constants.MAIN_ELEMENTS_MAX_NUMBER?popularidadL.size():Constants.MAIN_ELEMENTS_MAX_NUMBER;
		}

	}
	
	/**
	 * Rows are sorted by the RECOMENDADO text descending, then by ID descending. The slider reads
	 * this list in that order.
	 */
	public void cargarNovedadesYDestacados(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null && extras.containsKey("es.sw.viva.share.people.novedad.list")){
			novedadDestacadoL = extras.getParcelableArrayList("es.sw.viva.share.people.novedad.list");
		}else{
			DBAdapter db = new DBAdapter(this);
			String selection = "TYPE=?";
			String[] args = new String[] {People.PEOPLE_TYPE_ARTISTA};
			novedadDestacadoL = db.findPeopleBySelection(selection, args, "RECOMENDADO DESC,ID DESC", null);
		}
		if(pagination && novedadDestacadoLEnd==null){
			// Capped at MAIN_NOVEDAD_MAX_NUMBER, the same limit the slider applies.
			novedadDestacadoLEnd = novedadDestacadoL==null || novedadDestacadoL.size()<Constants.MAIN_NOVEDAD_MAX_NUMBER?novedadDestacadoL.size():Constants.MAIN_NOVEDAD_MAX_NUMBER;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Renders the news into the R.id.tabla_twits container without titles, with narrow rows, black
	 * dates and the app icon as the channel image.
	 */
	public void setRssListAdapter() {
		RssItemAdapter rssAdapter = new RssItemAdapter(this, R.layout.rss_row, messages, null, null);
		rssAdapter.setChannelParentDrawable(R.drawable.icon);
		rssAdapter.setShowTitle(false);
		rssAdapter.setWidthLimited(true);
		rssAdapter.setFechaTextColor(Color.BLACK);
		rssAdapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));		
		rssAdapter.setParentView(R.id.tabla_twits);
		rssAdapter.getView(this);
	}
	
	private void setHorizontalTwitterListAdapter(){
		// Uses the same R.id.tabla_twits container as the news list. onPostExecute binds only the
		// news list there.
		HorizontalTwitAdapter adapter = new HorizontalTwitAdapter(R.id.tabla_twits, twits);
		adapter.setShow_twit_name(true);
		adapter.setShow_twit_screen_name(true);
		adapter.setShow_follow(true);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));		
		adapter.setContext(this);
		adapter.getView(this);
	}
	
	/**
	 * Publication-type people, ordered by popularity, with their End capped at
	 * MAIN_ELEMENTS_PUBLICACIONES_MAX_NUMBER.
	 */
	public void cargarPublicaciones(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null && extras.containsKey("es.sw.viva.share.people.publicaciones.list")){
			publicacionesL = extras.getParcelableArrayList("es.sw.viva.share.people.publicaciones.list");
		}else{
			DBAdapter db = new DBAdapter(this);
			String selection = "TYPE=?";
			String[] args = new String[] {People.PEOPLE_TYPE_PUBLICACION};
			publicacionesL = db.findPeopleBySelection(selection, args, "POPULARIDAD DESC", null);
		}
		if(pagination && publicacionesLEnd==null){
			publicacionesLEnd = publicacionesL==null || publicacionesL.size()<Constants.MAIN_ELEMENTS_PUBLICACIONES_MAX_NUMBER?publicacionesL.size():Constants.MAIN_ELEMENTS_PUBLICACIONES_MAX_NUMBER;
		}

	}
	
	public void cargarFavoritos(){
		
		DBAdapter db = new DBAdapter(this);
		// Favourites are always read from the database with 0L as the first argument, never from
		// intent extras.
		favoritosL = db.findFavoritos(0L, this);
		if(pagination && favoritosLEnd==null){
			
			favoritosLEnd = favoritosL==null || favoritosL.size()<Constants.MAIN_ELEMENTS_MAX_NUMBER?favoritosL.size():Constants.MAIN_ELEMENTS_MAX_NUMBER;
		}

	}
	
	/**
	 * Shows the "on" icon right away, then after DELAY_MILIS_ON_CLICK_LONG navigates and restores
	 * the normal icon, so the pressed state stays visible before the screen changes.
	 */
	public void gotoPortal(View view){
		ImageView ih = (ImageView)view;
		ih.setImageResource(R.drawable.icon_medium_on);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				gotoPortal();
				ImageView ih = (ImageView)view;
				ih.setImageResource(R.drawable.icon_medium);
			}
		}, Constants.DELAY_MILIS_ON_CLICK_LONG);
	}
	
	/**
	 * Needs pPortal loaded by PrepareAppTask. The local trackPageView hides the field with the
	 * same "/main" value.
	 */
	protected void gotoPortal() {
		Intent i = new Intent(MainMenuActivity.this, MainArtistPublicacionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("es.sw.viva.share.people.name", pPortal.getName());
		bundle.putString("es.sw.viva.share.people.bandcamp.id", pPortal.getBandcampId());
		bundle.putString("es.sw.viva.share.people.bandcamp.other", pPortal.getBandcampIdOther());
		i.putExtra("es.sw.viva.share.people", pPortal);
		i.putExtras(bundle);
		String trackPageView = "/main";
		((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView+" - "+pPortal.getName());
		startActivity(i);
	}

	private void cargarPeoplePortal(){
		DBAdapter db = new DBAdapter(this);
		pPortal = null;
		String selection = "TYPE=?";
		String[] args = new String[] {People.PEOPLE_TYPE_PORTAL};
		pPortal = db.findPeopleBySelection(selection, args, null, null).get(0);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog if the activity is destroyed while it is still showing, so its
		// window is not left attached.
		if(pd!=null) pd.dismiss();
		super.onDestroy();
	}
	
	@Override
    protected void onStop() {
          super.onStop();
    }
	
	@Override
    protected void onRestart() {
          super.onRestart();
    	  // When the user returns to this screen, the player resume bar is shown if a player
    	  // activity exists and a song is loaded, the same test hacerVisible uses.
    	  Log.d(this.getClass().getName(), "### onRestart");
    	  BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
  		  Song song = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getSong();
  		  if(playerA!=null && !song.equals(new Song())){
  			  mostrarPlayerResume(R.id.configuracion_layout);
  		  }
    }
	
	@Override
    protected void onStart() {
          super.onStart();
    }
	
	/**
	 * Only logs a "LUPA" search event when text has been entered; it does not navigate.
	 */
	public void search(View v){
		if(searchText!=null){
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaE().add(new Event("/search", "LUPA", searchText, 1));
		}
	}
	
	/**
	 * Same delayed pressed-icon pattern as gotoPortal(View), leading to the play list screen.
	 */
	public void gotoListaReproduccion(View view){
		ImageView ih = (ImageView)view;
		ih.setImageResource(R.drawable.icon_medium_lista_on);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				gotoListaReproduccion();
				ImageView ih = (ImageView)view;
				ih.setImageResource(R.drawable.icon_medium_lista);
			}
		}, Constants.DELAY_MILIS_ON_CLICK_LONG);
	}
	protected void gotoListaReproduccion() {
		Intent i = new Intent(MainMenuActivity.this, ListaReproduccionActivity.class);
		String trackPageView = "/lista_reproduccion";
		((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
		startActivity(i);
	}
	
	/**
	 * Opens the video list filtered to type "CLIP".
	 */
	protected void gotoTv() {
		Intent i = new Intent(MainMenuActivity.this, VideoListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("es.sw.viva.video.type", "CLIP");
		i.putExtras(bundle);
		startActivity(i);
		
	}
	
	/**
	 * Walks the featured list up to MAIN_NOVEDAD_MAX_NUMBER people. Each slide key is a prefix
	 * plus the name: the recommended string when RECOMENDADO equals "SI" ignoring case, else the
	 * news string. Two people with the same prefix and name share one key, so only the last is
	 * kept.
	 */
	private void slider(){
		mSlider = (SliderLayout)findViewById(R.id.slider);        
		HashMap<String, String> url_maps = new HashMap<String, String>();
		HashMap<String, File> file_maps = new HashMap<String, File>();
		slidePeople = new HashMap<String, People>();
		File cacheDir = Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true);;
		Iterator<People> itPeople = novedadDestacadoL.iterator();
		for (int i = 0; itPeople.hasNext() && i<Constants.MAIN_NOVEDAD_MAX_NUMBER; i++) {
			People people = itPeople.next();
			String rec = people.getRecomendado();
			String texto = getResources().getString(R.string.novedades)+"... ";
			if(StringUtils.equalsIgnoreCase(rec, "SI")){
				texto = getResources().getString(R.string.recomendados)+"... ";
			}
			url_maps.put(texto+people.getName(), people.getUrlArt());		
			slidePeople.put(texto+people.getName(), people);
			// Only people whose art can be downloaded into the cache get an entry in file_maps, so
			// they are the only ones to get a slide.
			Uri uriOrigen = Utilities.getDownloadFile(cacheDir, Uri.parse(people.getUrlArt()).toString(), true, this);
			if(uriOrigen!=null){
				file_maps.put(texto+people.getName(),
						Utilities.generateSlide(this, Uri.parse(people.getUrlArt()), cacheDir.toString(), Utilities.getFileName(people.getUrlArt()), true));	
			}
		}
		// Passing null for url_maps makes addSliders build the slides from file_maps. HashMap
		// iteration order decides the slide order, not the list order.
		addSliders(null, file_maps,BaseSliderView.ScaleType.CenterCrop);
		mSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
		mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		mSlider.setCustomAnimation(new DescriptionAnimation());
		// Each slide stays on screen for 4000 ms.
		mSlider.setDuration(4000);
	}
	
	/**
	 * Exactly one map is used: url_maps when non-null, otherwise file_maps. Every key must be
	 * present in slidePeople.
	 */
	private void addSliders(HashMap<String, String> url_maps, HashMap<String, File> file_maps, BaseSliderView.ScaleType scaleType) {
		int i=0;
		if(url_maps!=null){
			for(String name : url_maps.keySet()){
				TextSliderView textSliderView = new TextSliderView(this);
			    
			    textSliderView.getBundle()
			    	.putString("es.sw.viva.share.people.name", slidePeople.get(name).getName());
			    textSliderView.getBundle()
			    	.putString("es.sw.viva.share.people.bandcamp.id", slidePeople.get(name).getBandcampId());
			    textSliderView.getBundle()
			    	.putString("es.sw.viva.share.people.bandcamp.other", slidePeople.get(name).getBandcampIdOther());
			    textSliderView.getBundle()
		    		.putParcelable("es.sw.viva.share.people", slidePeople.get(name));
			    
			    textSliderView.setOnSliderClickListener(new MySliderClickListener(this, textSliderView));
			    
				
			    mSlider.addSlider(textSliderView);
			    i++;
			}
		}
		else if(file_maps!=null){			
			for(String name : file_maps.keySet()){
				TextSliderView textSliderView = new TextSliderView(this);
			    // bundle(new Bundle()) attaches an empty bundle first, so the following getBundle
			    // calls have somewhere to store the person extras.
			    textSliderView			    	
			    	.description(name)
			    	.image(file_maps.get(name))
			    	.setScaleType(scaleType)
			    	.bundle(new Bundle());
			    
			    textSliderView.getBundle()
			    	.putString("es.sw.viva.share.people.name", slidePeople.get(name).getName());
			    textSliderView.getBundle()
			    	.putString("es.sw.viva.share.people.bandcamp.id", slidePeople.get(name).getBandcampId());
			    textSliderView.getBundle()
			    	.putString("es.sw.viva.share.people.bandcamp.other", slidePeople.get(name).getBandcampIdOther());
			    textSliderView.getBundle()
			    	.putParcelable("es.sw.viva.share.people", slidePeople.get(name));

			    // The click listener forwards this slide's bundle, which carries the same extras
			    // as the other navigation paths.
			    textSliderView.setOnSliderClickListener(new MySliderClickListener(this, textSliderView));		    
				
			    mSlider.addSlider(textSliderView);
			    i++;
			}
		}
	}
	
	/**
	 * Keeps the slide it was created for and, on click, ignores the slider argument and opens the
	 * artist from that slide's bundle.
	 */
	public class MySliderClickListener implements BaseSliderView.OnSliderClickListener{
		Context mContext;
		TextSliderView view;
		public MySliderClickListener(Context context,TextSliderView textSliderView ) {
			mContext=context;
			view = textSliderView;
		}
		@Override
		public void onSliderClick(BaseSliderView slider) {
			gotoArtist(view.getBundle());		
		}
		
	}
	
	private void gotoArtist(Bundle bundle){
		Intent i = new Intent(this, MainArtistPublicacionActivity.class);
		i.putExtras(bundle);
		startActivity(i);
	}
	
	/**
	 * Maps a grid position straight to the same index in the list it was built with, so the grid
	 * and the list must have the same order.
	 */
	private class GridOnItemClickListener implements AdapterView.OnItemClickListener{

		List<People> lista;
		public GridOnItemClickListener(List<People> lista) {
			super();
			this.lista=lista;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				People p = this.lista.get(pos);
				Intent i = new Intent(MainMenuActivity.this, MainArtistPublicacionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("es.sw.viva.share.people.name", p.getName());
				bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
				bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
				i.putExtra("es.sw.viva.share.people", p);
				i.putExtras(bundle);
				((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView+" - "+p.getName());
				startActivity(i);
		}
		
	}	
	
	/**
	 * Does the slow work off the UI thread, then fills the screen in onPostExecute.
	 */
	private class PrepareAppTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			try{							
				activarNotificaciones();
				sincronizarBases();
				cargarPeopleList();
				cargarPeopleNameList();
				cargarNovedadesYDestacados();
				cargarPopulares();
				cargarNoticias(ParserType.ANDROID_SAX);
				cargarPublicaciones();				
				cargarPeoplePortal();
				cargarFavoritos();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}		
		/**
		 * Looks up the fragment by tag first, so a recreated activity reuses it instead of adding
		 * a second one. commitAllowingStateLoss allows the commit after the state has been saved.
		 */
		private void activarNotificaciones() {			
			FragmentManager fm = getSupportFragmentManager();
	        mWorkFragment = (ActivarNotificacionesFragment) fm.findFragmentByTag("ActivarNotificacionesFragment");
	        if (mWorkFragment == null) {
	            mWorkFragment = new ActivarNotificacionesFragment();
	            fm.beginTransaction().add(mWorkFragment, "ActivarNotificacionesFragment").commitAllowingStateLoss();
	        }
		}
		
		/**
		 * Syncs when no stored "sincronizacion" value parses with the yyyy-MM-dd HH:mm pattern, or
		 * when the server's last update is later. For example, a server time one minute after the
		 * stored one triggers a sync, while an equal time does not.
		 */
		private void sincronizarBases() {
			DBAdapter db = new DBAdapter(MainMenuActivity.this);
			Date today = new Date();
			Date lastUpdateInternet = PHPBridgeService.getLastUpdate(MainMenuActivity.this);
			String lastSincroS = db.getValor("sincronizacion");
			Date lastSincro = null;
			if(StringUtils.isNotBlank(lastSincroS)){
				SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
				try {
					lastSincro = FORMATTER.parse(lastSincroS);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(lastSincro==null ||lastUpdateInternet.after(lastSincro)){
				// On a normal start peopleList is still null here, so the full people list is
				// fetched from the server before it is written to the database.
				if(peopleList==null){
					peopleList = (ArrayList<People>)PHPBridgeService.findPeople(MainMenuActivity.this, "findPeopleBySelection");
				}
				db.sincronizeDB(peopleList);
			}
		}
		
		/**
		 * Fetches from the server and syncs without checking any timestamp.
		 */
		private void sincronizarSiempre() {
			DBAdapter db = new DBAdapter(MainMenuActivity.this);
				peopleList = (ArrayList<People>)PHPBridgeService.findPeople(MainMenuActivity.this, "findPeopleBySelection");			
				db.sincronizeDB(peopleList);
		}
			

		@Override
		protected void onPostExecute(Object result) {
			try{
				if(datosCargadosCorrectamente()){
					hacerVisible();
					setHorizontalIconTextAdapter();
					setAdapterPopularidad();
					setRssListAdapter();
					setAdapterPublicaciones();
					setAdapterFavoritos();
					activarPlayerResume();
					slider();
					pd.dismiss();
				}else{
					pd.dismiss();
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(MainMenuActivity.this, R.string.error_main, duration);
					toast.show();
				}
			}	
			catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		/**
		 * Only these five need content; news, publications and favourites may be empty or null
		 * without blocking the screen.
		 */
		private boolean datosCargadosCorrectamente() {
			return pList!=null && pList.length>0
				&& peopleList!=null && peopleList.size()>0
				&& pPortal!=null
				&& popularidadL!=null && popularidadL.size()>0
				&& novedadDestacadoL!=null && novedadDestacadoL.size()>0;
		}		
	}

	
			
}
