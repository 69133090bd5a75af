/*
 * Lists one person's photo albums, one row per album, showing the person's name, the album title
 * and a thumbnail. Each bind starts an ImageGetterAsyncTask that downloads the album's small art
 * through Utilities.getDownloadFile into cacheDir and sets it on the row's image once the task
 * ends. imgContainer and the image tags link each task to the view it must fill. Tapping a row
 * shows a pressed icon, then AfterClick opens FotosActivity with the person, the chosen position
 * and the whole album list. setPeople and setCacheDir must both be called before rows are drawn.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.sw.viva.share.FotosActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends ArrayAdapter {
	/**
	 * Same list object handed to super, so items.get(position) and getItem(position) give the same
	 * album.
	 */
	private List<FotoAlbum> items;
	private Context mContext;
	private List<ImageView> imgContainer;
	private File cacheDir;
	private People people;

	public AlbumAdapter(Context context, int textViewResourceId,
			List<FotoAlbum> albumes) {
		super(context, textViewResourceId, albumes);
		this.items = albumes;
		this.mContext = context;
		this.imgContainer = new ArrayList<ImageView>(items.size());
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * Every call starts a fresh download, including calls for recycled rows, so several tasks may
	 * run for one view at once.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.photo_album_row, parent, false);
		}

		TextView peopleNameTV = (TextView) v.findViewById(R.id.people_name);
        // people is set only by setPeople; if it is still null this line throws. Every row shows
        // the same name.
        peopleNameTV.setText(people.getName());

		TextView textfilePath = (TextView) v.findViewById(R.id.FilePath);
		textfilePath.setText(items.get(position).getTitle());

		ImageView image_preview = (ImageView) v.findViewById(R.id.Thumbnail);

		// This sets the entry at index position, growing the list as needed. The download task
		// later reads back the view stored at that same index, and drops its image when the view
		// has since been rebound to another album (its tag is no longer this position).
		while (imgContainer.size() <= position) {
			imgContainer.add(null);
		}
		imgContainer.set(position, image_preview);
		image_preview.setTag(position);

		ProgressBar spinner = (ProgressBar) v.findViewById(R.id.loading);
		spinner.setVisibility(View.VISIBLE);
		// doInBackground casts its parameters in this order: URL string, Integer position, then
		// the row's spinner.
		ImageGetterAsyncTask at = new ImageGetterAsyncTask();
		at.execute(items.get(position).getSmallArtUrl().toString(),
				position,spinner);

		// Needs at least one photo in the album: get(0) on an empty list throws
		// IndexOutOfBoundsException.
		v.setOnClickListener(new AlbumClickListener(getContext(), items
				.get(position).getSmallArtUrl(), items.get(position)
				.getFotoList().get(0), position));

		return v;
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread. position and
	 * spinner are filled in the background and read afterwards.
	 */
	public class ImageGetterAsyncTask extends AsyncTask {
		int position;
		ProgressBar spinner;

		@Override
		protected Object doInBackground(Object... params) {

			String smallArtUrl = (String) params[0];
			position = (Integer) params[1];
			spinner  = (ProgressBar)params[2];

			return Utilities.getDownloadFile(cacheDir, smallArtUrl,
					true, mContext);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Example: a view bound at position 3 and then rebound at 10 carries tag 10. When the
			// task for 3 ends, 10 does not equal 3, so it returns and leaves the spinner to the
			// task for 10.
			if (!imgContainer.get(position).getTag().equals(position)) {
				return;
			}
			imgContainer.get(position).invalidate();
			// result is the Uri that getDownloadFile returned for the cached file.
			imgContainer.get(position).setImageURI((Uri) result);
			spinner.setVisibility(View.GONE);			
		}
	}

	/**
	 * Runs after the click delay. It puts the unpressed icon back and then starts the album
	 * screen.
	 */
	public class AfterClick implements Runnable {
		int position;
		View view;

		public AfterClick(int pos, View viewP) {
			this.position = pos;
			this.view = viewP;
		}

		@Override
		public void run() {
			ImageView picView = (ImageView) view
					.findViewById(R.id.twit_profile_img);
			picView.setImageResource(R.drawable.b_main_camera_0);

			Intent i = new Intent(mContext, FotosActivity.class);
			i.putExtra("es.sw.viva.share.people", people);
			i.putExtra("es.sw.viva.share.selected.album", position);
			// The raw cast only succeeds when items is an ArrayList, and the extra needs
			// parcelable elements.
			i.putParcelableArrayListExtra("es.sw.viva.share.bean.fotoListParcelable.fotoAlbumList",
					(ArrayList) items);
			mContext.startActivity(i);
		}
	}

	private class AlbumClickListener implements View.OnClickListener {
		Context context;
		Uri albumUrl;
		int position;

		public AlbumClickListener(Context contextParam, Uri url, Foto foto,
				int position) {
			this.context = contextParam;
			this.albumUrl = url;
			// If the album has no small art URL, the first photo's thumbnail URI is used instead.
			if (albumUrl == null) {
				this.albumUrl = foto.getUriThumb();
			}
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			
			ImageView picView = (ImageView) view
					.findViewById(R.id.twit_profile_img);
			picView.setImageResource(R.drawable.b_main_camera_1);			
			
			// Show the pressed icon briefly before opening the album
			Handler handler = new Handler();
			handler.postDelayed(new AfterClick(position, view), Constants.DELAY_MILIS_ON_CLICK_LONG);

		}

	}

	public void setPeople(People people) {
		this.people = people;
	}

}
