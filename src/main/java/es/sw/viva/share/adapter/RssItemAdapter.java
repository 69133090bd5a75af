/*
 * Binds each Message to an rss_row view: a title with an optional bold head, a date, a "go to"
 * link, an HTML description with inline images, and a row icon. The icon is a fixed drawable
 * resource if one was set. Otherwise it is downloaded and thumbnailed in the background by
 * RssImageGetterAsyncTask. The row's ImageView and description TextView are stored by position in
 * imgContainer and container. Background tasks use those lists to reach the right view when they
 * finish. getView(Activity) builds every row at once into the layout whose id was given to
 * setParentView.
 */
package es.sw.viva.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.sw.viva.share.R;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.listener.GotoUrlListener;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter para el Item de un RSS
 */
public class RssItemAdapter extends ArrayAdapter {

    /**
     * Used for strings, resources, animations and the link listener, and passed to the Utilities
     * download and thumbnail helpers.
     */
    private Context mContext;

    /**
     * Id of the LinearLayout that getView(Activity) fills. It stays 0 until setParentView is
     * called.
     */
    private int parentView;

    /**
     * The same list handed to the superclass. getView reads it by position.
     */
    private List<Message> items;

    /**
     * ImageView of each bound row, indexed by position and padded with nulls. It is the target of
     * RssImageGetterAsyncTask.
     */
    private List<ImageView> imgContainer;
    
    /**
     * Description TextView of each bound row, indexed by position. ImageGetterAsyncTask redraws it
     * once an inline image arrives.
     */
    private List<TextView> container;

    /**
     * Directory for downloaded images and their thumbnails. It must be set before a row with an
     * icon URL is bound, because doInBackground calls cacheDir.toString().
     */
    private File cacheDir;

    /**
     * When non-null, this resource becomes every row's icon and no download starts. It takes
     * precedence over any image URL.
     */
    Integer channelParentDrawable = null;

    /**
     * When non-null, this URL replaces each message's own channel image URL for every row.
     */
    String channelParentImageUrl;

    boolean showTitle = true;

    /**
     * When true, descriptions get a fixed width of 375 pixels.
     */
    boolean isWidthLimited = false;

    /**
     * Colour for the date text. When null, the layout's colour is kept.
     */
    Integer fechaTextColor = null;
    
    /**
     * Thumbnail type passed unchanged to Utilities.generateThumb.
     */
    Integer type=null;

    public RssItemAdapter(Context context, int textViewResourceId, List<Message> items, String channelParentImageUrl, Integer thumbType) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        this.channelParentImageUrl = channelParentImageUrl;
        this.type=thumbType;
        // The initial capacities only reserve space. Both lists start empty and grow as getView
        // pads them.
        this.imgContainer = new ArrayList<ImageView>(items.size());
        this.container = new ArrayList<TextView>(items.size());
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
    
    /**
     * Replaces container with a new list holding one null per item, and returns that list.
     */
    private List<TextView> inicializarListTextView(List<Message> items){
        container = new ArrayList<TextView>(items.size());
        for (Message item : items) {
            container.add(null);
        }
        return container;
    }

