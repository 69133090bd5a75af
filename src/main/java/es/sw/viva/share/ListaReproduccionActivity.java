/*
 * Shows the stored play list as a drag-and-drop track list. onCreate installs an empty adapter and
 * shows a progress dialog. PreparePlayerDiscographyTask then reads the play list tracks from
 * DBAdapter off the UI thread and wraps them in one Album inside one Discography. onPostExecute
 * hands that list to the activity and builds an adapter in drag-drop and play list mode. It then
 * rebuilds the content through decorate, which shows a message when the list has no tracks.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dragdrop.listview.DragNDropListView;
import com.android.dragdrop.listview.DragNDropListaReproduccionListener;

import es.sw.viva.share.adapter.MainArtistPublicacionAdapter;
import es.sw.viva.share.bandcamp.bean.Album;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListaReproduccionActivity extends BaseDiscograhyPlayerActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_tracks);
		setAdapter(new MainArtistPublicacionAdapter(this));
		
		this.pd=ProgressDialog.show(this, "", getResources().getString(R.string.cargando), true, false);
		PreparePlayerDiscographyTask task = new PreparePlayerDiscographyTask();
		task.execute();
	}
	
	/**
	 * Needs the activity's dList to be set, with at least one element, before it runs;
	 * onPostExecute assigns it first.
	 */
	public View decorate() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.player_tracks, null, false);
		
		DragNDropListView dndListView = (DragNDropListView)v.findViewById(android.R.id.list);
		// A long press starts a drag; the listener gets this activity so it can act on reordering.
		dndListView.setDragOnLongPress(true);
		dndListView.setDragNDropListener(new DragNDropListaReproduccionListener(this));
		
		dndListView.setAdapter(adapter);
		
		TextView mensajeView = (TextView)v.findViewById(R.id.lista_vacia);
		// Tracks are converted to songs only to decide whether the empty message is shown.
		List<Track> trackList = this.dList.get(0).getAlbum().getTracks();
		List<Song> songList = new ArrayList<Song>();
		if(trackList!=null){
			for(Track track:trackList){
				songList.add(Utilities.toSong(track));
			}
		}
		// Show the empty-list message only when there are no tracks
		if (songList==null||songList.isEmpty()){
			mensajeView.setVisibility(View.VISIBLE);
		}
		else{
			mensajeView.setVisibility(View.GONE);
		}
	
		return v;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NavUtils.getParentActivityIntent(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public class PreparePlayerDiscographyTask extends AsyncTask {

		// Filled off the UI thread and handed to the activity in onPostExecute.
		private ArrayList<Discography> dList;

		@Override
		protected Object doInBackground(Object... params) {
			// The list always gets exactly one Discography, even with no tracks, so decorate's
			// dList.get(0) has an element.
			dList = new ArrayList<Discography>();
			Discography d = new Discography();
			Album a = new Album();
			DBAdapter db = new DBAdapter(ListaReproduccionActivity.this);
			List<Track> ltracks = db.findTrackByListaReproduccion();
			// A null or empty result from the database leaves the album with no tracks.
			if(ltracks!=null && ltracks.size()>0){
				for(Track track:ltracks){
					a.addTrack(track);
				}
			}
			
			d.setAlbum(a);
			dList.add(d);
			
			return null;
		}


		@Override
		protected void onPostExecute(Object result) {
			// Assigned on the UI thread and before decorate, which reads the activity's dList.
			ListaReproduccionActivity.this.dList = dList;
			adapter = new MainArtistPublicacionAdapter(
					ListaReproduccionActivity.this,dList);
			adapter.setDragDrop(true);
			adapter.setListaReproduccion(true);
			// Sets the row layout used by the adapter.
			adapter.resourceLayout = R.layout.player_tracks;
			setContentView(decorate());
			setListAdapter(adapter);
			setAdapter(adapter);
			
			
			// Dismissed only after the new content and adapter are in place.
			pd.dismiss();
			super.onPostExecute(result);
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		BaseDiscograhyPlayerActivity playerA=((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerActivity();
		Song song = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerBean().getSong();
		if (playerA!=null){
			// A song equal to a freshly built Song counts as no song loaded, so the resume bar is
			// only shown for a real song.
			if(!song.equals(new Song())){
				mostrarPlayerResume(R.id.player_tracks_layout);
			}
		}
	}	
}
