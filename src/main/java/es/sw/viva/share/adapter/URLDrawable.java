/*
 * Passes drawing, alpha and colour filter on to an inner drawable that can be filled in later, and
 * does nothing while that one is null.
 */
package es.sw.viva.share.adapter;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Placeholder handed to Html.fromHtml for an image still loading; it draws whatever drawable is
 * put in its field once the image has arrived, and nothing before.
 */
public class URLDrawable extends Drawable {

	/**
	 * Setting it neither gives the inner drawable bounds nor invalidates anything, so whoever sets
	 * it must do both before the image shows.
	 */
	public Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (drawable != null) {
			drawable.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		// Transparent while empty, so compositing treats the placeholder as drawing nothing.
		return drawable == null ? PixelFormat.TRANSPARENT : drawable.getOpacity();
	}
}
