/*
 * Fills one list row per Video with its title, an artist label, an optional description and a
 * thumbnail that an AsyncTask downloads into cacheDir and fades in when it arrives. Row widgets
 * open the video URL, the artist's screen, or an earlier or later page of videos. Each first swaps
 * its icon to a pressed drawable and posts the real action FINISH_DELAY ms later, so the change is
 * visible. Paging reads start, number and total, and the artist label reads people, so their
 * setters must run before rows are bound. getView and the download tasks share imgContainer,
 * indexed by position, so a result can find the ImageView last bound to its position.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.MainArtistPublicacionActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.VideoListActivity;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Video;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VideoAdapter extends ArrayAdapter {

    private List<Video> items;
    private People people;
    /**
     * start is the offset of this page's first item in the whole listing, number is the page size
     * and total is the count of all items. Each stays 0 until its setter runs, and with all three
     * at 0 both arrows stay hidden.
     */
    private int start;
    private int number;       
    private int total;     
    /**
     * Passed unchanged as the video type extra when another page is requested; null until setTipo
     * runs.
     */
    private  String tipo;
    
    /**
     * Read by each download task in the background, so it should be set before the first row is
     * bound.
     */
    private  File cacheDir; 

    public void setCacheDir( File cacheDir ){
    	this.cacheDir = cacheDir;
    }
    
    public VideoAdapter(Context context, int textViewResourceId, List<Video> videos) {
        super(context, textViewResourceId, videos);
        this.items = videos;
        
        // The list size is only an initial capacity; getView grows the list with nulls as
        // positions appear.
        this.imgContainer = new ArrayList<ImageView>( videos.size() );
    }

    /**
     * Slot i holds the thumbnail view most recently bound to position i. After recycling, one view
     * can sit in several slots, which is why onPostExecute checks the tag.
     */
    private List<ImageView> imgContainer;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        	View row = convertView;
            
        	// Reuses the recycled row when one is given and inflates R.layout.video only
        	// otherwise. That is why every section below sets visibility in both branches: a
        	// reused row keeps its earlier state.
        	if (row == null) {
            	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.video, parent, false);
            }
            
            Video v = items.get(position);
            
            // Pone el nombre del artista
            TextView peopleNameTV = (TextView) row.findViewById(R.id.people_name);
            // With no People set, the row shows the generic video label.
            if (people != null) {
                peopleNameTV.setText(people.getName());
            }else{
            	peopleNameTV.setText(R.string.video_label);            	
            }
            
            // Pone el nombre del archivo
            TextView textfilePath = (TextView) row.findViewById(R.id.FilePath);
            textfilePath.setText(v.getTitle());            

        	ImageView imageThumbnail = (ImageView) row.findViewById(R.id.Thumbnail);
        	ImageView imageplay = (ImageView) row.findViewById(R.id.twit_profile_img);

    		imageplay.setOnClickListener( new VideoClickListener( this.getContext(), 
    				v.getUrl(), v ) );       	
    		// Pads with nulls so that set(position) is in range. For example, size 2 and position
    		// 4 add three nulls, which gives slots 0 to 4.
    		while (imgContainer.size() <= position) {
    			imgContainer.add(null);
    		}
    		imgContainer.set(position, imageThumbnail);
    		// The thumbnail carries the position it now shows, so a late download for a recycled
    		// row's earlier position is dropped.
    		imageThumbnail.setTag(position);
    		
 		    // A new task starts on every bind. The position passed with the URL is what
 		    // onPostExecute later compares with the view's tag.
 		    ImageGetterAsyncTask at = new ImageGetterAsyncTask();
 		    at.execute( v.getThumb().toString(), Integer.valueOf(position) ); 
	        
    		ImageView aIcon = (ImageView) row.findViewById(R.id.artist_icon);
    		TextView aIconTxt = (TextView) row.findViewById(R.id.artist_icon_txt);
            // Pone el acceso al artista
            if (v.getIdPeople() != 0) {
            	DBAdapter db = new DBAdapter(getContext());
            	People p  = db.getPeopleById( v.getIdPeople() );
            	
            	aIcon.setVisibility(View.VISIBLE);
            	aIcon.setOnClickListener( new GotoArtistListener( this.getContext(), p));
                aIconTxt.setVisibility(View.VISIBLE);
                aIconTxt.setOnClickListener( new GotoArtistListener( this.getContext(), p));
            }else{
            	aIcon.setVisibility(View.GONE);
            	aIconTxt.setVisibility(View.GONE);
            }	 
            
            // Pone la descripcion
        	TextView descTxt = (TextView) row.findViewById(R.id.video_description);
            // Blank means null, empty or whitespace only; such descriptions hide the field.
            if (StringUtils.isNotBlank( v.getDescription())) {
            	descTxt.setText(v.getDescription());
            	descTxt.setVisibility(View.VISIBLE);
            }else{
            	descTxt.setVisibility(View.GONE);
            }	 
            
            // The "less" arrow appears on the first row only when an earlier page exists, and it
            // requests start-number. For example, start 20 with number 10 loads from 10. Every other
            // row hides it, since a recycled row may still show it.
            if( start > 0 && position == 0 ){
    			ImageView menos = (ImageView) row.findViewById(R.id.video_menos);
    			menos.setVisibility(View.VISIBLE);
    			menos.setOnClickListener( new CargarOtrosOnClickListener(this.getContext(),
    				start-number, number ));
    		} else {
    			row.findViewById(R.id.video_menos).setVisibility(View.GONE);
    		}
            
            // The "more" arrow appears on the last row of a full page when items remain after it.
            // For example, start 0, number 10 and total 25 put it on row 9, which requests start
            // 10. Every other row hides it.
            if( (start + number) < total && ((position+1) == number ) ){
    			ImageView mas = (ImageView) row.findViewById(R.id.video_mas);
    			mas.setVisibility(View.VISIBLE);
    			mas.setOnClickListener( new CargarOtrosOnClickListener(this.getContext(), 
    				start+number, number ));
    		} else {
    			row.findViewById(R.id.video_mas).setVisibility(View.GONE);
    		}
            
            return row;
    }
    
    private View decorate(View v, int position){
    	if( position % 2 == 0 ){
    	}
    	
    	return v;
    }
    
    /**
     * Shows the pressed play drawable, then runs AfterClick FINISH_DELAY ms later on a Handler
     * tied to the clicking thread's looper.
     */
    private class VideoClickListener implements View.OnClickListener {
        
		Uri videoUrl;
		Context context;
		Video video;

		public VideoClickListener(Context context, Uri url, Video video) {
			this.context = context;
            this.videoUrl = url;
            this.video = video;
        }
		
		public void onClick(View view) {
			
			// The clicked view is the play icon itself, and findViewById returns a view when its
			// own id matches, so this is that same icon.
			ImageView imageplayOnClick = (ImageView) view.findViewById(R.id.twit_profile_img);
			imageplayOnClick.setImageResource(R.drawable.b_main_play_1);
			
            // Crear el Handler
            android.os.Handler handler = new android.os.Handler();
 
            // Agregar el runnable con un pequeño retraso
            handler.postDelayed(new AfterClick(context, view, videoUrl, video), FINISH_DELAY);  
		}
		   
	}
    
    /**
     * Milliseconds between showing a pressed icon and running its action; every delayed click in
     * this adapter uses it.
     */
    private static final int FINISH_DELAY = 200;
    
    /**
     * Restores the idle play drawable, records a CLIP/PLAY event labelled with the title and
     * origin id, then opens the URL with ACTION_VIEW.
     */
    public class AfterClick implements Runnable {

    	Context mContext;
		View view;
		Uri videoUrl;
		Video video;

    	public AfterClick( Context mContext, View view, Uri videoUrlP, Video videoP ) {
    		this.mContext = mContext;
    		this.view = view;
    		this.videoUrl = videoUrlP;
    		this.video = videoP;
    	}

    	public void run() {
			ImageView imageplayOnClick = (ImageView) view.findViewById(R.id.twit_profile_img);
			imageplayOnClick.setImageResource(R.drawable.b_main_play_0);

    		// Registra el evento de reproduccion
    		Event event = new Event( "CLIP", "PLAY", video.getTitle() + " ("+video.getOrigenId()+")", 1);
    		((VivaMusicShareApp)mContext.getApplicationContext()).getAnalitics().getListaE().add(event);
    		
			// Whatever app handles the URL opens it; if none does, startActivity throws
			// ActivityNotFoundException.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, videoUrl));
			
    	}
    }
    
    public void setPeople(People people) {
        this.people = people;
    }
    
	/**
	 * Any start above 0 makes the first row show the less arrow.
	 */
	public void setStart(int start) {
		this.start = start;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	/**
	 * Carries the start and page size that the arrow's page should load. The arrow's own id tells
	 * onClick whether it is the more arrow or the less arrow.
	 */
	public class CargarOtrosOnClickListener implements View.OnClickListener {
			
			int start;
			int number;

			public CargarOtrosOnClickListener(Context context, int startP, int numberP ) {
				this.start = startP;
				this.number = numberP;
			}
			
			public void onClick(View view) {
				int id = ((ImageView)view).getId();
				// Any id other than video_mas is treated as the less arrow.
				boolean mas = id == R.id.video_mas ;
				
				if( mas ){
					ImageView imgv = (ImageView) view.findViewById(id);
					imgv.setImageResource(R.drawable.icon_mas_hover);					
				}else{
					ImageView imgv = (ImageView) view.findViewById(id);
					imgv.setImageResource(R.drawable.icon_menos_hover);					
				}
				
                // Crear el Handler
                android.os.Handler handler = new android.os.Handler();
     
		        // Agregar el runnable con un pequeño retraso
		        handler.postDelayed(new MiRunnable(view, mas, start, number), FINISH_DELAY);  
			}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Raw AsyncTask. Its params are the thumbnail URL string and the Integer position.
	 * doInBackground runs off the UI thread, and onPostExecute, on the UI thread, casts the result
	 * to a Uri.
	 */
	public class ImageGetterAsyncTask extends AsyncTask{
		
		int position;
		
		@Override
		protected Object doInBackground(Object... params) {
			String image = (String)params[0]; 
			// Kept in a field because onPostExecute receives only the result, not the params.
			this.position = ((Integer)params[1]).intValue();
			
			// The save-as file name is derived from the URL itself.
			return Utilities.getDownloadFile(VideoAdapter.this.cacheDir, image, true, Utilities.getSaveAsFileName( image ), VideoAdapter.this.getContext() );
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Drops the result when this slot's view has since been rebound. For example, if the
			// task for position 3 ends after its view was rebound to 15, the tag is 15 and nothing
			// is set.
			if (!imgContainer.get(position).getTag().equals(position)) {
				return;
			}
			imgContainer.get(position).invalidate();
			imgContainer.get(position).setImageURI((Uri)result);
			
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(VideoAdapter.this.getContext(), R.anim.fadein);	
			imgContainer.get(position).startAnimation(myFadeInAnimation);					
		}
		
	};

	/**
	 * Opens VideoListActivity for the requested page and video type, then puts the arrow back to
	 * its normal drawable.
	 */
	public class MiRunnable implements Runnable {
		
		View v;
		boolean mas;
		int start;
		int number;
		
		public MiRunnable(View v, boolean masp, int startp, int numberp) {
			this.v = v;
			this.mas = masp;
			this.start = startp;
			this.number = numberp;
		}

		public void run() {
			Intent i = new Intent( VideoAdapter.this.getContext(), VideoListActivity.class);
			i.putExtra( "es.sw.viva.start", start );
			i.putExtra( "es.sw.viva.number", number );
			i.putExtra( "es.sw.viva.video.type" , tipo);
			getContext().startActivity(i);			
			
			if(  mas ){
				ImageView imgv = (ImageView) v.findViewById(R.id.video_mas);
				imgv.setImageResource(R.drawable.icon_mas);					
			}else{
				ImageView imgv = (ImageView) v.findViewById(R.id.video_menos);
				imgv.setImageResource(R.drawable.icon_menos);					
			}
		}
	}

	/**
	 * Serves both the artist icon and its text. The icon is looked up through the clicked view's
	 * parent, so it is found from either view when both share that parent.
	 */
	public class GotoArtistListener implements View.OnClickListener {
		
		Context context;
		People p;

		public GotoArtistListener(Context context, People p) {
			this.context = context;
			this.p = p;
		}
		
		@Override
		public void onClick(View v) {
	        ImageView ivHover = (ImageView) ((View)v.getParent()).findViewById(R.id.artist_icon);
	        ivHover.setImageResource(R.drawable.artist_icon_on);   
			
	        // Copied into a final local so the anonymous Runnable can read it.
	        final View vFinal =v;
	        
	        // Agrega un retraso para que el usuario pueda percibir el cambio de icono
	        Handler handler = new  Handler();
	        handler.postDelayed(new Runnable() {
	            public void run() {
	                gotoArtist();    
	    	        ImageView ivHover = (ImageView) ((View)vFinal.getParent()).findViewById(R.id.artist_icon);
	    	        ivHover.setImageResource(R.drawable.artist_icon);   
	            }}, FINISH_DELAY);			
			
	        
		}

		private void gotoArtist() {
            
          // Passes the People object itself as an extra, with its name and two id strings in a
          // bundle. It then logs a "/main - name" page view and starts the artist screen.
          Intent i = new Intent( context, MainArtistPublicacionActivity.class );
          
          Bundle bundle = new Bundle();
          bundle.putString( "es.sw.viva.share.people.name", p.getName());
          bundle.putString( "es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
          bundle.putString( "es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
        
          i.putExtra( "es.sw.viva.share.people", p );          
          i.putExtras( bundle );
          
          String trackPageView = "/main";
          ((VivaMusicShareApp)context.getApplicationContext()).getAnalitics().getListaP().add(trackPageView + " - " + p.getName());
          
          context.startActivity(i);			
		}
		
	}

	public void setTipo( String tipoP ){
		this.tipo = tipoP;
	}
}
