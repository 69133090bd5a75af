/*
 * Feeds a grid of people, each cell showing a name and an avatar. For a person with an art URL, a
 * background task downloads the image into cacheDir, makes a THUMB_PX thumbnail with
 * Utilities.generateThumb, and fades it into the cell. A person without one gets the default icon.
 * imgContainer and the image tags let a finished task find its cell and skip it if the cell now
 * shows someone else. setCacheDir must be called first.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.R;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	/**
	 * This empty list is replaced by the one given to the constructor.
	 */
	private List<People> peopleList = new ArrayList<People>();
	private Context mContext;
	private List<ImageView> imgContainer;
	private File cacheDir;

	public GridAdapter(List<People> peopleList, Context mContext) {
		this.peopleList = peopleList;
		this.mContext = mContext;
		// Capacity only; entries are added only for people who have art.
		imgContainer = new ArrayList<ImageView>(peopleList.size());
	}
	
	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public int getCount() {
		return peopleList.size();
	}

	public Object getItem(int i) {
		return peopleList.get(i);
	}

	public long getItemId(int i) {
		// Row ids come from People.getId, not from the position.
		return peopleList.get(i).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout_ attributes on the layout's root are not
			// applied.
			v = li.inflate(R.layout.icon_text, null);
		} else {
			v = convertView;
		}

		TextView tv = (TextView) v.findViewById(R.id.icon_text_text);
		tv.setText(((People) getItem(position)).getName());

		ImageView iv = (ImageView) v.findViewById(R.id.icon_text_image);
		// The image carries the position it now shows, so a late thumbnail for a recycled row's
		// earlier position is dropped.
		iv.setTag(position);

		// A null or empty art URL shows the default icon and starts no download. Only rows that
		// have art are put into imgContainer, at their own position.
		if (((People) getItem(position)).getUrlArt() != null
				&& !"".equals(((People) getItem(position)).getUrlArt())) {
			
			while (imgContainer.size() <= position) {
				imgContainer.add(null);
			}
			imgContainer.set(position, iv);
			String smallArt = ((People) getItem(position)).getUrlArt();
			ImageGetterAsyncTask at = new ImageGetterAsyncTask();
			at.execute(smallArt, position);			
		} else {
			// No task is started here, so this cell's entry in imgContainer is left as it was.
			iv.setImageResource(R.drawable.icon);

		}

		return v;
	}

	public class ImageGetterAsyncTask extends AsyncTask {
		int position;

		@Override
		protected Object doInBackground(Object... params) {

			String image = (String) params[0];
			position = (Integer) params[1];

			// Two steps: download the full image, then scale a copy. A null cacheDir makes
			// cacheDir.toString() throw.
			Uri preThumb = Utilities.getDownloadFile(cacheDir, image,
					true, mContext);
			return Utilities.generateThumb(mContext,preThumb,
					cacheDir.toString(),Utilities.getFileName(image), true, Constants.TYPE_DEFAULT,
					Constants.THUMB_PX);
		}
		@Override
		protected void onPostExecute(Object result) {
			// Tasks start only after imgContainer.set, so the entry read here is never the padding
			// null.
			if (!imgContainer.get(position).getTag().equals(position)) {
				return;
			}
			imgContainer.get(position).invalidate();			
			imgContainer.get(position).setImageURI((Uri) result);			
			// The fade-in plays each time a thumbnail arrives, including when a recycled cell
			// reloads.
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
			imgContainer.get(position).startAnimation(myFadeInAnimation);
		}
	}

}
