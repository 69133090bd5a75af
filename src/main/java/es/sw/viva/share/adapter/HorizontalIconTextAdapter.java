/*
 * Builds a horizontal strip of people cells inside a LinearLayout that it finds by id in an
 * activity. It shows only the slice of the list between start and end, with optional previous and
 * next buttons around it. setContext and setCacheDir must be called before getView, because
 * inflating a cell uses the context and the thumbnail task writes into the cache directory. Each
 * cell's image view is stored in imgContainer at its list index, so the background task can set
 * the thumbnail there once the art is downloaded and styled according to type. Clicking a person
 * opens the artist activity. Clicking previous or next redraws this same adapter, after a delay,
 * over a window of up to five items.
 */
package es.sw.viva.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.sw.viva.share.MainArtistPublicacionActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HorizontalIconTextAdapter {
	/**
	 * Source list; positions passed to getCell and getItem index into it.
	 */
	List<People>  list;
	/**
	 * Image views indexed by list position and padded with nulls up to the highest index drawn;
	 * onPostExecute reads them back by position.
	 */
	private List<ImageView> imgContainer;
	private int idView;
	private Context mContext;
	/**
	 * Window bounds into list, with start inclusive and end exclusive; null means from 0 and up to
	 * the list size.
	 */
	Integer start = null;
	Integer end = null;
	private File cacheDir;
	/**
	 * Thumbnail style passed to every download task: TYPE_FAV and TYPE_RECOMENDADO_NOVEDAD get
	 * their own styling, and any other value gets the default style.
	 */
	private int type = 0;
	
	
	
	
	public HorizontalIconTextAdapter(int idView, List<People> list){
		this.list = list;
		this.idView = idView;
		imgContainer = new ArrayList<ImageView>(list.size());
	}
	
	public HorizontalIconTextAdapter(int idView, List<People> list,Integer start, Integer end ){
		this.list = list;
		this.idView = idView;
		this.start = start;
		this.end = end;
		imgContainer = new ArrayList<ImageView>(list.size());
	}
	
	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Clears the container and rebuilds it, so a second call replaces the previous window instead
	 * of adding to it. Example: start 5, end 10 and a list of 12 give a previous button, cells 5
	 * to 9, then a next button.
	 */
	public void getView(Activity activity){
		LinearLayout tView = (LinearLayout)activity.findViewById(idView);
		tView.removeAllViews();
		int i = start == null ? 0 : start;
		int j = end == null ? list.size() : end;
		// The previous button appears only when start is above 0, so the first window has none.
		if(start!=null && start>0){
			tView.addView(getPrev());
		}
		for(; j > i; i++){
			View contentCell = getCell(i);
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.addView(contentCell);
			tView.addView(ll);
		}
		
		// The next button appears only when an explicit end stops short of the list; with end null
		// every item is shown and there is no button.
		if(end != null && end < list.size()){
			tView.addView(getNext());
		}
		
		
		
	}
	
	/**
	 * Coge una celda a partir de un index.
	 * @param position
	 * @return
	 */
	public View getCell(Integer position) {
		View v;
		// mContext must already be set through setContext, or this lookup fails.
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = li.inflate(R.layout.icon_text, null);
		
		TextView tv = (TextView) v.findViewById(R.id.icon_text_text);
		tv.setText(((People)getItem(position)).getName());
		// The text and the image each get their own listener for the same person, so tapping
		// either one opens the artist.
		tv.setOnClickListener(new ItemClickListener((People)getItem(position)));
		
		ImageView iv = (ImageView) v.findViewById(R.id.icon_text_image);
		iv.setOnClickListener(new ItemClickListener((People)getItem(position)));
		
		// Grows imgContainer with nulls so that set(position) is in range. On a fresh adapter,
		// position 5 adds six entries, indices 0 to 5.
		while (imgContainer.size() <= position) {
			imgContainer.add(null);
		}
		imgContainer.set(position, iv);
		 
		
		// A download starts only for a non-empty art URL; otherwise the placeholder image is
		// shown.
		if(((People) getItem(position)).getUrlArt()!=null
				&& !((People)getItem(position)).getUrlArt().isEmpty()){

			People p = ((People) getItem(position));
			RssImageGetterAsyncTask at = new RssImageGetterAsyncTask();
			// The task receives the person, the position used to find this image view again, and
			// the type current at this moment.
			at.execute(p, position, type);

			
		}else{
			iv.setImageResource(R.drawable.image_not_found);
		}
		return v;
	}
	
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	
	/**
	 * Primero coge la imagen sin customizar y la guarda, luego a partir de esta genera la miniatura
	 * segun el tipo. Los recomendados usan el estilo 4.
	 * 
	 *
	 */
	public class RssImageGetterAsyncTask extends AsyncTask<Object, Object, Object>{
		/**
		 * Set in doInBackground and read in onPostExecute to look up the target image view in
		 * imgContainer.
		 */
		int position;
		@Override
		protected Object doInBackground(Object... params) {
			People p = ((People)params[0]);
			String smallArt = p.getUrlArt();
			Uri thumb = null;
			position = (Integer)params[1];
			int type = ((Integer)params[2]).intValue();
			// Downloads the original art into cacheDir first; the thumbnail is then derived from
			// that file.
			Uri preThumb = Utilities.getDownloadFile(cacheDir, smallArt, true, mContext);
			try{
				switch (type) {
				case Constants.TYPE_FAV:
					thumb = Utilities.generateThumb(mContext, preThumb, cacheDir.toString(),
							Utilities.getSaveAsFileName(smallArt), true,
							Constants.TYPE_FAV, Constants.THUMB_PX);
					break;
				// Recommended styling is used only when the person's flag equals SI, ignoring
				// case; a null flag gets the new-item styling.
				case Constants.TYPE_RECOMENDADO_NOVEDAD:
					String r = p.getRecomendado();
					if(r!=null &&
							r.equalsIgnoreCase("SI")){
						thumb = Utilities.generateThumb(mContext, preThumb, cacheDir.toString(),
								Utilities.getSaveAsFileName(smallArt), true,
								Constants.TYPE_RECOMENDADO, Constants.THUMB_PX);
					}else{
						thumb = Utilities.generateThumb(mContext, preThumb, cacheDir.toString(),
								Utilities.getSaveAsFileName(smallArt), true,
								Constants.TYPE_NOVEDAD, Constants.THUMB_PX);
					}
					break;
				default:
					thumb = Utilities.generateThumb(mContext, preThumb, cacheDir.toString(),
							Utilities.getSaveAsFileName(smallArt), true,
							Constants.TYPE_DEFAULT, Constants.THUMB_PX);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			return thumb;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, so the image view can be updated here.
			imgContainer.get(position).invalidate();
			imgContainer.get(position).setImageURI((Uri)result);
		}


	}
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Diseño que ase referencia a las etiquetas incial y final.
	 * @return
	 */
	public LinearLayout getNext(){
		View v;
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = li.inflate(R.layout.icon_text, null);
		
		
		ImageView iv = (ImageView) v.findViewById(R.id.icon_text_image);
		iv.setImageResource(R.drawable.icon_mas);
		// Clearing the background leaves only the icon drawable visible.
		iv.setBackgroundResource(0);
		// Width is switched to wrap content so the button keeps the icon's size rather than the
		// width set in the layout.
		iv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		TextView tv = (TextView) v.findViewById(R.id.icon_text_text);
		tv.setText(R.string.text_mas);
		tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(v);
		
		// The next window starts at the current end and spans up to five items, capped at the list
		// size: end 10 with 12 items gives 10 to 12. end must be non-null here.
		int desde = end;
		int hasta = end+5 > list.size() ? list.size() : end+5;
		v.setOnClickListener(new NextPrevOnClicklistener(mContext, list,
				desde,
				hasta,
				R.drawable.icon_mas,
				R.drawable.icon_mas_hover));
		return ll;
	}
	
	public LinearLayout getPrev(){
		View v;
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = li.inflate(R.layout.icon_text, null);
		
		ImageView iv = (ImageView) v.findViewById(R.id.icon_text_image);
		iv.setImageResource(R.drawable.icon_menos);
		iv.setBackgroundResource(0);
		iv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		TextView tv = (TextView) v.findViewById(R.id.icon_text_text);
		tv.setText(R.string.text_menos);
		tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(v);
		// The previous window ends at the current start and reaches back up to five items, floored
		// at 0: start 3 gives 0 to 3, and start 8 gives 3 to 8.
		int desde = start-5 >= 0 ? start-5 : 0;
		int hasta = start;
		v.setOnClickListener(new NextPrevOnClicklistener(mContext, list,
				desde,
				hasta,
				R.drawable.icon_menos,
				R.drawable.icon_menos_hover));
		// Makes the previous cell focusable, including in touch mode, and asks for focus.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.requestFocusFromTouch();

		
		
		return ll;
	}

	/**
	 * Listener que gestiona el clic en los botones de anterior/siguiente.
	 *
	 */
	public class NextPrevOnClicklistener implements View.OnClickListener {
		/**
		 * Window to show on click, computed by getNext or getPrev when the button was built.
		 */
		int start;
		int end;
		int icon;
		int iconHover;
		List<People> peopleList;
		Context mContext;
		public NextPrevOnClicklistener(Context mContext, List<People> peopleList,int start, int end, int icon, int iconHover ) {
	    	this.mContext = mContext;
	    	this.start = start;
	    	this.end = end;
	    	this.peopleList = peopleList;
	    	this.icon = icon;
	    	this.iconHover = iconHover;
	    	
	    }

	    @Override
	    public void onClick(final View v) {
	    	((ImageView) v.findViewById(R.id.icon_text_image)).setImageResource(iconHover);
	    	// Shows the hover icon at once, then after DELAY_MILIS_ON_CLICK_LONG reconfigures this
	    	// adapter and redraws it.
	    	Handler handler = new Handler(); 
	    	handler.postDelayed(new Runnable() {
	    	     public void run() { 
					// getAdapter returns the enclosing adapter, so the new window replaces the old
					// one in the same container, and type carries over from the outer field.
					HorizontalIconTextAdapter adapter = getAdapter();
					adapter.setStart(start);
					adapter.setEnd(end);
					// The cache directory is recomputed from a string resource instead of reusing
					// the current one.
					adapter.setCacheDir(Utilities.setCacheDir(mContext, mContext.getResources().getString(R.string.property_sd_images_path), true));
					adapter.setContext(mContext);
					adapter.setType(type);
					// mContext must be an Activity, because getView finds the container through
					// it.
					adapter.getView((Activity) mContext);
	    			 ((ImageView) v.findViewById(R.id.icon_text_image)).setImageResource(icon);
	    		} 
	    	}, Constants.DELAY_MILIS_ON_CLICK_LONG);  
			
	    }

	}
	
	public class ItemClickListener implements View.OnClickListener {
		People p;
		public ItemClickListener(People item) {
			this.p = item;
	    }

	    @Override
	    public void onClick(View view) {
			// Sends the person as an extra and also as a bundle holding the name and both bandcamp
			// ids; putExtra with a People value compiles only if People is Parcelable or
			// Serializable.
			Intent i = new Intent(mContext, MainArtistPublicacionActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("es.sw.viva.share.people.name", p.getName());
			bundle.putString("es.sw.viva.share.people.bandcamp.id", p.getBandcampId());
			bundle.putString("es.sw.viva.share.people.bandcamp.other", p.getBandcampIdOther());
			i.putExtra("es.sw.viva.share.people", p);
			i.putExtras(bundle);
			String trackPageView = "/main";
			((VivaMusicShareApp)mContext.getApplicationContext()).getAnalitics().getListaP().add(trackPageView + " - " + p.getName());
			mContext.startActivity(i);
	    }

	}

	/**
	 * obtine un adaptador this para poder hacer referencia desde los listener
	 * @return
	 */
	private HorizontalIconTextAdapter getAdapter(){
		return this;
	}

	public void setStart(Integer start) {
		this.start = start;
	}
	
	public void setEnd(Integer end) {
		this.end = end;
	}
	
}
