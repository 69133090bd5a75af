/*
 * Lists photo albums as rows of title and thumbnail, using the same row layout as the person's
 * album list but without a name or spinner. Each bind starts an ImageGetterAsyncTask that
 * downloads the album's small art into cacheDir. When the download ends, the task sets the image
 * on the view recorded for that position, provided the view's tag still matches. Taps on the row,
 * its thumbnail or its title open FotosActivity with the selected position. setCacheDir must be
 * called before rows are drawn.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.FotosActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FotoAlbumListAdapter extends ArrayAdapter {
	Context context;
	private List<FotoAlbum> items;
	private List<ImageView> imgContainer;

	public FotoAlbumListAdapter(Context context, int textViewResourceId,
			List<FotoAlbum> fotoAlbumList) {
		super(context, textViewResourceId, fotoAlbumList);

		this.context = context;
		this.items = fotoAlbumList;
		// Starting capacity only; getView pads the list to each position it sees.
		this.imgContainer = new ArrayList<ImageView>(items.size());

	}

	private File cacheDir;

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.photo_album_row, parent, false);
		}

		TextView textfilePath = (TextView) v.findViewById(R.id.FilePath);
		textfilePath.setText(items.get(position).getTitle());

		ImageView image_preview = (ImageView) v.findViewById(R.id.Thumbnail);
		// getItem returns the same object as items.get(position). A null small art URL would throw
		// on toString.
		String smallArtUrl = ((FotoAlbum) getItem(position)).getSmallArtUrl()
				.toString();

		// This sets the entry at index position, growing the list as needed. The task reads back
		// the view at that same index when the download ends, and drops its image when the view
		// has since been rebound to another album (its tag is no longer this position).
		while (imgContainer.size() <= position) {
			imgContainer.add(null);
		}
		imgContainer.set(position, image_preview);
		image_preview.setTag(position);

		ImageGetterAsyncTask at = new ImageGetterAsyncTask();
		// The task reads its parameters back in this order: URL, then Integer position.
		at.execute(smallArtUrl, position);

		// Each of the three views gets its own listener instance. All three carry the same
		// position.
		v.setOnClickListener(new FotoAlbumClickListener(position, items));
		image_preview.setOnClickListener(new FotoAlbumClickListener(position,
				items));
		textfilePath.setOnClickListener(new FotoAlbumClickListener(position,
				items));

		return decorate(v, position);
	}

	/**
	 * Returns the row unchanged, so getView hands back the inflated or recycled view itself.
	 */
	private View decorate(View v, int pos) {
		return v;
	}

	public class FotoAlbumClickListener implements View.OnClickListener {

		int position;
		private ArrayList<FotoAlbum> fotoAlbumList;

		public FotoAlbumClickListener(int position, List<FotoAlbum> fotoAlbumList) {
			this.position = position;
			// The cast throws ClassCastException unless the adapter was given an ArrayList.
			this.fotoAlbumList = (ArrayList<FotoAlbum>) fotoAlbumList;
		}

		@Override
		public void onClick(View view) {

			Intent i = new Intent(context, FotosActivity.class);
			// Only the position is sent, so FotosActivity gets no album list or person from this
			// adapter.
			i.putExtra("es.sw.viva.share.selected.album", position);
			context.startActivity(i);
		}

	}

	public class ImageGetterAsyncTask extends AsyncTask {
		int position;

		@Override
		protected Object doInBackground(Object... params) {

			String smallArtUrl = (String) params[0];
			position = (Integer) params[1];

			return Utilities.getDownloadFile(cacheDir, smallArtUrl,
					true, context);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The same staleness test as the list rows: a view since rebound to another position
			// keeps its newer image.
			if (!imgContainer.get(position).getTag().equals(position)) {
				return;
			}
			imgContainer.get(position).invalidate();
			imgContainer.get(position).setImageURI((Uri) result);
		}
	}

}
