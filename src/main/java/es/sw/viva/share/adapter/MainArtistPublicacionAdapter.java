/*
 * Shows albums as groups and their tracks as children of an expandable list, and runs the
 * downloads started from its rows. Rows are drawn from the Discography list, where album and track
 * inProgress and inQueue flags decide which download icon appears. Click listeners set those flags
 * and start an AsyncTask; each task clears the flags and calls notifyDataSetChanged so the rows
 * redraw. Album art loads in ImageGetterAsyncTask, which finds its target ImageView in
 * imgContainer by group index. Drag-and-drop callbacks reorder tracks in the same list, and
 * downloaded files that carry no tag are tagged with jaudiotagger.
 */
package es.sw.viva.share.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dragdrop.listview.DragNDropListeners;

import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.ParUriLength;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.listener.CloseLyricsListener;
import es.sw.viva.share.listener.GotoUrlListener;
import es.sw.viva.share.listener.SongDialogListener;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class MainArtistPublicacionAdapter extends BaseExpandableListAdapter implements DragNDropListeners {
	private Context mContext;
	/**
	 * Each entry is one group, and its album's track list gives the children; the download and
	 * drag code edit these objects in place.
	 */
	private ArrayList<Discography> items;
	/**
	 * Group and child index of the highlighted row, seeded from the application's media player
	 * bean; -1 after a drop matches no row.
	 */
	private int selectedParent;
	private int selectedChild;
	/**
	 * ImageViews indexed by group position, filled by getGroupView and read when an art download
	 * finishes.
	 */
	private List<ImageView> imgContainer;
	/**
	 * Starts as an empty People so people.getName() in decorateChild works before setPeople is
	 * called.
	 */
	private People people = new People();
	/**
	 * Folder for art downloads and thumbnails; setCacheDir must be called before a group with a
	 * non-numeric art value is drawn, since the image task calls cacheDir.toString().
	 */
	private File cacheDir;
	/**
	 * Passed to every SongDialogListener built in decorateChild.
	 */
	public int resourceLayout = R.layout.main_artist_publicacion;
	
	/**
	 * When true, each track row shows its drag handle icon.
	 */
	boolean dragDrop = false;
	/**
	 * When true, every group row is drawn as the playlist header instead of album details.
	 */
	boolean listaReproduccion = false;
	
	/**
	 * Leaves items null, so setDiscography must supply the list before the adapter is drawn.
	 */
	public MainArtistPublicacionAdapter(Context context) {
		mContext = context;
		selectedParent = ((VivaMusicShareApp) mContext.getApplicationContext()).getMediaPlayerBean().getSelectedParent();
		selectedChild = ((VivaMusicShareApp) mContext.getApplicationContext()).getMediaPlayerBean().getSelectedChild();
		imgContainer = new ArrayList<ImageView>();
	}
	
	public MainArtistPublicacionAdapter(Context context, ArrayList<Discography> items) {
		this.items = items;
		mContext = context;
		selectedParent = ((VivaMusicShareApp) mContext.getApplicationContext()).getMediaPlayerBean().getSelectedParent();
		selectedChild = ((VivaMusicShareApp) mContext.getApplicationContext()).getMediaPlayerBean().getSelectedChild();
		imgContainer = new ArrayList<ImageView>(items.size());
	}
	
	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setPeople(People people) {
		this.people = people;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are handed out as Song objects built by Utilities.getSong, not as the Track
		// stored in the album.
		return Utilities.getSong(mContext, items, groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Uses the track's own id, which hasStableIds reports as stable.
		return items.get(groupPosition).getAlbum().getTracks().get(childPosition).getTrack_id();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The same song_2 layout serves every child, so decorateChild resets per-row state
			// that a recycled view may still carry.
			v = vi.inflate(R.layout.song_2, null);
		}
		Song s = Utilities.getSong(mContext, items, groupPosition, childPosition);
		if (s != null) {
			TextView posView = (TextView) v.findViewById(R.id.position);
			TextView titleView = (TextView) v.findViewById(R.id.title);
			TextView durationView = (TextView) v.findViewById(R.id.duration);

			if (posView != null) {
				posView.setText(new StringBuilder(Integer.toString(s.getPos()))
						.append(".").toString());
			}
			if (titleView != null) {
				titleView.setText(s.getTitle());
			}
			if (durationView != null) {
				durationView.setText(s.getDuration());
			}
			// Decoration happens only when Utilities.getSong returns a song; otherwise the row
			// keeps whatever it showed before.
			v = decorateChild(v, groupPosition, childPosition);
		}
		if (((Song) getChild(groupPosition, childPosition)).getDownloadable() != null &&
				((Song) getChild(groupPosition, childPosition)).getDownloadable().equalsIgnoreCase(Constants.DOWNLOADABLE)) {
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the list, the entry, its album or its track list is null, so an album
		// with no loaded tracks shows as an empty group.
		return (items != null && items.get(groupPosition) != null && items.get(groupPosition).getAlbum() != null && items.get(groupPosition).getAlbum().getTracks() != null) ? items.get(groupPosition).getAlbum().getTracks().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		Long albumId = items.get(groupPosition).getAlbum_id();
		// A null album id becomes 0; with hasStableIds true, several albums without ids share that
		// id.
		return (albumId != null) ? albumId : 0;
	}

	/**
	 * Each draw also expands the group and hides the group indicator on the parent, which must be
	 * an ExpandableListView, so every album stays open.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.player_discography_cab, null);
		}

		// The playlist header uses a fixed icon and string and skips art, release date, link and
		// download icon.
		if (listaReproduccion) {
			
			ImageView iv = (ImageView) v.findViewById(R.id.pdc_image);
			iv.setImageResource(R.drawable.icon_medium_lista);
			
			TextView tv = (TextView) v.findViewById(R.id.pdc_text1);
			tv.setText(R.string.lista_reproduccion_min);
			
		} else {

			ImageView iv = (ImageView) v.findViewById(R.id.pdc_image);
			// Kept at groupPosition (the list grows with empty entries up to it), replacing the view
			// an earlier draw left there. ImageGetterAsyncTask finds the ImageView by this index.
			while (imgContainer.size() <= groupPosition) {
				imgContainer.add(null);
			}
			imgContainer.set(groupPosition, iv);
			if (items.get(groupPosition).getSmall_art_url() != null
					&& !items.get(groupPosition).getSmall_art_url().isEmpty()) {
				String smallArt = items.get(groupPosition).getSmall_art_url();
				boolean imageResource = false;
				// A numeric art value is taken as a drawable resource id and set at once; any
				// other value, such as a URL, is fetched in the background and fills the ImageView
				// later.
				if (NumberUtils.isNumber(smallArt)) {
					imageResource = true;
				}
				if (!imageResource) {
					ImageGetterAsyncTask at = new ImageGetterAsyncTask();
					at.execute(smallArt, groupPosition);
				} else {
					iv.setImageResource(Integer.parseInt(smallArt));
				}

			} else {
				iv.setImageResource(R.drawable.image_not_found);
			}

			TextView tv = (TextView) v.findViewById(R.id.pdc_text1);
			tv.setText(items.get(groupPosition).getTitle());

			TextView tv2 = (TextView) v.findViewById(R.id.pdc_release_date);
			String releaseDate = items.get(groupPosition).getRelease_date();
			// A blank date shows nothing; otherwise the first letter is upper-cased and the text
			// wrapped in parentheses, so "live" becomes "(Live)".
			if (StringUtils.isBlank(releaseDate)) {
				tv2.setText("");
			} else {
				tv2.setText("(" + StringUtils.capitalize(releaseDate) + ")");
			}
			// The link icon appears only for Bandcamp albums with a URL and opens that URL;
			// otherwise it is set to GONE so it takes no space.
			if (items.get(groupPosition).isBandcamp()
					&& StringUtils.isNotBlank(items.get(groupPosition).getUrl())) {
				ImageView ivbc = (ImageView) v.findViewById(R.id.pdc_b_bandcamp);
				ivbc.setVisibility(View.VISIBLE);
				ivbc.setOnClickListener(new GotoUrlListener(mContext,
						items.get(groupPosition).getUrl()));
			} else {
				v.findViewById(R.id.pdc_b_bandcamp).setVisibility(View.GONE);
			}

			ImageView iconDView = (ImageView) v.findViewById(R.id.pdc_b_bandcamp2); // download
			ProgressBar bar = (ProgressBar) v.findViewById(R.id.iconDownloadableProgress);

			// While the album download runs, the group icon is hidden; afterwards it returns only
			// if some track is still not downloaded.
			if (items.get(groupPosition).getAlbum().isInProgress()) {
				if (iconDView != null) {
					iconDView.setVisibility(View.GONE);
				}		
			} else {
				// Checks each track on disk, in the database and in its tags.
				if (isDownloadableDiscography(groupPosition, true)) {	
					iconDView.setImageResource(R.drawable.download_icon);
					iconDView.setVisibility(View.VISIBLE);		
					iconDView.setOnClickListener(new DownloadDiscographyListener(
									mContext, items.get(groupPosition), groupPosition));
				} else {
					iconDView.setVisibility(View.INVISIBLE);	
				}
			}
			
		}
		((ExpandableListView) parent).expandGroup(groupPosition);
		((ExpandableListView) parent).setGroupIndicator(null);
		((ExpandableListView) parent).requestFocusFromTouch();
		return v;
	}
	
	/**
	 * Returns true only for a Bandcamp album whose downloadable value matches
	 * Constants.DOWNLOADABLE ignoring case and that has at least one track Utilities.isDownloaded
	 * rejects. With 10 tracks of which 9 are downloaded it returns true; with all 10 downloaded,
	 * or with an empty track list (0 equals 0), it returns false. checkFileSystem is passed
	 * straight to Utilities.isDownloaded.
	 */
	private boolean isDownloadableDiscography(int groupPosition, boolean checkFileSystem) {
		boolean rdo = false;
		if ((items.get(groupPosition).isBandcamp())
				&& (Constants.DOWNLOADABLE.equalsIgnoreCase(items.get(groupPosition)
						.getDownloadable()))) {
			rdo = true; // disco descargable de bandcamp
			List<Track> lt = items.get(groupPosition).getAlbum().getTracks();
			int total = 0;
			for (Track track : lt) {
				boolean d = Utilities.isDownloaded(mContext, Utilities.toSong(track), items.get(groupPosition).getArtist(), items.get(groupPosition).getTitle(), checkFileSystem, true, true);
				if (d) {
					total += 1; 
				}
			}
			if (lt.size() == total) {  // todos están descargados
				rdo = false;
			}
		} 
		return rdo;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Sets the play state icon, download indicator, link and dialog icons, selection and text
	 * colours of one track row, and returns the same view.
	 */
	private View decorateChild(View v, int groupPosition, int childPosition) {
		Song ss = Utilities.getSong(mContext, items, groupPosition,
				childPosition);
		Song sCtx = ((VivaMusicShareApp) mContext.getApplicationContext())
				.getMediaPlayerBean().getSong();
		ImageView iconView = (ImageView) v.findViewById(R.id.iconLine);
		iconView.setImageDrawable(null);
		// pintamos el estado de reproducción
		if (iconView != null) {
			// Play or pause is drawn only when this song equals the one in the media player bean,
			// so other rows with a leftover status show no icon.
			if (ss.getStatus() == Song.STATUS_STARTED && ss.equals(sCtx)) {
				iconView.setImageResource(R.drawable.play_icon);
			} else if (ss.getStatus() == Song.STATUS_PAUSED
					&& ss.equals(sCtx)) {
				iconView.setImageResource(R.drawable.pause_icon);
			} else {
				iconView.setImageDrawable(null);
			}
		}

		// pintamos si se puede o no descargar
		ImageView iconDView = (ImageView) v.findViewById(R.id.iconDownloadable); 
		ProgressBar iconDProgressView = (ProgressBar) v.findViewById(R.id.iconDownloadableProgress);
		
		// Rows are recycled through convertView, so both indicators and the download handler are
		// reset before the branches below.
		iconDView.setVisibility(View.INVISIBLE);
		iconDView.setOnClickListener(null);
		iconDProgressView.setVisibility(View.GONE);

		
		
		// The branches run in priority order: a running download shows the spinner, a queued track
		// the queued icon, a downloaded one the downloaded icon, and a downloadable one the
		// clickable download icon. A track matching none keeps the hidden icon set above.
		if (items.get(groupPosition).getAlbum().getTracks().get(childPosition).isInProgress()) {
			if (iconDView != null) {
				iconDProgressView.setVisibility(View.VISIBLE);
				iconDView.setVisibility(View.GONE);
			}
		} else if (items.get(groupPosition).getAlbum().getTracks().get(childPosition).isInQueue()) {
			if (iconDView != null) {
				iconDView.setImageResource(R.drawable.downloaded_icon_prepared_to);
				iconDView.setVisibility(View.VISIBLE);
			}
		} else if (Utilities.isDownloaded(mContext, ss,
				items.get(groupPosition).getArtist(), items
						.get(groupPosition).getTitle(), true, true, true)) {
			if (iconDView != null) {
				iconDView.setImageResource(R.drawable.downloaded_icon);
				iconDView.setVisibility(View.VISIBLE);
			}
		} else if (isDownloadable(ss.getId(), ss.getDownloadable())) {
			if (iconDView != null) {
				iconDView.setImageResource(R.drawable.download_icon);
				iconDView.setOnClickListener(new DownloadListener(ss, items
						.get(groupPosition).getArtist(), items
						.get(groupPosition).getTitle(), groupPosition,
						childPosition));
				iconDView.setVisibility(View.VISIBLE);
			}
		}
		
		ImageView iconLinkView = (ImageView) v.findViewById(R.id.iconLink); // Bandcamp
																			// link
		
		// bandcamp link
		if (StringUtils.isNotBlank(ss.getLink())) {
			iconLinkView.setVisibility(View.VISIBLE);
			// A link containing Constants.BANDCAMP_STRING gets the Bandcamp icon and any other
			// link the plain one; both open the link.
			if (ss.getLink().contains(Constants.BANDCAMP_STRING)) {
				iconLinkView.setImageResource(R.drawable.link_bc_icon);
			} else {
				iconLinkView.setImageResource(R.drawable.link_icon);
			}
			iconLinkView.setOnClickListener(new GotoUrlListener(mContext, ss
					.getLink()));
		} else {
			iconLinkView.setVisibility(View.INVISIBLE);
		}

		// dialog
	ImageView iconSongDialog = (ImageView) v.findViewById(R.id.iconDialog);
		iconSongDialog.setVisibility(View.VISIBLE);
		iconSongDialog.setImageResource(R.drawable.icon_dialog);
		// The dialog listener gets a fresh Song from Utilities.getSong and the people name as they
		// are when the row is drawn.
		iconSongDialog.setOnClickListener(new SongDialogListener(
				resourceLayout, Utilities.getSong(mContext, items,
						groupPosition, childPosition), people.getName(),
				mContext));

		// seleccion
		if (groupPosition == selectedParent
				&& childPosition == selectedChild) {
			// Only the row at selectedParent and selectedChild is marked; after onDrop both are
			// -1, so no row matches.
			v.setSelected(true);
			v.requestFocusFromTouch();
		}

		// A song without a URI cannot be clicked or focused, hides its dialog icon and greys its
		// text; songs with a URI get the enabled colour back, which recycled rows need.
		if (ss.getUriSong() == null) {
			v.setClickable(false);
			v.setFocusable(false);
			iconSongDialog.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) v.findViewById(R.id.position);
			tv.setTextColor(mContext.getResources().getColor(
					R.color.text_disabled));

			TextView tv1 = (TextView) v.findViewById(R.id.title);
			tv1.setTextColor(mContext.getResources().getColor(
					R.color.text_disabled));

			TextView tv2 = (TextView) v.findViewById(R.id.duration);
			tv2.setTextColor(mContext.getResources().getColor(
					R.color.text_disabled));
		} else {
			TextView tv = (TextView) v.findViewById(R.id.position);
			tv.setTextColor(mContext.getResources().getColor(
					R.color.text_enabled));

			TextView tv1 = (TextView) v.findViewById(R.id.title);
			tv1.setTextColor(mContext.getResources().getColor(
					R.color.text_enabled));

			TextView tv2 = (TextView) v.findViewById(R.id.duration);
			tv2.setTextColor(mContext.getResources().getColor(
					R.color.text_enabled));
		}
		
		// DragDrop
		if (dragDrop) {
			((ImageView) v.findViewById(R.id.iconDragDrop)).setVisibility(View.VISIBLE);			
		}

		return v;
	}

	private boolean isLocal(long id) {
		DBAdapter db = new DBAdapter(mContext);
		return db.isLocal(id);
	}

	/**
	 * True only for an exact, case-sensitive match with Constants.DOWNLOADABLE; null gives false.
	 */
	private boolean isDownloadable(long idTrack, String downloadable) {
		return ((downloadable != null) && (downloadable.equals(Constants.DOWNLOADABLE))) ? true : false;
	}

	 /**
	  * Replaces the list without redrawing; notifyDataSetChanged has to be called for the change
	  * to show.
	  */
	 public void setDiscography(ArrayList<Discography> dList){
		 items = dList;
	 }
	
	public void setSelectedParent(int selectedParent) {
		this.selectedParent = selectedParent;
	}

	public void setSelectedChild(int selectedChild) {
		this.selectedChild = selectedChild;
	}


	/**
	 * from and to are {group, child}. The track is removed by equality (the first equal track in
	 * the source list) and inserted at to[1], and that album's tracks are numbered 1..n in their
	 * new order, as the stored playlist is. The selection is then cleared to -1, which matches
	 * no row, before redrawing.
	 */
	public void onDrop(int[] from, int[] to) {
		if ((to[0] <= items.size()) && (to[0] >= 0) && (to[1] >= 0)) {
	        // The track is read before removal so the later insert uses that same object. Within
	        // one album, tracks A, B, C with from {0,0} and to {0,2} remove A, leaving B, C, then
	        // insert at index 2, giving B, C, A numbered 1, 2, 3; to[1] is thus an index into the
	        // list after removal.
	        Track tValue = getValue(from);
	        items.get(from[0]).getAlbum().getTracks().remove(tValue);
	        items.get(to[0]).getAlbum().getTracks().add(to[1], tValue);
	        for (int k = 0; k < items.get(to[0]).getAlbum().getTracks().size(); k++) {
	        	items.get(to[0]).getAlbum().getTracks().get(k).setNumber(k + 1);
	        }
	  		selectedParent = -1;
			selectedChild = -1;
	  		notifyDataSetChanged();			
		}
	}
	
    /**
     * Reads position[0] as the group and position[1] as the child.
     */
    private Track getValue(int[] position) {
        return items.get(position[0]).getAlbum().getTracks().get(position[1]);
    }

	/**
	 * Marks the picked row as selected while it is dragged.
	 */
	public void onPick(int[] position) {
		selectedParent = position[0];
		selectedChild = position[1];	
	}

	/**
	 * Pointer movement during a drag needs no adapter work.
	 */
	public void onDrag(float x, float y) {
	}

	public void setDragDrop(boolean dragDrop) {
		this.dragDrop = dragDrop;
	}

	public void setListaReproduccion(boolean listaReproduccion) {
		this.listaReproduccion = listaReproduccion;
	}

	public boolean isDragDrop() {
		return dragDrop;
	}

	public boolean isListaReproduccion() {
		return listaReproduccion;
	}
	

	/**
	 * Takes the art URL and group position, downloads the low-quality image into cacheDir and
	 * turns it into a thumbnail of Constants.THUMB_PX, returning its Uri.
	 */
	public class ImageGetterAsyncTask extends AsyncTask<Object, Object, Object> {
		int position;

		@Override
		protected Object doInBackground(Object... params) {
			String image = (String) params[0];
			// The position is kept on the task so onPostExecute knows which ImageView to fill.
			position = (Integer) params[1];
			// obtenemos baja calidad
			Uri preThumb = Utilities.getDownloadFile(cacheDir,
					image, true, mContext);
			// generamos thumb
			return Utilities.generateThumb(mContext, preThumb,
					cacheDir.toString(), Utilities.getFileName(image), true, Constants.TYPE_DEFAULT, Constants.THUMB_PX);
		}

		protected void onPostExecute(Object result) {
			// The ImageView is looked up only at completion, so if a later draw stored another
			// view at this position, that view gets the thumbnail.
			imgContainer.get(position).invalidate();
			imgContainer.get(position).setVisibility(ImageView.VISIBLE);
			imgContainer.get(position).setImageURI((Uri) result);
		}
	}
	
	/**
	 * Fills and shows the lyrics panel of the hosting screen; mContext must be an Activity, since
	 * findViewById is called on it.
	 */
	public class LyricsListener implements View.OnClickListener {

		private Song s;
		private String artist;
		private String title;
		private View view;
		private int groupPosition;
		private int childPosition;

		public LyricsListener(Song ss, String artist, String title, View view,
				int groupPosition, int childPosition) {
			this.s = ss;
			this.artist = artist;
			this.title = title;
			this.view = view;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// pinta del lyrics y cruz para cerrar
			TextView tv = (TextView) ((Activity) mContext)
					.findViewById(R.id.map_lyrics);
			tv.setVisibility(View.VISIBLE);

			ScrollView sv = (ScrollView) ((Activity) mContext)
					.findViewById(R.id.map_lyrics_scroll);
			sv.setVisibility(View.VISIBLE);

			TextView tvi = (TextView) ((Activity) mContext)
					.findViewById(R.id.map_lyrics_inner);
			tvi.setVisibility(View.VISIBLE);
			SpannableString spanString = new SpannableString(title+" ("+artist+")"+"\n\n"+s.getLyrics());  
            // Bold covers the text up to the first newline, which holds the title and artist: for
            // title "Song" and artist "Band" it spans the 11 characters of "Song (Band)".
            spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.toString().indexOf("\n"), 0);
			tvi.setText(spanString);

			ImageView iv = (ImageView) ((Activity) mContext)
					.findViewById(R.id.map_close_icon);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new CloseLyricsListener(mContext));
		}
	}

	/*
	**********************************************************
	 * Decargas
	************************************************************
	*/
	public class DownloadDiscographyListener implements View.OnClickListener {
		/**
		 * This field shadows the adapter's mContext, so the dialogs and DBAdapter here use the
		 * context passed to the constructor.
		 */
		Context mContext;
		Discography d;
		int groupPosition;
		
		public DownloadDiscographyListener(Context context, Discography discography, int group) {
			d = discography;
			mContext = context;
			groupPosition = group;
		}
		
		@Override
		public void onClick(View v) {
			// When the database asks for Wi-Fi only and the device is not on Wi-Fi, the user
			// chooses first; otherwise the download starts at once.
			DBAdapter db = new DBAdapter(mContext);
			if (db.isWifiOnly() && !Utilities.isWifi(mContext)) {
				wifiDialogDescargarDiscografia();
			} else {
				descargarDiscografia();
			}
		}
		
		// Cuadro de diálogo para wifi only
		private void wifiDialogDescargarDiscografia() {
			// "Always" turns off the Wi-Fi-only setting and downloads, "Once" downloads without
			// changing it, and "Cancel" does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);

			builder.setMessage(R.string.wifi_download_dialog_message)
					.setTitle(R.string.wifi_download_dialog_title);
			builder.setPositiveButton(R.string.always,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
							unsetWifiOnly();
							descargarDiscografia();
						}

					});
			builder.setNeutralButton(R.string.once,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							descargarDiscografia();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							; // do nothing
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		/**
		 * Shows a non-cancelable progress dialog, then after 500 ms on a Handler of the calling
		 * thread dismisses it, marks the album and its tracks, redraws and starts the album task.
		 */
		private void descargarDiscografia() {
			final ProgressDialog pd = ProgressDialog
				.show(mContext, "",
						mContext.getResources()
								.getString(R.string.descargando),
						true, false);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					pd.dismiss();
					List<Track> ltracks = d.getAlbum().getTracks();
					d.getAlbum().setInProgress(true);
					for(int j=0; j<ltracks.size(); j++) {
						// Marking the album in progress hides its group download icon, and each
						// queued flag shows the queued icon on its track row until the task
						// reaches that track.
						items.get(groupPosition).getAlbum().getTracks().get(j).setInQueue(true);
					}
					notifyDataSetChanged();			
					DownloadDiscographyTask task = new DownloadDiscographyTask();
					task.execute(d, groupPosition);
				}
			}, 500);
		}
		
	}
		
	/**
	 * Clears the Wi-Fi-only setting in the database; both dialogs use it for their "Always"
	 * choice.
	 */
	protected void unsetWifiOnly() {
		new DBAdapter(mContext).unsetWifiOnly();
	}

	/**
	 * Downloads an album's tracks one after another on a background thread; params are the
	 * Discography and its group position.
	 */
	public class DownloadDiscographyTask extends AsyncTask<Object, Object, Object> {
		int groupPosition;
		Discography d;
		
		@Override
		protected Object doInBackground(Object... params) {
			d = (Discography) params[0];
			groupPosition = (Integer) params[1];
			String artist = d.getArtist();
			String album = d.getTitle();
			List<Track> ltracks = d.getAlbum().getTracks();
			int i = 0;
			// i advances with the loop, so the flags set at index i belong to the track being
			// downloaded, and each publishProgress redraws the rows through onProgressUpdate.
			for (Track track : ltracks) { 
				items.get(groupPosition).getAlbum().getTracks().get(i).setInProgress(true);
				items.get(groupPosition).getAlbum().getTracks().get(i).setInQueue(false);
				publishProgress(new Object[] { });
			
				Song song = Utilities.toSong(track);
				String artistPath = Utilities.getSafeFileName(artist);
				String albumPath = Utilities.getSafeFileName(album);
				String songName = Utilities.getSafeSongName(artistPath,
						song);
	
				// Files go to a folder named by the music path resource, then "/" and the safe
				// artist and album names joined by "_".
				File path = Utilities
						.setCacheDir(
								mContext,
								new StringBuilder(mContext
										.getResources()
										.getString(
												R.string.property_sd_music_path))
										.append("/").append(artistPath)
										.append("_").append(albumPath)
										.toString(), true);
				File f = new File(path, songName);
				// An earlier file is removed so a stale copy cannot pass the length checks below.
				if (f.exists()) {
					f.delete();
				}
				int again = 0;
				File f1;
				ParUriLength par;
				// Repeats while the file is shorter than the reported length, is empty, or the
				// length is -1, up to Constants.DOWNLOAD_RETRY_TIMES attempts in all. With a
				// reported length of 5000 and a file of 4000 bytes, the attempt counts as failed
				// and runs again.
				do {
					f1 = new File(path, songName);
					par = Utilities
							.getDownloadFileRevisited(
									path,
									song.getUriSong()
											.toString(),
									true, songName, mContext);
					// Runs only when the file is not shorter than the reported length, so tag and
					// cover bytes cannot make a short file pass the length check. It only writes
					// tags when the file has none yet; see setId3v2_jaudiotagger.
					if (f1.length() >= par.getLength()) {
						setId3v2_jaudiotagger(path, songName, song, artist,
								album, groupPosition);
					}
					again += 1;
				} while (((f1.length() < par.getLength())
						|| (f1.length() == 0)
						|| (par.getLength() == -1))
						&& (again < Constants.DOWNLOAD_RETRY_TIMES));
	
				// Only a download passing all three checks is counted in analytics and marked
				// downloaded in the database; a failed track just has its in-progress flag
				// cleared.
				if ((f1.length() >= par.getLength())
						&& (f1.length() != 0)
						&& (par.getLength() != -1)) {
					// analitica
					((VivaMusicShareApp) mContext
							.getApplicationContext())
							.getAnalitics()
							.getListaE()
							.add(new Event("CANCIONES",
									"DOWNLOAD", artist
											+ " - " + song.getTitle(), 1));
	
					// escribimos en bd
					DBAdapter db = new DBAdapter(mContext);
					db.setDownloaded(song.getId());
				}
				
				items.get(groupPosition).getAlbum().getTracks().get(i).setInProgress(false);				
				publishProgress(new Object[] { });			
				i++;
			}	
			return d;
		}
	
		@Override
		protected void onProgressUpdate(Object... values) {
			// Runs on the UI thread for each publishProgress, so the spinner and queued icons
			// follow the loop.
			notifyDataSetChanged();	
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onPostExecute(Object result) {
			// The album flag is cleared only when no track is left to download; if any track
			// failed, the album stays in progress and getGroupView keeps its download icon hidden.
			if (!isDownloadableDiscography(groupPosition, true)) {
				items.get(groupPosition).getAlbum().setInProgress(false);
			}
			notifyDataSetChanged();	
			super.onPostExecute(result);
		}	
	}
	
	/*
	 ***********************************************************
	 * Descargas de Cancion
	 ***********************************************************
	 */

	public class DownloadListener implements View.OnClickListener {
		/**
		 * The song and its album coordinates, passed to DownloadTask in this order.
		 */
		Song song;
		String artist;
		String album;
		int groupPosition;
		int childPosition;

		public DownloadListener(Song s, String artist, String album,
				int groupPosition, int childPosition) {
			this.song = s;
			this.artist = artist;
			this.album = album;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			DBAdapter db = new DBAdapter(mContext);
			// Same Wi-Fi check and three-choice dialog as the album listener, applied to one song.
			if (db.isWifiOnly() && !Utilities.isWifi(mContext)) {
				wifiDialogDescargarCancion();
			} else {
				descargarCancion();
			}
		}

		// Cuadro de diálogo para wifi only
		private void wifiDialogDescargarCancion() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setMessage(R.string.wifi_download_dialog_message).setTitle(
					R.string.wifi_download_dialog_title);
			builder.setPositiveButton(R.string.always,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							unsetWifiOnly();
							descargarCancion();
						}

					});
			builder.setNeutralButton(R.string.once,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							descargarCancion();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							; // do nothing
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}

		private void descargarCancion() {
			final ProgressDialog pd = ProgressDialog.show(mContext, "",
					mContext.getResources().getString(R.string.descargando),
					true, false);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					pd.dismiss();
					// Marking the track in progress before redrawing shows its spinner while
					// DownloadTask runs.
					items.get(groupPosition).getAlbum().getTracks().get(childPosition).setInProgress(true);
					
					notifyDataSetChanged();	
					
					DownloadTask task = new DownloadTask();
					task.execute(song, artist, album, groupPosition,
							childPosition);
				}
			}, 500);
		}
	}

	/**
	 * Runs on DownloadTask's background thread; params are Song, artist, album, group and child
	 * position, in that order. It uses the same folder, deletion and retry rules as the album task
	 * and returns the Uri from the last attempt.
	 */
	private Object downloadSong(Object... params) {
		Song song = (Song) params[0];
		String artist = (String) params[1];
		String album = (String) params[2];
		int groupPosition = (Integer) params[3];
		int childPosition = (Integer) params[4];

		String artistPath = Utilities.getSafeFileName(artist);
		String albumPath = Utilities.getSafeFileName(album);
		String songName = Utilities.getSafeSongName(artistPath, song);

		File path = Utilities.setCacheDir(
				mContext,
				new StringBuilder(mContext.getResources().getString(
						R.string.property_sd_music_path)).append("/")
						.append(artistPath).append("_").append(albumPath)
						.toString(), true);
		File f = new File(path, songName);
		if (f.exists()) {
			f.delete();
		}
		int again = 0;
		File f1;
		ParUriLength par;
		Uri uri;
		do {
			f1 = new File(path, songName);
			par = Utilities.getDownloadFileRevisited(path, song.getUriSong()
					.toString(), true, songName, mContext);
			uri = par.getUri();
			// Tags only a file not shorter than the reported length, as the album download does.
			if (f1.length() >= par.getLength()) {
				setId3v2_jaudiotagger(path, songName, song, artist, album,
						groupPosition);
			}
			again += 1;
		} while (((f1.length() < par.getLength()) || (f1.length() == 0)
				|| (par.getLength() == -1)) && (again < Constants.DOWNLOAD_RETRY_TIMES));

		if ((f1.length() >= par.getLength()) && (f1.length() != 0)
				&& (par.getLength() != -1)) {

			// analitica
			((VivaMusicShareApp) mContext.getApplicationContext())
					.getAnalitics()
					.getListaE()
					.add(new Event("CANCIONES",
							"DOWNLOAD", artist + " - "
									+ song.getTitle(), 1));
			// escribimos en bd
			DBAdapter db = new DBAdapter(mContext);
			db.setDownloaded(song.getId());
		}
		// Also clears the album flag when this download leaves no track to fetch, the same test
		// the album task's onPostExecute uses.
		items.get(groupPosition).getAlbum().getTracks().get(childPosition).setInProgress(false);
		if (!isDownloadableDiscography(groupPosition, true)){
			items.get(groupPosition).getAlbum().setInProgress(false);		
		}
		
		return uri;
	}

	public class DownloadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return downloadSong(params);
		}

		/**
		 * The background work has already cleared the flags; this redraw shows the result.
		 */
		protected void onPostExecute(Object result) {
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Añadir metadatos a las canciones descargadas
	 * 
	 * @param path
	 * @param songName
	 * @param song
	 * @param artist
	 * @param album
	 */
	private void setId3v2_jaudiotagger(File path, String songName, Song song, String artist, String album, int groupPosition) {
		File mp3file = new File(path + "/" + songName);
		try {
			AudioFile f = AudioFileIO.read(mp3file);
			Tag tag = f.getTag();
			// TRACK_TOTAL is the number of tracks in the group at tagging time, and TRACK is the
			// song's position.
			int total = items.get(groupPosition).getAlbum().getTracks().size();
			Discography d = items.get(groupPosition);
			// A file that already has a tag is left unchanged, so only files without tags get
			// these fields.
			if (tag == null) {
				tag = f.createDefaultTag();
				tag.setField(FieldKey.TRACK, String.valueOf(song.getPos()));
				tag.setField(FieldKey.TRACK_TOTAL, String.valueOf(total));
				tag.setField(FieldKey.ARTIST, artist);
				tag.setField(FieldKey.TITLE, song.getTitle());
				tag.setField(FieldKey.ALBUM, album);
				// The year written is the release date's getYear() plus 1900.
				tag.setField(FieldKey.YEAR, String.valueOf(d.getReleaseDate()
						.getYear() + 1900));

				// The large cover is downloaded into the same folder and read back by file name;
				// any failure while embedding it is printed, and the tag is still written without
				// art.
				Utilities.getDownloadFile(path, d.getLarge_art_url(), true,
						Utilities.getFileName(d.getLarge_art_url()), mContext);
				try {
					File artWork = new File(path + "/"
							+ Utilities.getFileName(d.getLarge_art_url()));
					Artwork aw = ArtworkFactory
							.createArtworkFromFile(artWork);
					tag.addField(aw);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// commit writes the new tag into the audio file.
				f.setTag(tag);
				f.commit();
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TagException e) {
			e.printStackTrace();
		} catch (ReadOnlyFileException e) {
			e.printStackTrace();
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
		} catch (CannotWriteException e) {
			e.printStackTrace();
		}
	}
	
	
}
