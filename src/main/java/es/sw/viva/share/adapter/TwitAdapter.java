/*
 * Binds each jtwitter Status to a twit row: "@" plus the screen name, the user name with a follow
 * button, linkified text, and the formatted creation date. The profile image is downloaded into
 * cacheDir by ImageGetterAsyncTask, which finds the row's ImageView in imgContainer by position.
 * After binding, decorate hides the screen name or name according to the two flags. Those flags
 * are set through their setters.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.R;
import es.sw.viva.share.listener.GotoUrlListener;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import winterwell.jtwitter.Status;

/**
 * Adapter para los tweets
 */
public class TwitAdapter extends ArrayAdapter {

    private List<Status> items;

    private Context mContext;

    /**
     * Must be set before rows with profile images are bound, because ImageGetterAsyncTask passes
     * it to Utilities.getDownloadFile.
     */
    private File cacheDir;

    /**
     * When false, decorate sets the screen name view to GONE. decorate never sets it back to
     * VISIBLE.
     */
    private boolean show_twit_screen_name = true;

    /**
     * When false, decorate sets the name view to GONE. decorate never sets it back to VISIBLE.
     */
    private boolean show_twit_name = true;

    /**
     * Profile image views kept by row position, so ImageGetterAsyncTask can find the row's view.
     */
    private List<ImageView> imgContainer = new ArrayList<ImageView>();

    public TwitAdapter(Context context, int textViewResourceId, List<Status> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Obtiene el contenedor encargado de mostrar los datos del tweet
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.twit, null);
        }

        Status status = items.get(position);

        URI pImage = status.getUser().getProfileImageUrl();
        String screenName = status.getUser().getScreenName();
        String name = status.getUser().getName();
        String displayText = status.getDisplayText();
        Date fecha = status.getCreatedAt();

        if (status != null) {
            ImageView icon = (ImageView) view.findViewById(R.id.twit_profile_img);
            TextView twitScreenName = (TextView) view.findViewById(R.id.twit_screen_name);
            TextView twitName = (TextView) view.findViewById(R.id.twit_name);
            TextView twitDisplayText = (TextView) view.findViewById(R.id.twit_display_text);
            TextView twitDate = (TextView) view.findViewById(R.id.twit_date);
            ImageView followB = (ImageView) view.findViewById(R.id.follow_b);

            if (twitScreenName != null) {
                // A screen name "viva" is shown as "@viva".
                twitScreenName.setText("@" + screenName);
            }

            if (twitName != null) {
                twitName.setText(name);
                followB.setVisibility(View.VISIBLE);
                followB.setOnClickListener(new GotoUrlListener(mContext, "https://twitter.com/" + screenName));

            }

            if (twitDisplayText != null) {
                twitDisplayText.setText(displayText);
                // Linkify turns URLs, emails, phone numbers and map addresses in the tweet text
                // into links.
                Linkify.addLinks(twitDisplayText, Linkify.ALL);
            }

            if (pImage != null) {
                // The profile image is downloaded in a background task, which sets it on the view
                // kept at this row's position.
                while (imgContainer.size() <= position) {
                    imgContainer.add(null);
                }
                imgContainer.set(position, icon);
                ImageGetterAsyncTask at = new ImageGetterAsyncTask();
                at.execute(pImage.toString(), Integer.valueOf(position));
            }

            if (fecha != null) {
                // When the date is null the text is left unchanged, so a recycled row keeps its
                // earlier date.
                twitDate.setText(Utilities.getDateFormated(fecha));
            }

        }

        return decorate(view, position);
    }

    /**
     * Runs after binding and applies only the hiding flags.
     */
    private View decorate(View view, int position) {

        if (!show_twit_screen_name) {
            TextView twitScreenName = (TextView) view.findViewById(R.id.twit_screen_name);
            twitScreenName.setVisibility(View.GONE);
        }
        if (!show_twit_name) {
            TextView twitName = (TextView) view.findViewById(R.id.twit_name);
            twitName.setVisibility(View.GONE);
        }

        return view;
    }

    public void setShow_twit_screen_name(boolean show_twit_screen_name) {
        this.show_twit_screen_name = show_twit_screen_name;
    }

    public void setShow_twit_name(boolean show_twit_name) {
        this.show_twit_name = show_twit_name;
    }

    /**
     * Downloads one profile image into cacheDir in the background and shows it in the view stored
     * at the same position. params[0] is the image URL string and params[1] the Integer position.
     */
    public class ImageGetterAsyncTask extends AsyncTask<Object, Object, Object> {

        int position;

        @Override
        protected Object doInBackground(Object... params) {
            // Kept in a field so onPostExecute can find the row's ImageView.
            position = (Integer) params[1];
            // The result is the Uri of the file cached in cacheDir, returned by
            // Utilities.getDownloadFile.
            return Utilities.getDownloadFile(cacheDir, (String) params[0], true, mContext);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Sets the image on whatever view is stored at this position when the download
            // finishes.
            imgContainer.get(position).setImageURI((Uri) result);
        }
    }

}
