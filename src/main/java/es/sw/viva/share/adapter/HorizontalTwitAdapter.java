/*
 * Adds one cell per status to a LinearLayout found by id in an activity, filling in screen name,
 * name, linked text, date and profile image. Flags set before getView decide whether the screen
 * name and name stay visible and whether a follow button appears. Each profile image is downloaded
 * by a background task that holds its own image view, so each result updates only its own cell.
 * getView never clears the container, so calling it again adds another set of cells.
 */
package es.sw.viva.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.sw.viva.share.R;
import es.sw.viva.share.listener.GotoUrlListener;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.List;

import winterwell.jtwitter.Status;

public class HorizontalTwitAdapter {

	List<Status>  list;

	private int idView;
	private Context mContext;
	private File cacheDir;
	String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	String mimeType = "text/html";
	String encoding = "ISO-8859-15";
	String encoding_UTF_8 = "UTF-8";
	/**
	 * All three flags default to false: decorate hides the screen name and name views unless their
	 * flags are set, and getCell shows the follow button only when show_follow is set.
	 */
	private boolean show_twit_screen_name;
	private boolean show_twit_name;

	private boolean show_follow;


	public HorizontalTwitAdapter(int idView, List<Status> list){
		this.list = list;
		this.idView = idView;
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}


	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * A null list adds nothing and returns the container as it was.
	 */
	public LinearLayout getView(Activity activity){
		LinearLayout tView = (LinearLayout)activity.findViewById(idView);
		for(int i = 0; list != null && list.size() > i; i++){
			View contentCell = getCell(i, activity, cacheDir);
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.addView(contentCell);
			tView.addView(ll);
		}
		return tView;
	}


	/**
	 * Coge una celda de twits a partir de un index.
	 * @param position
	 * @param mContext
	 * @param cacheDir
	 * @return
	 */
	public View getCell(int position, Context mContext, File cacheDir) {
		View v;

		String displayText;
		String screenName;
		String name;
		URI pImage;
		Date fecha;

		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = li.inflate(R.layout.twit, null);
		Status s = (Status)getItem(position);
		pImage = s.getUser().getProfileImageUrl();
		screenName = s.getUser().getScreenName();
		name = s.getUser().getName();
		displayText = s.getDisplayText();
		fecha = s.getCreatedAt();

		if(s != null){
			ImageView iv = (ImageView) v.findViewById(R.id.twit_profile_img);
			TextView screenNameView = (TextView) v.findViewById(R.id.twit_screen_name);
			TextView nameView = (TextView) v.findViewById(R.id.twit_name);
			TextView displayTextView = (TextView) v.findViewById(R.id.twit_display_text);
			TextView dateView = (TextView) v.findViewById(R.id.twit_date);
			ImageView follow = (ImageView) v.findViewById(R.id.follow_b);

			// Each view is null-checked, so a layout without one of these views still renders the
			// rest.
			if(screenNameView!=null)
				screenNameView.setText("@"+ screenName );
			if(nameView != null)
				nameView.setText(name);
			if(displayTextView!=null){
				displayTextView.setText(displayText);
				// Fixes the text width to MAIN_TWITS_DISPLAY_SIZE_PX so that every cell in the
				// strip has the same text width.
				displayTextView.setWidth(Constants.MAIN_TWITS_DISPLAY_SIZE_PX);
				// Linkify.ALL makes web URLs, email addresses, phone numbers and map addresses in
				// the text clickable.
				Linkify.addLinks(displayTextView, Linkify.ALL);
			}
			if(pImage!=null){
				// Downloaded in a background task, which sets it on this cell's view.
				new ImageGetterAsyncTask(iv, cacheDir, mContext).execute(pImage.toString());
			}
			if(fecha!=null){
				dateView.setText(Utilities.getDateFormated(fecha));
			}
			
			if(show_follow){
				follow.setVisibility(View.VISIBLE);
				// The follow button opens a profile page URL built from the screen name, through
				// GotoUrlListener.
				follow.setOnClickListener(new GotoUrlListener(mContext,"https://twitter.com/"+screenName));
			}

		}
		return decorate(v,position);
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Applies the visibility flags after getCell has filled in the content.
	 */
	private View decorate(View v, int position) {
		
		if(!show_twit_screen_name){
			((TextView) v.findViewById(R.id.twit_screen_name)).setVisibility(View.GONE);
		}
		
		if(!show_twit_name){
			((TextView) v.findViewById(R.id.twit_name)).setVisibility(View.GONE);
		}
		
		if(position%2 ==0){


		}else{


		}
		return v;
	}

	public void setShow_twit_screen_name(boolean show_twit_screen_name) {
		this.show_twit_screen_name = show_twit_screen_name;
	}

	public void setShow_twit_name(boolean show_twit_name) {
		this.show_twit_name = show_twit_name;
	}

	public void setShow_follow(boolean show_follow) {
		this.show_follow = show_follow;
	}

	/** Downloads one profile image into cacheDir in the background and shows it in its cell's view. */
	public class ImageGetterAsyncTask extends AsyncTask<String, Object, Uri> {

		/**
		 * Target view captured per task, so a download can only update the cell that started it.
		 */
		private ImageView iv;
		private File cacheDir;
		private Context mContext;

		public ImageGetterAsyncTask(ImageView iv, File cacheDir, Context mContext) {
			this.iv = iv;
			this.cacheDir = cacheDir;
			this.mContext = mContext;
		}

		@Override
		protected Uri doInBackground(String... params) {
			// Runs off the UI thread and hands the Uri from Utilities.getDownloadFile to
			// onPostExecute.
			return Utilities.getDownloadFile(cacheDir, params[0], true, mContext);
		}

		@Override
		protected void onPostExecute(Uri result) {
			// onPostExecute runs on the UI thread, where changing the view is allowed.
			iv.setImageURI(result);
		}
	}

	

	

}
