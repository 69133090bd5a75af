/*
 * Swipe listener whose callbacks are both empty, so TouchListener consumes touches without any
 * navigation.
 */
package es.sw.viva.share.listener;

import android.content.Context;
import android.view.View;

public class IconTextTouchListener extends TouchListener implements View.OnTouchListener {

	public IconTextTouchListener(Context mContextP) {
		this.mContext = mContextP;
	}
	
	@Override
	public void prevElement() {
	}

	@Override
	public void nextElement() {
	}

}
