/*
 * Shows an action dialog for a song when a view is clicked. The first item adds the song to the
 * stored playlist or removes it. A second item shows the lyrics, but only when the song has some.
 * onClick looks the song up in DBAdapter, first by id and then by the title of
 * song.toTrack(artist), to choose the first item's label. SongDialog repeats that lookup when an
 * item is picked, so item 0 acts on the current database state. Choosing lyrics replaces the
 * activity's whole content view and wires the close icon to CloseLyricsListener.
 */
package es.sw.viva.share.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import es.sw.viva.share.ListaReproduccionActivity;
import es.sw.viva.share.MainArtistPublicacionActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.bandcamp.bean.Track;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SongDialogListener implements View.OnClickListener {
	private Context mContext;
	
	/**
	 * Layout id of the calling screen. It decides whether a deletion restarts the playlist screen
	 * and which view the lyrics are shown in.
	 */
	public int resourceLayout;
	public Song song;
	public String artist;
	
	/**
	 * context must be an Activity, because the lyrics action casts it.
	 */
	public SongDialogListener(int resourceLayout, Song song, String artist,
			Context context) {
		this.resourceLayout = resourceLayout;
		this.song = song;
		this.artist = artist;
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.dialog_acciones_title);
		
		boolean cancionExistente=false;
		DBAdapter db = new DBAdapter(mContext);
		Track track = db.getTrackById(song.getId());
		if (track==null)
			track=db.getTrackByTitle(song.toTrack(artist).getTitle());
		if (track!=null) {
			cancionExistente=true;
		}
		// Items are appended in order, so the playlist action is always index 0 and lyrics, when
		// present, index 1, matching the cases in SongDialog.
		String[] acciones = ArrayUtils.EMPTY_STRING_ARRAY;
		if (cancionExistente) {
			acciones = ArrayUtils.add(acciones, mContext.getResources().getString(
					R.string.dialog_acciones_delete_song));
		} else {
			acciones = ArrayUtils.add(acciones, mContext.getResources().getString(
					R.string.dialog_acciones_insert_song));
		}
		// Si no tiene letras, no añadimos la opción
		if(StringUtils.isNotBlank(song.getLyrics())){
			acciones = ArrayUtils.add(acciones, mContext.getResources().getString(
					R.string.dialog_acciones_lyrics));
		}
		builder.setItems(acciones, new SongDialog());
		final AlertDialog dialog = builder.create();
		dialog.show();
    
  }
	
	/**
	 * The which argument follows the order of the items array built in onClick.
	 */
	public class SongDialog implements DialogInterface.OnClickListener{

		@Override
    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
			DBAdapter db = new DBAdapter(mContext);
			// Existence is re-read with the same title fallback used when building the list.
			Track track = db.getTrackById(song.getId());
			if (track==null)
				track=db.getTrackByTitle(song.toTrack(artist).getTitle());
			boolean cancionExistente=false;
			if (track!=null) {
				cancionExistente=true;
			}
			switch (which) {
			// Add to or remove from playlist
			case 0: {
				// Insertion builds a new Track from song.toTrack(artist). Deletion uses the stored
				// track's own id, which can differ from song.getId() when the track was found by
				// title.
				if (!cancionExistente) {
					db = new DBAdapter(mContext);
					db.insert(song.toTrack(artist));
				} else {
					db = new DBAdapter(mContext);
					db.deleteTrackById(track.getTrack_id());
					Intent i = null;
					// Only the playlist screen is restarted after a deletion; other screens are
					// left as they are.
					if (resourceLayout == R.layout.player_tracks) {
						i = new Intent(mContext,
								ListaReproduccionActivity.class);
						mContext.startActivity(i);
					}
				}
				break;
			}
			// Lyrics
			case 1: {
				final LayoutInflater vi = ((Activity) mContext).getLayoutInflater();
				View v;
				// When the layout is main_artist_publicacion, mContext must be
				// MainArtistPublicacionActivity, which builds its own decorated view. Any other
				// layout is inflated bare, with no parent.
				if (resourceLayout == R.layout.main_artist_publicacion) {
					v = ((MainArtistPublicacionActivity) mContext).decorateMainArtistPublicacion();
				} else {
					v = vi.inflate(resourceLayout, null);
				}
				TextView tv = (TextView) v.findViewById(R.id.map_lyrics);
				tv.setVisibility(View.VISIBLE);
				ScrollView sv = (ScrollView) v.findViewById(R.id.map_lyrics_scroll);
				sv.setVisibility(View.VISIBLE);
				TextView tvi = (TextView) v.findViewById(R.id.map_lyrics_inner);
				tvi.setVisibility(View.VISIBLE);
				// Example: title Hola and artist Ana give "Hola (Ana)\n\n" followed by the lyrics;
				// a blank artist drops the parentheses.
				String sArtist = StringUtils.isBlank(artist) ? ""
						: " (" + artist + ")";
				SpannableString spanString = new SpannableString(song.getTitle()
						+ sArtist + "\n\n" + song.getLyrics());
				// Bold covers everything before the first newline, which is the title and artist
				// line. In the example that is characters 0 to 10.
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
						spanString.toString().indexOf("\n"), 0);
				tvi.setText(spanString);
				
				ImageView iv = (ImageView) v.findViewById(R.id.map_close_icon);
				iv.setVisibility(View.VISIBLE);
				// CloseLyricsListener finds these views through the activity, which works because
				// v becomes the content view in the next step.
				iv.setOnClickListener(new CloseLyricsListener(mContext));
				
				((Activity) mContext).setContentView(v);
				break;
			}
			}
		}
	
	}
}
