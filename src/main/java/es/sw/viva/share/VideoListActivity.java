/*
 * Shows a grid of videos whose rows are loaded off the UI thread. onCreate puts up a modal
 * progress dialog and starts LoadVideoTask; its background step runs loadVideos, which reads the
 * intent extras to choose between one person's videos and a paged query by type, and fills the
 * fields videos, start, number, total, tipo, artista and p. onPostExecute then builds the screen
 * from those fields in setListAdapter, closes the dialog and calls activarPlayerResume.
 * cargarClips and cargarOtros relaunch this activity for the clip or untyped list, and onRestart
 * shows the player bar again when something is loaded.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import es.sw.viva.share.adapter.VideoAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.MediaPlayerBean;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.bean.Video;
import es.sw.viva.share.service.PHPBridgeService;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VideoListActivity extends BaseActivity {

    private List<Video> videos;
    /**
     * Offset of the first row of the page, passed to the query and the adapter; stays 0 unless the
     * intent carries both paging keys.
     */
    private int start = 0;
	/**
	 * Page size: this default holds when extras lack the paging keys, is replaced by the extras
	 * when both are present, and by getNumber when there are no extras.
	 */
	private int number = Integer.valueOf(Constants.MAX_VIDEO_ELEMENTS_NUMBER);
	/**
	 * Row count handed to the adapter for paging: the list size in person mode, otherwise a count
	 * of video_prod for the same selection.
	 */
	private int total = 0;
	/**
	 * Empty means untyped videos; "CLIP" (any case) makes setListAdapter bold the clips tab.
	 */
	private String tipo = "";
	protected ProgressDialog pd;
	/**
	 * True when the intent carries a People, switching both the query and the tab row shown.
	 */
	boolean artista = false;
	private People p;
	private String cacheDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the database cache path as a string; the images shown in the grid use a separate
		// cache directory set in setListAdapter.
		File cacheDirF = Utilities.setCacheDir(this, getResources().getString(es.sw.viva.share.R.string.property_sd_db_cache_path), true);
		cacheDir=cacheDirF.toString();
		super.onCreate(savedInstanceState);
		getSupportActionBar().setSubtitle(" " + getResources().getString(R.string.video));
		setContentView(R.layout.videos);
		//Realiza la primera consulta en un hilo a parte
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.cargando), true, false);
		
		// The fields are written on the worker thread and read in onPostExecute on the UI thread;
		// AsyncTask runs onPostExecute only after doInBackground has returned.
		LoadVideoTask lvt = new LoadVideoTask();
		lvt.execute();
		
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog when the activity goes away during a load, so its window does not
		// outlive the activity.
		pd.dismiss();
		super.onDestroy();
	}

	
	public void loadVideos(){
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		String selection = "";
		String selectionArgs = "";
		
		if (extras != null) {
			// Both keys are needed; with only one, start and number keep their current values. For
			// example start 20 and number 10 give the limit "20,10", the third page of ten.
			if(extras.containsKey("es.sw.viva.start") && extras.containsKey("es.sw.viva.number")){
				start = extras.getInt("es.sw.viva.start");
				number = extras.getInt("es.sw.viva.number");
			}
			
			// With a type, rows must match it exactly. Without one (or with the empty one the paging
			// passes on from the other videos), only rows whose tipo is null are listed.
			if(StringUtils.isNotEmpty(extras.getString("es.sw.viva.video.type"))){
				tipo = extras.getString("es.sw.viva.video.type");
				selection = "tipo = ?";
				selectionArgs = tipo;
			}else{
				selection = "tipo is null";
			}
			
			if(extras.containsKey("es.sw.viva.share.people")){
				artista = true;
				
				p = extras.getParcelable("es.sw.viva.share.people");			
					
				if(p.isVideo()){
					try {
						videos = PHPBridgeService.findVideosByPeopleId(p.getId(), this);
						total = videos.size();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				artista = false;
				// The limit is built as "start,number", so start 0 and number 12 ask for the
				// twelve rows with the highest id.
				videos = PHPBridgeService.findVideos(this, selection, selectionArgs, "id desc", start+","+number);
			}
			
		}else{
			artista = false;
			// With no extras at all, the page size is sized to the screen instead of taken from
			// Constants.
			number = getNumber();
			selection = "tipo is null";
			videos = PHPBridgeService.findVideos(this, selection, selectionArgs, "id desc", start+","+number);
		}
		
			// For a person the total stays the size of its list set above; otherwise it is the row
			// count of video_prod for the selection.
			if(!artista) total=PHPBridgeService.countFrom(this, "video_prod",selection, selectionArgs);
		
	}

	public void setMasMenos(){
	}
	
	/**
	 * Counts how many videos fit: screen width in dp divided by the column width, truncated, times
	 * the fixed row count. For example 720 px at density 2 is 360 dp; with a column width of
	 * "160.0dip" that is 160, and 360 / 160 = 2.25 truncates to 2 columns, times MAX_VIDEO_FILAS.
	 */
	private int getNumber(){
		Display display = getWindowManager().getDefaultDisplay();
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;
		// The dimension is read as text and only the ".0dip" suffix is stripped, so a value such
		// as "160.5dip" would make Integer.valueOf throw NumberFormatException.
		int width = Integer.valueOf(StringUtils.remove(getResources().getString(R.dimen.property_videos_column_width), ".0dip"));
		
		Float cabenW = dpWidth/width;
		int cabenWInt = cabenW.intValue();
		int cabenFilasInt = Constants.MAX_VIDEO_FILAS;
		
		return cabenWInt*cabenFilasInt;
	}
	
	/**
	 * Inflates a fresh copy of the videos layout and shows one pair of tabs: "more" and "artist"
	 * in person mode, "clips" and "others" otherwise. Only the tab that matches tipo is bolded and
	 * gets its hover marker; any tipo other than "CLIP", including empty, selects the second tab.
	 */
	private void setListAdapter() {
		View v= getLayoutInflater().inflate(R.layout.videos, null);
		
		if(artista){
			v.findViewById(R.id.video_artista_separador).setVisibility(View.VISIBLE);
			TextView vm = ((TextView) v.findViewById(R.id.video_mas));
			TextView va = ((TextView) v.findViewById(R.id.video_artista));
			if(tipo.equalsIgnoreCase("CLIP")){
				SpannableString content = new SpannableString(getResources().getString(R.string.video_mas));
				vm.setText(content);
				vm.setTypeface(null, Typeface.BOLD);
				v.findViewById(R.id.video_mas_hover).setVisibility(View.VISIBLE);
			}else{
				SpannableString content = new SpannableString(getResources().getString(R.string.video_artista));
				va.setText(content);
				va.setTypeface(null, Typeface.BOLD);
				v.findViewById(R.id.video_artista_hover).setVisibility(View.VISIBLE);
			}
			vm.setVisibility(View.VISIBLE);
			va.setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.video_separador).setVisibility(View.VISIBLE);
			TextView vc = ((TextView) v.findViewById(R.id.video_clips));
			TextView vo = ((TextView) v.findViewById(R.id.video_otros));
			if(tipo.equalsIgnoreCase("CLIP")){
				SpannableString content = new SpannableString(getResources().getString(R.string.videos_clips_label));
				vc.setText(content);
				vc.setTypeface(null, Typeface.BOLD);
				v.findViewById(R.id.video_clips_hover).setVisibility(View.VISIBLE);
			}else{
				SpannableString content = new SpannableString(getResources().getString(R.string.videos_other_label));
				vo.setText(content);
				vo.setTypeface(null, Typeface.BOLD);
				v.findViewById(R.id.video_otros_hover).setVisibility(View.VISIBLE);
			}
			vc.setVisibility(View.VISIBLE);
			vo.setVisibility(View.VISIBLE);
		}
		v.findViewById(R.id.linea_divisoria).setVisibility(View.VISIBLE);
		
		// Replaces the layout set in onCreate, so the findViewById below finds the grid in this
		// new view.
		setContentView(v);
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
		VideoAdapter adapter = new VideoAdapter(this, R.layout.video, this.videos);
		adapter.setPeople(p);
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(es.sw.viva.share.R.string.property_sd_images_path), true));
		adapter.setStart(start);
		// The adapter gets the same start, number and total used by the query, so its paging
		// matches the rows loaded.
		adapter.setNumber(number);
		adapter.setTotal(total);
		adapter.setTipo(tipo);
		gridview.setAdapter(adapter);
		

	}
	
	/**
	 * The tapped view's background must be a TransitionDrawable, or the cast throws. The new
	 * instance gets only the type extra, so it keeps the default page size from Constants instead
	 * of calling getNumber.
	 */
	public void cargarClips(View view) {
		TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
		drawable.startTransition(Constants.DELAY_MILIS_ON_CLICK_INT);		
		Intent intent = new Intent( this, VideoListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("es.sw.viva.video.type", "CLIP");
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
	/**
	 * Launches with no extras, so the new instance lists untyped videos with a page size from
	 * getNumber.
	 */
	public void cargarOtros(View view) {
		TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
		drawable.startTransition(Constants.DELAY_MILIS_ON_CLICK_INT);
		Intent intent = new Intent( this, VideoListActivity.class);
		this.startActivity(intent);
	}
	
	class LoadVideoTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			
			loadVideos();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			setMasMenos();
			setListAdapter();
			pd.dismiss();
			activarPlayerResume();
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Both values are app-wide, held by VivaMusicShareApp; the player activity is null until
		// something registers it.
		BaseDiscograhyPlayerActivity playerA= ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerActivity();
		
		MediaPlayerBean mediaPlayerBean= ((VivaMusicShareApp)getApplicationContext()).getMediaPlayerBean();
		Song song= mediaPlayerBean.getSong();
		
		if (playerA!=null){ 
			// The bar is shown only when a player activity exists and the current song differs
			// from a newly constructed Song.
			if (!song.equals(new Song())){
					mostrarPlayerResume(R.id.videos_layout);
			}
		}
	}
	
}
