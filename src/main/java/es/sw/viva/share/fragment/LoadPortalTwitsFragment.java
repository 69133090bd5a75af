/*
 * Fetches the portal tweets synchronously in onCreate and stores them in twits.
 * setHorizontalTwitterListAdapter hands that list to a horizontal adapter, which builds a
 * LinearLayout of the tweets.
 */
package es.sw.viva.share.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import es.sw.viva.share.R;
import es.sw.viva.share.adapter.HorizontalTwitAdapter;
import es.sw.viva.share.service.TwitterService;
import es.sw.viva.share.util.Utilities;

import java.util.List;

import winterwell.jtwitter.Status;

public class LoadPortalTwitsFragment extends Fragment {

    private List<Status> twits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	TwitterService ts = new TwitterService(getActivity());
	twits = ts.findPortalTwits();
	super.onCreate(savedInstanceState);
    }

    /**
     * Needs twits to have been loaded by onCreate. Configures the adapter to show name, screen
     * name and a follow control, caches images in the directory from property_sd_images_path, and
     * returns the view built for the current activity.
     */
    private LinearLayout setHorizontalTwitterListAdapter() {
	Activity activity = getActivity();
	HorizontalTwitAdapter portalTwits = new HorizontalTwitAdapter(R.id.tabla_twits, twits);
	portalTwits.setShow_twit_name(true);
	portalTwits.setShow_twit_screen_name(true);
	portalTwits.setShow_follow(true);
	portalTwits.setCacheDir(Utilities.setCacheDir(activity,
		getResources().getString(R.string.property_sd_images_path), true));
	portalTwits.setContext(activity);
	return portalTwits.getView(activity);
    }

	

}
