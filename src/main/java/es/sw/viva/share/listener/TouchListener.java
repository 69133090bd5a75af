/*
 * Turns horizontal swipes into prevElement and nextElement calls for subclasses. It ignores a
 * gesture whose press comes less than Constants.DOWN_TIME_INTERVAL after the previous press.
 * mContext must be an Activity, set by the subclass or through setmContext before touches arrive.
 */
package es.sw.viva.share.listener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import es.sw.viva.share.util.Constants;

public abstract class TouchListener implements View.OnTouchListener {

	float downXValue;
	float downYValue;
	
	private Long downTime0 = null;
	private Long downTime1 = null;
	
	protected Context mContext;
	
	public abstract void prevElement(); 
	public abstract void nextElement();
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Process event only if diff comes 100 ms from previous one
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// The first press invents a previous time exactly one interval earlier, so the first
			// gesture always passes. Example with an interval of 100: presses at 1000 and 1050
			// differ by 50, so both the down and the up of the second gesture are skipped.
			if (downTime1==null)
				downTime1 = event.getDownTime() - Constants.DOWN_TIME_INTERVAL;
			downTime0 = downTime1;

			downTime1 = event.getDownTime();
		}
		
		if(downTime1 != null
				&& downTime0 != null 
				&& (downTime1 - downTime0 >= Constants.DOWN_TIME_INTERVAL)) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downXValue = event.getX();
				downYValue = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				float currentX = event.getX();
				float currentY = event.getY();
				// Both orientations map the same way: moving right calls prevElement and moving
				// left calls nextElement. Equal X values, or a square screen, call neither.
				if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT) {
					if (downXValue < currentX) {
						this.prevElement();
					}
					if (downXValue > currentX) {
						this.nextElement();
					}
				} else if (getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
					if (downXValue > currentX) {
						this.nextElement();
					}
					if (downXValue < currentX) {
						this.prevElement();
					}
				}
				break;
			}
			}
		}
		// Every event is consumed, including skipped ones.
		return true;
	}

	public int getScreenOrientation() {
		Display getOrient = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if(getOrient.getWidth()==getOrient.getHeight()){
			orientation = Configuration.ORIENTATION_SQUARE;
		} else{
			if(getOrient.getWidth() < getOrient.getHeight()){
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
	
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