    /**
     * Fills one row and starts any background image loads for it. Icon and inline-image results
     * land later through the position-indexed view lists.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled convertView is refilled in place, so every field below is set or cleared on
        // each bind.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.rss_row, null);
        }

        Message item = items.get(position);

        String title = item.getTitle();
        String date = item.getDateFormated();
        String descripcion = item.getDescription();
        
        String image=null;
        // The adapter-wide URL wins. For example, a constructor URL of "a" with an item URL of "b"
        // loads "a".
        if(this.channelParentImageUrl!=null){
            image=this.channelParentImageUrl;
        }else{
            image=item.getChannelParentImageUrl();
        }
        
        URL link = item.getLink();

        if (item != null) {

            TextView titleTextView = (TextView) view.findViewById(R.id.title_web);
            TextView fechaTextView = (TextView) view.findViewById(R.id.date_web);
            TextView descriptionTextView = (TextView) view.findViewById(R.id.description_web);
            
            try{
                // Kept at the row's position, replacing the view an earlier bind left there.
                while (container.size() <= position) {
                    container.add(null);
                }
                container.set(position,descriptionTextView);
            }catch(Exception e){
                e.printStackTrace();
            }
            
            TextView linkTextView = (TextView) view.findViewById(R.id.link_web);
            ImageView imageView = (ImageView) view.findViewById(R.id.rss_row_icon);
            
            try{
                // Pads with nulls up to position, then stores the view. For example, with size 1
                // and position 3, nulls go in at 1, 2 and 3, and then index 3 gets this view.
                while (imgContainer.size() <= position) {
                    imgContainer.add(null);
                }
                imgContainer.set(position,imageView);
            }catch(Exception e){
                e.printStackTrace();
            }

            if (channelParentDrawable != null) {
                imageView.setImageResource(channelParentDrawable);
            } else if(StringUtils.isNotBlank(image)){
                try{
                    RssImageGetterAsyncTask imageTask = new RssImageGetterAsyncTask();
                    // The boxed position lets the task find this row's ImageView in imgContainer
                    // when it finishes.
                    imageTask.execute(image, Integer.valueOf(position));
                }catch(Exception e){
                    imageView.setImageResource(R.drawable.image_not_found_49);
                    e.printStackTrace();
                }
            } else {
                imageView.setImageResource(R.drawable.image_not_found_49);
            }

            // With the title view gone, only its cleared text is affected. The head is still
            // written into the same hidden view.
            if (!showTitle) {
                title = "";
                titleTextView.setVisibility(View.GONE);
            }
            if (isWidthLimited) {
                descriptionTextView.setWidth(375);
            }

            if (titleTextView != null) {
                if (item.getHead() != null) {
                    String head = item.getHead();
                    SpannableString spanString = new SpannableString(head + "\n\n");
                    StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
                    // The bold span ends at the first newline. For a head "Hoy", the text is
                    // "Hoy\n\n" and characters 0 to 3 are bold. A head that itself contains a
                    // newline is bold only up to that newline.
                    int index = spanString.toString().indexOf("\n");
                    spanString.setSpan(bold, 0, index, 0);
                    titleTextView.setText(spanString);
                } else {
                    titleTextView.setText("");
                }
                // The title follows the head's blank line, or starts the cleared text when there
                // is no head.
                titleTextView.append(title);

            }

            if (StringUtils.isNotBlank(date)) {
                fechaTextView.setText(date);
                if (fechaTextColor != null) {
                    fechaTextView.setTextColor(fechaTextColor);
                }
            } else {
                // Cleared so a recycled row does not keep an earlier item's date.
                fechaTextView.setText("");
            }

            if (link != null) {
                linkTextView.setVisibility(View.VISIBLE);
                // Shows the underlined "ir_a" string. Tapping it opens the message link through
                // GotoUrlListener.
                String goLink = "<u>" + mContext.getString(R.string.ir_a) + "</u>";
                linkTextView.setText(Html.fromHtml(goLink));
                Linkify.addLinks(linkTextView, Linkify.ALL);
                linkTextView.setOnClickListener(new GotoUrlListener(mContext,link.toExternalForm()));
            } else {
                linkTextView.setVisibility(View.GONE);
            }

            if (descriptionTextView != null && !StringUtils.isBlank(descripcion)) {
                // Html.fromHtml calls MyImageGetter for each img tag. This returns placeholders
                // and starts one download per image, tied to this position.
                Spanned sp = Html.fromHtml(descripcion, new MyImageGetter(position), null);
                descriptionTextView.setText(sp);
                // Linkify would drop the links of the description's own anchors, so a description
                // with anchors keeps them and only gets their click handling.
                if (sp.getSpans(0, sp.length(), URLSpan.class).length == 0) {
                    Linkify.addLinks(descriptionTextView, Linkify.ALL);
                } else {
                    descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                descriptionTextView.setVisibility(View.VISIBLE);

            } else if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.GONE);
            }
        }
        
        return decorate(view, position);
    }

    /**
     * Gives every row a white background.
     */
    private View decorate(View view, int position) {
        view.setBackgroundResource(R.color.white);
        return view;
    }
    
