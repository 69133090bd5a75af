/*
 * Shows one artist's page: a top menu of links to the artist's other sections, a bold name and
 * biography, a cached picture, a favourite toggle, controls for the song already playing, and a
 * list of the artist's discography. onCreate shows a progress dialog and starts
 * PreparePlayerDiscographyTask. That task reads the artist and the Bandcamp ids from the intent
 * extras on a background thread. It also fetches and filters the discography and sorts it by date.
 * In onPostExecute the task builds the adapter, swaps in a freshly inflated layout from
 * decorateMainArtistPublicacion and dismisses the dialog. Each menu listener reads the shared
 * people field when clicked, so people must be set before the menu is built.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.sw.viva.share.adapter.MainArtistPublicacionAdapter;
import es.sw.viva.share.bandcamp.bean.Album;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.service.DateDiscographyComparator;
import es.sw.viva.share.service.PHPBridgeService;
import es.sw.viva.share.service.PlayerService;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MainArtistPublicacionActivity extends BaseDiscograhyPlayerActivity {

	/**
	 * Artist shown on this screen, filled from the intent extras inside the background task; it
	 * stays null until doInBackground has run.
	 */
	private People people;
	private String cacheDir;
	/**
	 * Cache directory resolved from the database cache path property, used by
	 * decorateMainArtistPublicacion to locate the downloaded artist picture.
	 */
	private File cacheDirF;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_artist_publicacion);
		// A placeholder adapter with no discography is installed here, so the screen has one while
		// the background task loads the real list.
		this.setAdapter(new MainArtistPublicacionAdapter(this));

		//Setear cache
		cacheDirF = Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_db_cache_path), true);
		// The directory is resolved before the task starts, so the picture lookup in
		// decorateMainArtistPublicacion always has a non-null cache directory.
		cacheDir = cacheDirF.toString();  

		// The dialog cannot be cancelled (last argument false) and is dismissed in
		// onPostExecute, or when the screen is destroyed.
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.cargando), true, false);
		PreparePlayerDiscographyTask task = new PreparePlayerDiscographyTask();
		task.execute();

	}

	/**
	 * Inflates a new copy of the screen layout and fills it from people and from the app-wide
	 * media player state. It must run only after the background task has set people, which is why
	 * onPostExecute calls it. Every getter on people is dereferenced without a null check.
	 */
	public  View decorateMainArtistPublicacion() {

		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.main_artist_publicacion, null, false);

		TextView inicioView = (TextView)v.findViewById(R.id.player_discography_menu_inicio); 
		TextView oficialView = (TextView)v.findViewById(R.id.player_discography_menu_bio); 
		TextView facebookView = (TextView)v.findViewById(R.id.player_discography_menu_facebook); 
		TextView newsView = (TextView)v.findViewById(R.id.player_discography_menu_news); 
		TextView twitterView = (TextView)v.findViewById(R.id.player_discography_menu_twitter); 
		TextView toursView = (TextView)v.findViewById(R.id.player_discography_menu_tours); 
		TextView fotosView = (TextView)v.findViewById(R.id.player_discography_menu_photos); 
		TextView videosView = (TextView)v.findViewById(R.id.player_discography_menu_videos); 

		SpannableString content = new SpannableString(" " + getResources().getString(R.string.main)+ " ");
		inicioView.setText(content);
		inicioView.setTypeface(null, Typeface.BOLD);
		v.findViewById(R.id.player_discography_menu_inicio_hover).setVisibility(View.VISIBLE);
		// The Inicio entry is the current section, so only its hover marker is made visible. The
		// entries below hide theirs.
		inicioView.setVisibility(View.VISIBLE);

		TextView s0View = (TextView)v.findViewById(R.id.player_discography_menu_s0); 
		s0View.setText(getResources().getString(R.string.separador));
		s0View.setVisibility(View.VISIBLE);


		//Oficial
		if(!StringUtils.isBlank(people.getUrlMain())){
			oficialView.setText(" " + getResources().getString(R.string.oficial)+ " ");
			oficialView.setOnClickListener(new BioClickListener(people.getUrlMain()));
			v.findViewById(R.id.player_discography_menu_bio_hover).setVisibility(View.INVISIBLE);
		}else{
			oficialView.setText("");
		}

		//Facebook
		if(!StringUtils.isBlank(people.getUrlFacebook())){
			facebookView.setText(" " + getResources().getString(R.string.facebook)+ " ");
			facebookView.setOnClickListener(new FacebookClickListener(people.getUrlFacebook()));
			v.findViewById(R.id.player_discography_menu_facebook_hover).setVisibility(View.INVISIBLE);
		}else{
			facebookView.setText("");
		}

		//Noticias
		if(!StringUtils.isBlank(people.getUrlRssNews())){
			newsView.setText(" " + getResources().getString(R.string.news)+ " ");
			newsView.setOnClickListener(new UrlRssNewsClickListener());
			v.findViewById(R.id.player_discography_menu_news_hover).setVisibility(View.INVISIBLE);
		}else{
			newsView.setText("");
		}

		//Twitter
		if(!StringUtils.isBlank(people.getTwitterName())){
			twitterView.setText(" " + getResources().getString(R.string.twitter)+ " ");
			twitterView.setOnClickListener(new TwitterClickListener());
			v.findViewById(R.id.player_discography_menu_twitter_hover).setVisibility(View.INVISIBLE);
		}else{
			twitterView.setText("");
		}

		//Tours
		if(!StringUtils.isBlank(people.getUrlRssTour())){
			toursView.setText(" " + getResources().getString(R.string.tour)+ " ");
			toursView.setOnClickListener(new UrlRssTourClickListener());
			v.findViewById(R.id.player_discography_menu_tours_hover).setVisibility(View.INVISIBLE);
		}else{
			toursView.setText("");
		}

		//Fotos
		if(people.isPhoto()){
			fotosView.setText(" " + getResources().getString(R.string.fotos)+ " ");
			fotosView.setOnClickListener(new FotoClickListener());
			v.findViewById(R.id.player_discography_menu_photos_hover).setVisibility(View.INVISIBLE);
		}else{
			fotosView.setText("");
		}

		//Videos
		if(people.isVideo()){
			videosView.setText(" " + getResources().getString(R.string.video)+ " ");
			videosView.setOnClickListener(new VideoClickListener());
			v.findViewById(R.id.player_discography_menu_videos_hover).setVisibility(View.INVISIBLE);
		}else{
			videosView.setText("");
		}

		//Separar
		TextView s1View = (TextView)v.findViewById(R.id.player_discography_menu_s1); 
		TextView s2View = (TextView)v.findViewById(R.id.player_discography_menu_s2); 
		TextView s3View = (TextView)v.findViewById(R.id.player_discography_menu_s3); 
		TextView s4View = (TextView)v.findViewById(R.id.player_discography_menu_s4); 
		TextView s5View = (TextView)v.findViewById(R.id.player_discography_menu_s5); 
		TextView s6View = (TextView)v.findViewById(R.id.player_discography_menu_s6); 

		// Separator k after entry k is shown only if entry k is present and at least one later
		// entry is present, which avoids a trailing or doubled bar. For example, with only
		// Facebook and Videos present, s2 is set because Videos follows. s1 stays empty because
		// there is no main URL, and s6 stays empty because it needs both photos and videos, giving
		// "Facebook | Videos".
		if (!StringUtils.isBlank(people.getUrlMain()) && (
				!StringUtils.isBlank(people.getUrlFacebook()) ||
				!StringUtils.isBlank(people.getUrlRssNews()) ||
				!StringUtils.isBlank(people.getTwitterName()) ||
				!StringUtils.isBlank(people.getUrlRssTour()) ||
				people.isPhoto()||
				people.isVideo())){
			s1View.setText(getResources().getString(R.string.separador));
		}
		if (!StringUtils.isBlank(people.getUrlFacebook()) && (
				!StringUtils.isBlank(people.getUrlRssNews()) ||
				!StringUtils.isBlank(people.getTwitterName()) ||
				!StringUtils.isBlank(people.getUrlRssTour()) ||
				people.isPhoto()||
				people.isVideo())){
			s2View.setText(getResources().getString(R.string.separador));
		}
		if (!StringUtils.isBlank(people.getUrlRssNews()) && (
				!StringUtils.isBlank(people.getTwitterName()) ||
				!StringUtils.isBlank(people.getUrlRssTour()) ||
				people.isPhoto()||
				people.isVideo())){
			s3View.setText(getResources().getString(R.string.separador));
		}
		if (!StringUtils.isBlank(people.getTwitterName()) && (
				!StringUtils.isBlank(people.getUrlRssTour()) ||
				people.isPhoto()||
				people.isVideo())){
			s4View.setText(getResources().getString(R.string.separador));
		}
		if (!StringUtils.isBlank(people.getUrlRssTour()) &&(
				people.isPhoto()||
				people.isVideo())){
			s5View.setText(getResources().getString(R.string.separador));
		}
		// The last separator sits between photos and videos, so both must be present.
		if (people.isPhoto()&& people.isVideo()){
			s6View.setText(getResources().getString(R.string.separador));
		}


		//Descripcion
		final View bannerBiografia = v.findViewById(R.id.bannerBiografia);
		bannerBiografia.setVisibility(View.VISIBLE);

		final View vText = v.findViewById(R.id.map_bio_text);
		String bio = "";
		if (StringUtils.isNotBlank(people.getBiografia())){
			bio = people.getBiografia();
		}
		// The name always comes before the first newline, and a blank biography becomes an empty
		// string, so the text is at least the name plus "\n".
		SpannableString spanString = new SpannableString(people.getName() + "\n" + bio);

		// Bold runs from 0 to the first newline, so only the name is bold. If the name itself held
		// a newline, the bold would stop there.
		spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.toString().indexOf("\n"), 0);
		((TextView)vText).setText(spanString);
		vText.setVisibility(View.VISIBLE);

		//Imagen
		final View iv = v.findViewById(R.id.map_image);
		// The picture is looked up in the database cache directory from onCreate, not in the
		// images directory that onPostExecute hands to the adapter.
		Uri preThumb = Utilities.getDownloadFile(cacheDirF, people.getUrlArt(), true, this);
		try {
			((ImageView)iv).setImageURI(preThumb);
		} catch (Exception e) {
			//si la imagen no se puede mostrar se ignora
		}
		iv.setVisibility(View.VISIBLE);

		// Fav button
		ImageView favButton = (ImageView) v.findViewById(R.id.fav_button);
		DBAdapter db = new DBAdapter(this);
		// The favourite icon reflects the stored state each time the layout is built; favButton
		// keeps it in sync after a toggle.
		if (db.isFavorito(people.getId())){
			favButton.setImageResource(R.drawable.fav_icon_on);
		}else{
			favButton.setImageResource(R.drawable.fav_icon_off);
		}
		favButton.setVisibility(View.VISIBLE);


		//Si estaba musica sonando o en pausa actualizo controles
		Song sBd = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSong();
		// Playback state lives in the application-wide media player bean, so a song started from
		// another screen shows here as playing.
		if (sBd.getStatus() == Song.STATUS_STARTED){
			ImageView btnPlay = (ImageView) v.findViewById(R.id.songs_ctrl_playback_play_pause);
			btnPlay.setImageResource(R.drawable.songs_ctrl_playback_pause);
		}
		// Any state other than stopped (playing or paused) shows the resume bar with "playing:
		// artist - title". The artist part is dropped when the album's artist is null.
		if (sBd.getStatus() != Song.STATUS_STOPPED){
			View songLayout = v.findViewById(R.id.song_resume_layout);
			songLayout.setVisibility(View.VISIBLE);

			// Group and child positions index the bean's shared discography list, not the list
			// loaded for this artist.
			final int groupPosition = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent();
			final int childPosition = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild();
			String artist ="";
			if (((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist() == null){
				artist = "";
			} else {
				artist = ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist() + " - ";
			}
			TextView songArtist = (TextView) v.findViewById(R.id.song_resume_text);
			songArtist.setText(getResources().getString(R.string.sonando) + " " +  artist + this.getSong(groupPosition, childPosition).getTitle());
		}


		//Si estaba en repeat, cambio el icono
		if (((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().isLooping()){
			ImageView btnLoop = (ImageView) v.findViewById(R.id.songs_ctrl_loop);
			btnLoop.setImageResource(R.drawable.songs_ctrl_loop_hover);
		}else{
			ImageView btnLoop = (ImageView) v.findViewById(R.id.songs_ctrl_loop);
			btnLoop.setImageResource(R.drawable.songs_ctrl_loop);
		}			



		return v;
	}

	/**
	 * Toggles the artist's subscription in the local database and swaps the icon to match. A short
	 * toast then confirms the new state.
	 */
	public void favButton(View view){
		DBAdapter db = new DBAdapter(this);
		if (db.isFavorito(people.getId())){
			db.uncheckPeople(people.getId());
			// findViewById returns the view itself when its own id matches, so this works when the
			// clicked view is the favourite button.
			ImageView favButton = (ImageView) view.findViewById(R.id.fav_button);
			favButton.setImageResource(R.drawable.fav_icon_off);
			Toast.makeText(this, R.string.label_suscripcion_off, Toast.LENGTH_SHORT).show();
		}else{
			db.checkPeople(people.getId());
			ImageView favButton = (ImageView) view.findViewById(R.id.fav_button);
			favButton.setImageResource(R.drawable.fav_icon_on);
			Toast.makeText(this, R.string.label_suscripcion_on, Toast.LENGTH_SHORT).show();		
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NavUtils.getParentActivityIntent(this);
	}

	/**
	 * Plays the view's background transition forward and then straight back, each over
	 * Constants.DELAY_MILIS_ON_CLICK_INT milliseconds, as a brief flash. The view's background
	 * must be a TransitionDrawable, or the cast throws ClassCastException.
	 */
	private void efectoOnClick(View view){
		TransitionDrawable trans = (TransitionDrawable) view.getBackground();
		trans.startTransition(Constants.DELAY_MILIS_ON_CLICK_INT); 
		trans.reverseTransition(Constants.DELAY_MILIS_ON_CLICK_INT);
	}

	/**
	 * Listener para ver la biografia del artista, abre un navegador.
	 *
	 */
	public class BioClickListener implements OnClickListener{

		/**
		 * URL captured when the menu is built, so later changes to people do not affect this link.
		 */
		String urlMain;
		public BioClickListener(String urlMain) {
			this.urlMain = urlMain;
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(urlMain));
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/oficial - " + people.getName());
			startActivity(intent);
		}

	}

	/**
	 * Listener para ver el facebook del artista, abre un navegador.
	 *
	 */
	public class FacebookClickListener implements OnClickListener{

		/**
		 * Facebook URL captured at construction, like the main URL in BioClickListener.
		 */
		String url;
		public FacebookClickListener(String url) {
			this.url = url;
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/facebook - " + people.getName());
			startActivity(intent);
		}

	}

	/**
	 * Listener para ver las fotos del artista, lo lleva a una activity con sus fotos.
	 *
	 */
	public class FotoClickListener implements OnClickListener{	

		public FotoClickListener() {
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			//Go to People fotos
			Intent intent = new Intent(MainArtistPublicacionActivity.this, AlbumListActivity.class);
			Bundle bundle = new Bundle();
			// The photo and video screens receive both the artist name and the whole parcelled
			// People object.
			bundle.putString("es.sw.viva.share.people.name", people.getName());
			bundle.putParcelable("es.sw.viva.share.people", people);
			intent.putExtras(bundle);
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/fotos - " + people.getName());
			startActivity(intent);
		}

	}

	/**
	 * Listener para ver las videos del artista, lo lleva a una activity con sus vides.
	 *
	 */
	public class VideoClickListener implements OnClickListener{	

		public VideoClickListener() {
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			//Go to People videos
			Intent intent = new Intent(MainArtistPublicacionActivity.this, VideoListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("es.sw.viva.share.people.name", people.getName());
			bundle.putParcelable("es.sw.viva.share.people", people);
			intent.putExtras(bundle);
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/videos - " + people.getName());
			startActivity(intent);
		}

	}
	
	/**
	 * Listener para ver el twitter del artista, lo lleva a una activity con su twitter.
	 *
	 */
	public class TwitterClickListener implements OnClickListener{	

		public TwitterClickListener() {
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			//Go to People twitter
			Intent intent = new Intent(MainArtistPublicacionActivity.this, TwitterMenuActivity.class);
			Bundle bundle = new Bundle();
			// Only the Twitter account name is passed, under the key the other screens use for the
			// artist name.
			bundle.putString("es.sw.viva.share.people.name", people.getTwitterName());
			intent.putExtras(bundle);
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/twitter_people - " + people.getName());
			startActivity(intent);
		}

	}
	/**
	 * Listener para ver las urlRssTour del artista, lo lleva a una activity con sus tours.
	 *
	 */
	public class UrlRssTourClickListener implements OnClickListener{	

		public UrlRssTourClickListener() {
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			Intent intent = new Intent(MainArtistPublicacionActivity.this, TourMenuActivity.class);
			Bundle bundle = new Bundle();
			// Tours and news receive only the parcelled People object; the target screen reads the
			// RSS URL from it.
			bundle.putParcelable("es.sw.viva.share.people", people);
			intent.putExtras(bundle);
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/conciertos - " + people.getName());
			startActivity(intent);
		}

	}

	/**
	 * Listener para ver las urlRssNews del artista, lo lleva a una activity con sus news.
	 *
	 */
	public class UrlRssNewsClickListener implements OnClickListener{	

		public UrlRssNewsClickListener() {
		}
		@Override
		public void onClick(View v) {
			efectoOnClick(v);
			//Go to People news
			Intent intent = new Intent(MainArtistPublicacionActivity.this, NewsMenuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("es.sw.viva.share.people", people);
			intent.putExtras(bundle);
			((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add("/noticias - " + people.getName());
			startActivity(intent);
		}

	}

	/**
	 * Loads and filters the discography off the UI thread and then rebuilds the screen on it.
	 * AsyncTask publishes writes made in doInBackground, including the activity's people field, to
	 * onPostExecute.
	 */
	public class PreparePlayerDiscographyTask extends AsyncTask<Object, Object, Object>{

		// Filled off the UI thread and handed to the activity in onPostExecute.
		private ArrayList<Discography> dList;

		@Override
		protected Object doInBackground(Object... params) {
			dList = new ArrayList<Discography>();

			Intent i = getIntent();
			Bundle extras = i.getExtras();
			// With no extras, nothing is loaded, dList stays empty and people stays null.
			if (extras != null) {
				PlayerService ps = new PlayerService(MainArtistPublicacionActivity.this);
				String name = extras.getString("es.sw.viva.share.people.name");
				String bandcampId = extras.getString("es.sw.viva.share.people.bandcamp.id");
				String bandcampIdOther = extras.getString("es.sw.viva.share.people.bandcamp.other");
				
				people = extras.getParcelable("es.sw.viva.share.people");

				// Releases from both Bandcamp ids go into the same list; a blank id is skipped
				// inside rellenarDiscografia.
				rellenarDiscografia(ps, name, bandcampId);
				rellenarDiscografia(ps, name, bandcampIdOther);
				
				//Discografia alternativa
				if (people.isAltDiscography()){
					// If the alternative source fails, the error is printed and the screen goes on
					// with the Bandcamp results alone.
					try {
						ArrayList<Discography> dList2 = PHPBridgeService.findDiscographyByPeopleId(people.getId(), MainArtistPublicacionActivity.this);
						dList.addAll(dList2);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				// Sorting comes after every source is merged, so releases from different sources
				// are interleaved by date.
				Collections.sort(dList, new DateDiscographyComparator());

				// The shared player list is replaced only when it is empty, so a list already
				// driving playback is left untouched.
				if (((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().getdList().isEmpty()){
					((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean().setdList(dList);
				}
			}
			return null;
		}
		
		/**
		 * Rellena la discografia
		 */
		private void rellenarDiscografia(PlayerService ps, String name, String bandcampId) {
			if (!StringUtils.isBlank(bandcampId)){
				ArrayList<Discography> dListTmp = ps.findBancampDiscographyByBandcampId(bandcampId);
				Iterator<Discography> iterator = dListTmp.iterator();
				while (iterator.hasNext()) {
					Discography d = iterator.next();

					String artist = "";
					if (d.getArtist() != null){
						artist = d.getArtist();
					}
					if (d.getAlbum_id() != null){
						if (artistMatched(name, artist,d.getTitle())){
							// Tracks are fetched only for releases that pass the name check, which
							// limits requests to the ones that can be kept.
							Album a = new Album(ps.findBandcampTracksByAlbumId(d.getAlbum_id()));
							d.setAlbum(a);

							addDiscography(d);

						}	
					}else if (d.getTrack_id() != null){
						if (name != null){
							// Spaces are removed and both sides are upper-cased, so "The Band"
							// matches an artist of "the band feat. X" through contains. A null
							// name rejects every track.
							if (artist.replaceAll(" ", "").toUpperCase().equalsIgnoreCase(name.replaceAll(" ", "").toUpperCase())||
									artist.replaceAll(" ", "").toUpperCase().contains(name.replaceAll(" ", "").toUpperCase())){


								Album a = new Album(ps.findBandcampTracksByTrackId(d.getTrack_id()));
								d.setAlbum(a);

								addDiscography(d);
							}
						}
					}
				}
			}
		}

		/**
		 * Compares with spaces stripped and case ignored. True when the artist or the title equals
		 * or contains the name; a null name always gives false. Example: name "Los Xs" becomes
		 * "LOSXS", and the title "losxs live" becomes "LOSXSLIVE", which contains it, so the album
		 * matches.
		 */
		private boolean artistMatched(String name, String artist, String title) {
			boolean rdo = false;
			if (name != null){
				if (artist.replaceAll(" ", "").toUpperCase().equals(name.replaceAll(" ", "").toUpperCase())||
						artist.replaceAll(" ", "").toUpperCase().contains(name.replaceAll(" ", "").toUpperCase())||
						title.replaceAll(" ", "").toUpperCase().equals(name.replaceAll(" ", "").toUpperCase())||
						title.replaceAll(" ", "").toUpperCase().contains(name.replaceAll(" ", "").toUpperCase())){
					rdo= true;
				}
			}
			return rdo;
		}

		/**
		 * Keeps a release only if at least one of its tracks has a non-blank streaming URL. A null
		 * track list or a list without such a track drops it; the scan stops at the first
		 * streamable track.
		 */
		private void addDiscography(Discography d) {
			List<Track> lt = d.getAlbum().getTracks();
			if (lt !=null){
				Iterator<Track> it = lt.iterator();
				boolean tiene =false;
				while(!tiene && it.hasNext()){
					Track t = it.next();
					if (t!=null && StringUtils.isNotBlank(t.getStreaming_url())){
						tiene = true;
					}
				}
				if (tiene){
					dList.add(d);
				}
			}

		}

		@Override
		protected void onPostExecute(Object result) {
			// The activity's own list is replaced with the filtered, sorted list, even when the
			// shared player list was left alone.
			MainArtistPublicacionActivity.this.dList = dList;
			MainArtistPublicacionAdapter mAdapter = new MainArtistPublicacionAdapter(MainArtistPublicacionActivity.this, dList);
			//Set Cache
			File cacheDirF = Utilities.setCacheDir(MainArtistPublicacionActivity.this, getResources().getString(R.string.property_sd_images_path), true);
			mAdapter.setCacheDir(cacheDirF);
			mAdapter.setPeople(people);
			// The menu and header can be built only now, because people is set only after
			// doInBackground has run.
			setContentView(decorateMainArtistPublicacion());
			setListAdapter(mAdapter);
			setAdapter(mAdapter);
			// The dialog is dismissed only after the new layout and adapters are in place, so the
			// user never sees the half-built screen.
			pd.dismiss();
			super.onPostExecute(result);
		}

	}
}
