/*
 * Plays the tracks of an expandable list of discographies, where each group is an album and each
 * child is one of its tracks. Playback state lives in the application's shared media player bean:
 * the selected group and child, the MediaPlayer, the discography list, the current song and the
 * loop flag. That state is shared through the application object rather than held by this
 * activity. Track taps and control buttons go through playPause or the ctrl methods, which load a
 * track in setDataSource and hand a fresh player to prepareMediaPlayer to prepare and start.
 * Completion advances with nextSong, and refreshView pushes the shared selection back into the
 * list. Analytics events and page views are queued on the application and flushed in onStop.
 */
package es.sw.viva.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.adapter.MainArtistPublicacionAdapter;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.listener.AnalyticsListenerImpl;
import es.sw.viva.share.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseDiscograhyPlayerActivity extends BaseExpandableActivity {
	
	protected int selectedChild = 0;
	
	protected int selectedParent = 0;
	
	/**
	 * Non-cancelable progress dialog shown while a player prepares in the background; each
	 * background prepare replaces it, and it is dismissed in onPostExecute or onDestroy.
	 */
	ProgressDialog pd;
	
	/**
	 * Albums shown in the list; onChildClick indexes it by the tapped group and child, and
	 * stopMediaPlayer copies it into the shared bean, so it should match the list's contents.
	 */
	protected ArrayList<Discography> dList = new ArrayList<Discography>();

	protected MainArtistPublicacionAdapter adapter;

	/** Tracks without a URI skipped in a row; reset when a track plays or the player stops. */
	private int skipped = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The page path is queued before super.onCreate, once per creation, and only leaves the
		// queue when sendStatistics runs in onStop.
		trackPageView = "/canciones";
    	trackPage();
		super.onCreate(savedInstanceState);
	}

	private void trackPage() {
		((VivaMusicShareApp) getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
	}
	
	/**
	 * Resets rather than releases the shared player, so the bean keeps a player that later calls
	 * can reset and reuse. Selection returns to group 0, child 0, and the song is replaced with a
	 * new one, so later status checks no longer see STATUS_STARTED.
	 */
	protected void stopMediaPlayer() {
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedParent(0);
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(0);
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().reset();
		((VivaMusicShareApp) getApplicationContext()).setMediaPlayerActivity(null);
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setdList(dList);
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSong(new Song());
		skipped = 0;
	}
	
	/**
	 * Automatic advance, called when a track completes or when a track without a URI is skipped.
	 * Bounds come from the shared bean's list, not from dList. Example with 5 tracks: child 4
	 * gives 4+1=5, which is not below 5, so looping wraps to child 0 and plays, while non-looping
	 * stops.
	 */
	public void nextSong() {
		if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().isLooping()) {
			if((((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1) >= ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent()).getAlbum().getTracks().size()){
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(0);
				playSelected();
			}
			else {
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild((((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1));
				playSelected();
			}
			return;
		}

		//No loop
		if((((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1) >= ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent()).getAlbum().getTracks().size()) {
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(0);
			// Stopping resets the selection to group 0, child 0, and the player, so the album ends
			// with nothing loaded rather than replaying.
			stopMediaPlayer();
			refreshView();
			return;
		}
		else {
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild((((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1));
			playSelected();
		}
	}
	
	/**
	 * Records PLAY, resets the shared player and reloads the current selection through the Uri
	 * overload of setDataSource. Load errors are printed and swallowed, so a failed track leaves
	 * the player reset with no automatic advance.
	 */
	private void playSelected() {
		// play the new song
		this.trackEvent("PLAY", 1, ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().reset();
		try {
			setDataSource(getSong(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()).getUriSong(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
			
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private void setDataSource(Uri uriSong, int groupPosition, int childPosition) throws IOException {
		// A track with no URI is skipped. Its position is recorded as the selection and nextSong
		// advances from it, or stops at the end of the album when not looping. Once every track of
		// the album has been skipped in a row, as with looping on and no track to stream, it stops.
		if(uriSong != null) {
			skipped = 0;

			// The song status is set and stored on the bean before the player exists, so the bean
			// reports STATUS_STARTED while the player is still preparing or the wifi dialog is
			// open.
			Song song = getSong(groupPosition, childPosition);
			song.setStatus(Song.STATUS_STARTED);
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSong(song);
			
			// A fresh player is built for each track; it only becomes the shared player in
			// prepareMediaPlayer, so a cancelled wifi dialog can release it without touching the
			// shared one.
			final MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType (AudioManager.STREAM_MUSIC);
			
			// On completion the track is recorded as COMPLETE, using the selection at that moment,
			// and playback advances through nextSong.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					trackEvent("COMPLETE", 1, ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
					nextSong();
				}
			});
						
			final String uri = uriSong.toString();
			
			final String album = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getTitle();
			final String artist = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist();
			
			//Si está descargada
			if(Utilities.isDownloaded(BaseDiscograhyPlayerActivity.this, song, artist, album, true, false, true)){
				// A downloaded copy is preferred and skips the wifi-only check entirely, since it
				// needs no network.
				mp.setDataSource(Utilities.getDownloaded(BaseDiscograhyPlayerActivity.this, song, artist, album));
				prepareMediaPlayer(groupPosition, childPosition, mp);
			}
			else{
				//Si no está descargada, comprobamos el check de solo wifi
				DBAdapter dba = new DBAdapter(this);
				// The dialog is asynchronous: this method returns at once, and playback only
				// continues if the user picks Always or Once.
				if(dba.isWifiOnly() && !Utilities.isWifi(BaseDiscograhyPlayerActivity.this)){//Solo acepta si es wifi y no lo es
					//Si solicitan la reproducción en wifi, preguntamos y dependiendo de la respuesta continuamos
					wifiDialog(mp, uri, groupPosition, childPosition);
				}
				else{//es wifi, o acepta 3G
					setDataSource(mp, uri);
					prepareMediaPlayer(groupPosition, childPosition, mp);
				}
			}
			
		}
		else {
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedParent(groupPosition);
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(childPosition);
			// Example with a 3-track album where no track has a URI and looping is on: child 0
			// makes skipped 1, nextSong moves to child 1 (2), then child 2 (3); 3 >= 3 stops
			// instead of looping forever.
			if(++skipped >= ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getAlbum().getTracks().size()) {
				stopMediaPlayer();
				refreshView();
				return;
			}
			nextSong();
		}
	}
	
	/**
	 * Always clears the wifi-only setting and plays. Once plays without changing it. Cancel releases
	 * the new player and resets the shared player and selection.
	 */
	private void wifiDialog(final MediaPlayer mp, final String uri, final int groupPosition, final int childPosition){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.wifi_play_dialog_message)
		.setTitle(R.string.wifi_play_dialog_title);
		
		builder.setPositiveButton(R.string.always, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				unsetWifiOnly();
				setDataSource(mp, uri);
				prepareMediaPlayer(groupPosition, childPosition, mp);
			}
		});
		builder.setNeutralButton(R.string.once, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setDataSource(mp, uri);
				prepareMediaPlayer(groupPosition, childPosition, mp);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mp.release();
				stopMediaPlayer();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
		
	}

	/**
	 * Errors are printed, not rethrown, so callers go on to prepareMediaPlayer whether or not the
	 * source was set.
	 */
	protected void setDataSource(final MediaPlayer mp, final String uri) {
		try {
			mp.setDataSource(uri);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	protected void unsetWifiOnly() {
		DBAdapter dba  = new DBAdapter(this);
		dba.unsetWifiOnly();
	}
	
	/**
	 * If the tapped position is the current selection, this toggles pause and resume. If start
	 * leaves the player not playing, as after a reset, the track is reloaded from its URI. Any
	 * other position is recorded as PLAY and loaded into a freshly reset player. The list is
	 * refreshed in every case.
	 */
	private void playPause(Uri uriSong, int groupPosition, int childPosition) {
		try {
			if(groupPosition == ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent() && childPosition == ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()){
				if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().isPlaying()) {
					pause(groupPosition, childPosition);
				} else {
					start(groupPosition, childPosition);
					// isPlaying is checked right after start to tell a paused, prepared player
					// from one with nothing loaded.
					if(!((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().isPlaying()){
						((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().reset();
						setDataSource(uriSong, groupPosition, childPosition);
						trackEvent("PLAY", 1, groupPosition, childPosition);
					}
				}
			} else {
				trackEvent("PLAY", 1, groupPosition, childPosition);
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().reset();
				this.setDataSource(uriSong, groupPosition, childPosition);
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
		refreshView();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// ctrlStop runs first, so the partial play of the old track is recorded and the selection
		// falls back to group 0, child 0. Tapping that first track therefore goes through the
		// same-position branch of playPause, while any other track takes the load branch.
		v.requestFocusFromTouch();
		ctrlStop();
		// The URI comes from this activity's dList, while later lookups by position use the shared
		// bean's list.
		playPause(Utilities.toSong(dList.get(groupPosition).getAlbum().getTracks().get(childPosition)).getUriSong(), groupPosition, childPosition);
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}
	
	/**
	 * Starts the shared player, which must already be prepared. It marks the song STATUS_STARTED,
	 * shows the pause icon and shows the now-playing bar.
	 */
	private void start(int groupPosition, int childPosition){
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().start();
		setSongSetStatus(Song.STATUS_STARTED);
		((ImageView)findViewById(R.id.songs_ctrl_playback_play_pause)).setImageResource(R.drawable.songs_ctrl_playback_pause);
		findViewById(R.id.song_resume_layout).setVisibility(View.VISIBLE);
		// A null artist is dropped; otherwise the text reads like "<sonando> Artist - Title".
		String artist = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist()==null?"":((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist() + " - ";
		((TextView)findViewById(R.id.song_resume_text)).setText(getResources().getString(R.string.sonando) + " " + artist + getSong(groupPosition, childPosition).getTitle());
	}
	
	/**
	 * Stores the changed song back on the bean; the control button icons and playPauseSongButton
	 * read the status from there.
	 */
	private void setSongSetStatus(int status){
		Song song = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSong();
		song.setStatus(status);
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSong(song);
	}
	
	/**
	 * Pushes dList, the shared selection and the image cache directory into the adapter and
	 * reattaches it. It then highlights and focuses the selected track and expands every group, so
	 * the list mirrors the shared state even after the selection changed in another activity.
	 */
	public void refreshView() {
		if(adapter != null) {
			adapter.setDiscography(dList);
			adapter.setSelectedParent(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent());
			adapter.setSelectedChild(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
			adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));
		
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		getExpandableListView().setSelectedChild(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild(), true);
		getExpandableListView().requestFocus();
		getExpandableListView().requestFocusFromTouch();

		// With no adapter attached the count is 0 and no group is expanded.
		final int count = getExpandableListView().getExpandableListAdapter() == null ? 0 : getExpandableListView().getExpandableListAdapter().getGroupCount();
		for(int i = 0; i < count; i++){
			getExpandableListView().expandGroup(i);
		}
	}
	
	/**
	 * Same status and now-playing text as start, but with the player paused and the play icon
	 * shown.
	 */
	public void pause(int groupPosition, int childPosition) {//Llamada desde el boton play
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().pause();
		setSongSetStatus(Song.STATUS_PAUSED);
		((ImageView)findViewById(R.id.songs_ctrl_playback_play_pause)).setImageResource(R.drawable.songs_ctrl_playback_play);
		findViewById(R.id.song_resume_layout).setVisibility(View.VISIBLE);
		String artist = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist()==null?"":((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist() + " - ";
		((TextView)findViewById(R.id.song_resume_text)).setText(getResources().getString(R.string.sonando) + " " + artist + getSong(groupPosition, childPosition).getTitle());
	}
	
	/**
	 * User-driven next. Like nextSong it wraps only when looping, but at the last track without
	 * looping it does nothing instead of stopping. The partial play percentage of the track being
	 * left is recorded first.
	 */
	private void ctrlNext() {
		((ImageView)findViewById(R.id.songs_ctrl_playback_next)).setImageResource(R.drawable.songs_ctrl_playback_next);

		boolean mPlay = false;
		
		if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().isLooping()) {
			if((((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1) >= ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent()).getAlbum().getTracks().size()){
				//vuelve al inicio
				this.trackEvent("PARTIAL", this.getPercentage(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(0);
				mPlay = true;
			}
			else {//avanza una canción
				this.trackEvent("PARTIAL", this.getPercentage(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1);
				mPlay = true;
			}
		} else { //sin loop
			if((((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1) >= ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent()).getAlbum().getTracks().size()){
				//no hace nada
			}
			else {//avanza una canción
				this.trackEvent("PARTIAL", this.getPercentage(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()+1);
				mPlay = true;
			}
		}
		// A playing player moves on and plays the new track. Otherwise the player is reset and
		// only the highlight moves, so the next play press loads the new selection.
		if(mPlay) {
			if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().isPlaying()) {
				//avanza una canción
				playSelected();
			}
			else {
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().reset();
				refreshView();
			}
		}
	}
	
	/**
	 * Events with value 0 or less are dropped; PLAY and COMPLETE use 1, so only a PARTIAL at 0
	 * percent, such as a stop right at the start, goes unrecorded.
	 */
	public void trackEvent(String action, int value, int groupPosition, int childPosition){
		if(value > 0) {
			(((VivaMusicShareApp) getApplicationContext()).getAnalitics().getListaE()).add(new Event("CANCIONES", action, this.getLabel(groupPosition, childPosition), Integer.valueOf(value)));
		}
	}
	
	/**
	 * The label is "Title - Artist", except that the artist is left out when it equals the fixed
	 * string compared below.
	 */
	private String getLabel(int groupPosition, int childPosition) {
		StringBuffer rdo = new StringBuffer();
		rdo.append(getSong(groupPosition, childPosition).getTitle());
		if (!StringUtils.equals(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist(), "VIVA MUSIC SHARE")) {
			rdo.append(" - " + ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList().get(groupPosition).getArtist());
		}
		return rdo.toString();
	}
	
	/**
	 * Acts on the shared selection rather than a tapped row, then sets the button icon from the
	 * resulting song status.
	 */
	private void ctrlPlayPause(View theView) {
		int selectedParent = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent();
		int selectedChild = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild();
		Song song = getSong(selectedParent, selectedChild);
		playPause(song.getUriSong(), selectedParent, selectedChild);
		if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSong().getStatus() == Song.STATUS_STARTED)//Sonando
			((ImageView)theView.findViewById(R.id.songs_ctrl_playback_play_pause)).setImageResource(R.drawable.songs_ctrl_playback_pause);
		else
			((ImageView)theView.findViewById(R.id.songs_ctrl_playback_play_pause)).setImageResource(R.drawable.songs_ctrl_playback_play);
	}
	
	/**
	 * Moves back one track within the album; child 0 never wraps to the end, even when looping.
	 */
	private void ctrlPrev() {
		((ImageView)findViewById(R.id.songs_ctrl_playback_prev)).setImageResource(R.drawable.songs_ctrl_playback_prev);
		boolean mPlay = false;
		
		if(!(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()-1 < 0)) {
			//vuelve 1 canción atrás
			this.trackEvent("PARTIAL", this.getPercentage(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild()-1);
			mPlay = true;
		} else {
			//No hace nada
		}
		if(mPlay) {
			if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().isPlaying()) {
				//vuelve una canción
				playSelected();
			}
			else {
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().reset();
				refreshView();
			}
		}
	}
	
	/**
	 * The partial percentage is read before stopMediaPlayer resets the player, because a reset
	 * player no longer reports its position.
	 */
	private void ctrlStop() {
		this.trackEvent("PARTIAL", this.getPercentage(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedParent(), ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSelectedChild());
		((ImageView)findViewById(R.id.songs_ctrl_playback_stop)).setImageResource(R.drawable.songs_ctrl_playback_stop);
		((ImageView)findViewById(R.id.songs_ctrl_playback_play_pause)).setImageResource(R.drawable.songs_ctrl_playback_play);
		findViewById(R.id.song_resume_layout).setVisibility(View.GONE);
		stopMediaPlayer();
		refreshView();
	}
	
	/**
	 * Integer percent of the current track played. Example: position 50000 of duration 200000
	 * gives 5000000 / 200000 = 25. A duration of 0 or less gives 0, which trackEvent then drops.
	 */
	private int getPercentage() {
		int percentage = 0;
		
		int duration = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().getDuration();
		if(duration > 0) {
			int currentPosition = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().getCurrentPosition();
			
			percentage = (currentPosition*100)/duration;
		}
		return percentage;
	}
	
	@Override
	protected void onStart() {
		// Refreshing before super.onStart shows any selection changed while this activity was
		// hidden.
		refreshView();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		sendStatistics();
		super.onStop();
	}
	
	/**
	 * Each queued event and page view is sent through a new listener, and each queue is then
	 * replaced with an empty list so nothing is sent twice.
	 */
	private void sendStatistics() {
		analyticsListener = new AnalyticsListenerImpl(this);
		
		List<Event> listaE = ((VivaMusicShareApp) getApplicationContext()).getAnalitics().getListaE();
		for (Event event : listaE) {
			analyticsListener.trackEvent(event);
		}
		((VivaMusicShareApp) getApplicationContext()).getAnalitics().setListaE(new ArrayList<Event>());
		
		
		List<String> listaP = ((VivaMusicShareApp) getApplicationContext()).getAnalitics().getListaP();
		for (String pageView : listaP) {
			analyticsListener.trackPageView(pageView);
		}
		((VivaMusicShareApp) getApplicationContext()).getAnalitics().setListaP(new ArrayList<String>());
	}
	
	@Override
	protected void onDestroy() {
		// A progress dialog still showing is dismissed so it does not outlive the activity's
		// window.
		if(pd!=null) pd.dismiss();
		super.onDestroy();
	}
	

	/**
	 * The new player replaces the shared one only here, and the previous one is released. While
	 * the wifi dialog is open, the app still holds the previous player, which the caller has
	 * already reset.
	 */
	private void prepareMediaPlayer(Integer groupPosition, Integer childPosition, MediaPlayer mp) {
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().release();
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setMp(mp);
		((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().setOnErrorListener(new MyOnErrorListener());
		((VivaMusicShareApp) getApplicationContext()).setMediaPlayerActivity(BaseDiscograhyPlayerActivity.this);
		// While finishing, the player is prepared and started synchronously on this thread.
		// Otherwise a progress dialog blocks input and PrepareMediaPlayerTask prepares it in the
		// background. In both cases start runs before the selection is written to the bean.
		if(this.isFinishing()) {
			try {
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(groupPosition != null && childPosition != null) {
				start(groupPosition, childPosition);
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedParent(groupPosition);
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(childPosition);
			} else {
				start(groupPosition, childPosition);
			}
			
			refreshView();
		} else {
			// The arguments are an empty title, an indeterminate spinner and cancelable set to
			// false.
			pd = ProgressDialog.show(BaseDiscograhyPlayerActivity.this, "", getResources().getString(R.string.cargando), true, false);
		    PrepareMediaPlayerTask task = new PrepareMediaPlayerTask();
		    task.execute(groupPosition, childPosition);
		}
	}
	
	/**
	 * Returning false makes MediaPlayer call the completion listener after an error, so a failing
	 * track is recorded as COMPLETE and playback advances through nextSong.
	 */
	public class MyOnErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}
	
	/**
	 * Looks the track up in the shared bean's list, not in dList, so positions must refer to the
	 * list last stored on the bean.
	 */
	protected Song getSong(int groupPosition, int childPosition){
		return Utilities.getSong(this, ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getdList(), groupPosition, childPosition);
	}
	
	/**
	 * Shows the pressed image at once, then runs the action after 500 ms on a Handler for the
	 * calling thread. The ctrl method restores the normal image. The other button handlers below
	 * follow the same pattern.
	 */
	public void nextSongButton(View theView){
		ImageView imageView = (ImageView)theView;
		imageView.setImageResource(R.drawable.songs_ctrl_playback_next_hover);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  public void run() {
			  ctrlNext();
		  }
		}, 500);
	}
	
	/**
	 * The pressed image follows the status before the toggle: pause while playing, play otherwise.
	 */
	public void playPauseSongButton(View theView) {
		if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSong().getStatus() == Song.STATUS_STARTED)//Sonando
			((ImageView)theView).setImageResource(R.drawable.songs_ctrl_playback_pause_hover);
		else
			((ImageView)theView).setImageResource(R.drawable.songs_ctrl_playback_play_hover);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  public void run() {
			  ctrlPlayPause(theView);
		  }
		}, 500);
		
	}
	
	public void prevSongButton(View theView) {
		((ImageView)theView).setImageResource(R.drawable.songs_ctrl_playback_prev_hover);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  public void run() {
			  ctrlPrev();
		  }
		}, 500);
	}
	
	public void stopSongButton(View theView) {
		((ImageView)theView).setImageResource(R.drawable.songs_ctrl_playback_stop_hover);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  public void run() {
			  ctrlStop();
		  }
		}, 500);
	}
	
	/**
	 * The image is chosen from the loop flag before ctrlLoop flips it 500 ms later.
	 */
	public void loopSongButton(View theView) {
		if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().isLooping())
			((ImageView)theView).setImageResource(R.drawable.songs_ctrl_loop);
		else
			((ImageView)theView).setImageResource(R.drawable.songs_ctrl_loop_hover);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  public void run() {
			  ctrlLoop();
		  }
		}, 500);
	}
	
	/**
	 * Flips the shared loop flag, which nextSong and ctrlNext read; turning it on is the same
	 * whether or not the player is playing.
	 */
	public void ctrlLoop() {
		if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().isLooping())
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setLooping(false);
		else if(((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().isPlaying())
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setLooping(true);
		else
			((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setLooping(true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Carries the two boxed positions from doInBackground to onPostExecute, since the task passes
	 * Objects.
	 */
	private class Par
	{
		private Integer groupPosition;
		private Integer childPosition;
		
		public Par(Integer groupPosition, Integer childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		
		public Integer getGroupPosition() {
			return groupPosition;
		}

		public Integer getChildPosition() {
			return childPosition;
		}
	}

	private class PrepareMediaPlayerTask extends AsyncTask<Object, Object, Object> {
		
	    @Override
		protected Object doInBackground(Object... params) {
	        try{
	        	((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getMp().prepare();
	        }catch(Exception aex){
	        	aex.printStackTrace();
	        }
	        
	        return new Par((Integer)params[0],(Integer)params[1]);
	    }

	    /** The system calls this to perform work in the UI thread and delivers
	      * the result from doInBackground() */
	    @Override
	    protected void onPostExecute(Object result) {
			// Runs on the UI thread, so start and the view updates inside it may touch widgets.
			Integer groupPosition = ((Par)result).getGroupPosition();
			Integer childPosition = ((Par)result).getChildPosition();
			
			if(groupPosition != null && childPosition != null) {
				start(groupPosition, childPosition);
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedParent(groupPosition);
				((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().setSelectedChild(childPosition);
			} else {
				start(groupPosition, childPosition);
			}
	    	
	    	// Dismisses the dialog held in pd when this runs; a later prepare that replaced pd
	    	// would have its dialog dismissed instead.
	    	pd.dismiss();
	        refreshView();
	        super.onPostExecute(result);
	    }
	}

	/**
	 * The adapter stays unused until refreshView, which fills it and attaches it to the list.
	 */
	public void setAdapter(MainArtistPublicacionAdapter adapter) {
		this.adapter = adapter;
	}

	public ProgressDialog getPd() {
		return pd;
	}

	public void setPd(ProgressDialog pd) {
		this.pd = pd;
	}

	public MainArtistPublicacionAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Also updates the play button inside the given activity, so a screen other than this one can
	 * show the paused state.
	 */
	public void pause(int groupPosition, int childPosition, Activity act) {
		pause(groupPosition, childPosition);
		((ImageView)act.findViewById(R.id.songs_ctrl_playback_play_pause)).setImageResource(R.drawable.songs_ctrl_playback_play);
	}
}
