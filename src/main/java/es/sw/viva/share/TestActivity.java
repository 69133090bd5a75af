/*
 * Creates an image cache directory, named by a string resource, when the activity is created, and
 * asks Utilities to download one fixed remote image into it. No layout is set.
 */
package es.sw.viva.share;

import android.app.Activity;
import android.os.Bundle;

import es.sw.viva.share.util.Utilities;

import java.io.File;

public class TestActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		File cacheDir = Utilities.setCacheDir(this,getResources().getString(R.string.property_sd_images_path),true);
		Utilities.getDownloadFile(cacheDir,"http://media-host.example/img/thumbs/artist_thumb_bigger.jpeg;thumb_artist.jpeg", false, this); 
		
	}
	

}
