/*
 * Shows the photos of one FotoAlbum as a grid. getView shows the default icon for a photo with a
 * blank URI. Otherwise it hands the row to universalImageLoader, which reuses or inflates a
 * ViewHolder-tagged cell and asks the shared Universal Image Loader to fetch and show the URI.
 * Placeholder, disk caching, fade-in and progress-bar updates are set in one options object.
 * ImageLoader must be configured before rows are drawn, since the library rejects display calls
 * before its init. setCacheDir feeds the thumbnail task.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import es.sw.viva.share.R;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridFotoAdapter extends BaseAdapter {
	private FotoAlbum album;
	private Context mContext;
	private List<ImageView> imgContainer;


	private File cacheDir;

	public GridFotoAdapter(Context context, FotoAlbum album) {

		this.mContext = context;
		this.album = album;

		// Capacity only; getView grows the list position by position.
		this.imgContainer = new ArrayList<ImageView>(album.getFotoList().size());

	}
	

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public int getCount() {
		// Count and items are read from the album's photo list on each call.
		return album.getFotoList().size();
	}

	public Object getItem(int i) {
		return album.getFotoList().get(i);
	}

	public long getItemId(int i) {
		return album.getFotoList().get(i).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// li stays null for recycled rows; universalImageLoader then gets its own inflater.
		LayoutInflater li = null;

		View v;
		if (convertView == null) {
			li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.photo_grid_image, null);
		} else {
			v = convertView;
		}

		// Shown for every row; only the blank-URI branch hides it here, otherwise the loader's
		// listener does.
		ProgressBar spinner = (ProgressBar) v.findViewById(R.id.loading);
		spinner.setVisibility(View.VISIBLE);

		ImageView iv = (ImageView) v.findViewById(R.id.image);
		String smallArt = null;
		if (!Utilities.isBlank(((Foto) getItem(position)).getUri())) {
			smallArt = ((Foto) getItem(position)).getUri().toString();
		} else {
			// A recycled row may still be loading its earlier photo, which would cover the icon.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageResource(R.drawable.icon);
			spinner.setVisibility(View.GONE);
		}
		// This sets the entry at index position, growing the list as needed.
		while (imgContainer.size() <= position) {
			imgContainer.add(null);
		}
		imgContainer.set(position, iv);
		
		if (smallArt!=null){
			// The row returned here comes from universalImageLoader. A recycled row without the
			// ViewHolder tag that this method sets (one drawn for a blank URI) is not reused.
			v=universalImageLoader(convertView,parent,li,smallArt);
		}

		return v;
	}



	/**
	 * Example: with convertView null, getView inflates a row, then this method finds view null and
	 * inflates another with a holder. The returned row is this second one. A recycled row that
	 * already carries a ViewHolder tag is reused as it is.
	 */
	private  View universalImageLoader(View convertView, ViewGroup parent,LayoutInflater inflater, String uri){
		
	
		View view = convertView;     
		final ViewHolder holder;
		if(inflater==null){
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}

		if (view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.photo_grid_image, parent,false);

			holder = new ViewHolder();
			assert view != null;
			holder.imageView = (ImageView) view.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.loading);
			// The holder is stored as the view's tag so later rebinds skip findViewById.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		

		// The same drawable stands for an empty URI, a failure and loading in progress.
		// resetViewBeforeLoading clears a recycled cell's old photo. EXACTLY scales to the view's
		// size, ARGB_8888 uses four bytes per pixel, EXIF orientation is applied, and the fade
		// lasts 300 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_not_found_black)
		.showImageOnFail(R.drawable.image_not_found_black)
		.showImageOnLoading(R.drawable.image_not_found_black)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();      
		
		
		// The spinner restarts at 0 when loading begins and is hidden on failure or completion.
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.progressBar.setVisibility(View.GONE);
			}
		};
		
		ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Example: 512 of 2048 bytes gives 100 × 512 / 2048 = 25. With a total of 0, 0/0
				// is NaN and rounds to 0, and any other current gives Infinity, which rounds to
				// Integer.MAX_VALUE and is held at the bar's maximum.
				holder.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		};
		

		// The library binds the load to holder.imageView, so a new call for the same view replaces
		// any earlier load for it.
		ImageLoader.getInstance().displayImage(uri, holder.imageView, options, listener, progressListener);

		return view;
	}
	
	
	/**
	 * Downloads a photo, makes a THUMB_BIG_PX thumbnail and sets it on the view imgContainer holds
	 * for the position. Parameters are the URL, Integer position and spinner, in that order, and
	 * cacheDir must be set.
	 */
	public class ImageGetterAsyncTask extends AsyncTask {
		int position;
		ProgressBar spinner;
		@Override
		protected Object doInBackground(Object... params) {
			String smallArtUrl = (String) params[0];
			position = (Integer) params[1];
			spinner = (ProgressBar)params[2];

			Uri preThumb=Utilities.getDownloadFile(cacheDir, smallArtUrl,true, mContext);	
			return Utilities.generateThumb(mContext,preThumb, cacheDir.toString(),Utilities.getFileName(smallArtUrl), true, Constants.TYPE_DEFAULT, Constants.THUMB_BIG_PX);
		}

		@Override
		protected void onPostExecute(Object result) {

			// There is no tag check here, so the image goes to whatever view was last stored at
			// this position.
			imgContainer.get(position).setImageURI((Uri) result);	
			imgContainer.get(position).invalidate();			
			spinner.setVisibility(View.GONE);

		}


	}
	
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
}
