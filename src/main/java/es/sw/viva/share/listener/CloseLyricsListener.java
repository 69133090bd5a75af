/*
 * Hides the lyrics panel that SongDialogListener shows, when the close icon is clicked.
 */
package es.sw.viva.share.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import es.sw.viva.share.R;

public class CloseLyricsListener implements View.OnClickListener {

	private Context mContext;
	
	public CloseLyricsListener(Context context) {
		mContext = context;
	}
	
	@Override
  public void onClick(View v) {
		// Views are looked up on the activity's current content, so mContext must be an Activity
		// showing a layout with all four ids. Nothing changes unless the close icon is still
		// visible.
		final ImageView iv = (ImageView) ((Activity)mContext).findViewById(R.id.map_close_icon);
		if(iv.getVisibility()==View.VISIBLE){
			iv.setVisibility(View.GONE);
			TextView tv = (TextView) ((Activity)mContext).findViewById(R.id.map_lyrics);
			tv.setVisibility(View.GONE);
			TextView tvi = (TextView) ((Activity)mContext).findViewById(R.id.map_lyrics_inner);
			tvi.setVisibility(View.GONE);
			ScrollView sv = (ScrollView) ((Activity)mContext).findViewById(R.id.map_lyrics_scroll);
			sv.setVisibility(View.GONE);
		}
  }
	
}
