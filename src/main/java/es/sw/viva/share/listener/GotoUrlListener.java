/*
 * Opens the stored url through an ACTION_VIEW intent when the view is clicked.
 */
package es.sw.viva.share.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class GotoUrlListener implements View.OnClickListener {

	String url;
	
	Context mContext;

	
	public GotoUrlListener(Context mContext, String url) {
		this.url = url;
		this.mContext = mContext;
	}
	
	
	@Override
  public void onClick(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Throws ActivityNotFoundException if no installed app handles the uri.
		mContext.startActivity(browserIntent);
  }
	
}