    /**
     * Inflates every item in order, with a null parent. Each row is wrapped in its own
     * WRAP_CONTENT LinearLayout and added to the view found by parentView. setParentView must be
     * called first. Each call adds all rows again and starts their image tasks again.
     */
    public void getView(Activity activity) {

        LinearLayout tView = (LinearLayout) activity.findViewById(parentView);
        int i = 0;

        while (items != null && items.size() > i) {

            View contentCell = this.getView(i, null, null);

            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(contentCell);
            tView.addView(ll);
            i++;
        }
    }

    public int getParentView() {
        return parentView;
    }

    public void setParentView(int idView) {
        this.parentView = idView;
    }

    /**
     * Once set, this cannot be cleared, because the setter takes an int.
     */
    public void setChannelParentDrawable(int channelParentDrawable) {
        this.channelParentDrawable = channelParentDrawable;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setWidthLimited(boolean isWidthLimited) {
        this.isWidthLimited = isWidthLimited;
    }

    public void setFechaTextColor(Integer fechaTextColor) {
        this.fechaTextColor = fechaTextColor;
    }
    
    /**
     * Multihilo para obtener una imagen de un Rss y generar su thumb en caso de
     * ser necesario
     */
    @SuppressWarnings("unchecked")
    public class RssImageGetterAsyncTask extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        int position;

        @Override
        protected Object doInBackground(Object... params) {

            // params[0] is the image URL string and params[1] is the Integer row position.
            String image = (String) params[0];
            position = (Integer) params[1];

            // Downloads the image into cacheDir. It then builds a thumbnail named after the URL's
            // file name, using type and Constants.THUMB_PX. The thumbnail's Uri is the result.
            Uri preThumb = Utilities.getDownloadFile(cacheDir, image, true, mContext);
            return Utilities.generateThumb(mContext, preThumb, cacheDir.toString(), Utilities.getFileName(image), true, type, Constants.THUMB_PX);

        }

        @Override
        protected void onPostExecute(Object result) {

            Uri thumb = (Uri) result;
            
            // Any failure while setting the image or starting the fade-in is printed and otherwise
            // ignored.
            try {
                imgContainer.get(position).invalidate();
                imgContainer.get(position).setImageURI(thumb);
                // The fade-in runs on the row's ImageView once the thumbnail is shown.
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                imgContainer.get(position).startAnimation(myFadeInAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Multihilo para obtener imagenes de un HTML y asignarlas al TextView de un
     * RSS
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

        /**
         * The placeholder already returned to Html.fromHtml. Its drawable field is swapped for the
         * downloaded image.
         */
        URLDrawable urlDrawable;

        /**
         * Selects which description TextView in container gets redrawn.
         */
        int position;

        public ImageGetterAsyncTask(URLDrawable d, int position) {
            this.urlDrawable = d;
            this.position = position;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];

            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            try {
                // Bounds are updated only for a real result. A null result is still assigned to
                // the placeholder.
                if (result != null) {
                    urlDrawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                }

                // change the reference of the current drawable to the result
                // from the HTTP call
                urlDrawable.drawable = result;

                // redraw the image by invalidating the container
                container.get(position).setEllipsize(null);
                container.get(position).invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the URL content as a stream, decodes it to a Bitmap, closes the stream, and wraps
         * the bitmap in a BitmapDrawable at its intrinsic size. Any exception is printed and null
         * is returned.
         */
        public Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;
            try {

                InputStream is = (InputStream) new URL(urlString).getContent();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                drawable = new BitmapDrawable(mContext.getResources(), bmp);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    }

    /**
     * Clase para obtenerImagenes utilizando AsyncTask
     */
    private class MyImageGetter implements Html.ImageGetter {

        /**
         * Row position passed on to each ImageGetterAsyncTask, so the right description view is
         * redrawn.
         */
        int position;

        public MyImageGetter(int position) {
            this.position = position;
        }

        @Override
        public Drawable getDrawable(String source) {

            // A new placeholder and task are created for every img source, so an image appearing
            // twice is downloaded twice.
            URLDrawable urlDrawable = new URLDrawable();

            ImageGetterAsyncTask asyncTask =
                    new ImageGetterAsyncTask(urlDrawable, position);

            asyncTask.execute(source);

            // return reference to URLDrawable which will asynchronously load
            // the image specified in the src tag
            return urlDrawable;
        }
    }
}
