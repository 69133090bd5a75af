package es.sw.viva.share;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Slider view showing an image with a text description.
 * Override getView to provide your own layout.
 */
public class MyTextSliderView extends View {

    private String mDescription;
    private int mErrorPlaceHolderRes;
    private int mEmptyPlaceHolderRes;
    private String mUrl;
    private File mFile;
    private int mRes;
    protected Context mContext;
    private boolean mErrorDisappear;
    private ScaleType mScaleType = ScaleType.Fit;
    private Bundle mBundle;
    private ImageLoadListener mLoadListener;
	protected OnSliderClickListener mOnSliderClickListener;

    public MyTextSliderView(Context context) {
		super(context);
        this.mContext = context;
    }

    /**
     * scale type of the image
     */
    public enum ScaleType{
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }

    public MyTextSliderView empty(int resId){
        mEmptyPlaceHolderRes = resId;
        return this;
    }

    /**
     * When error occurs, should the page remove this slider?
     * @param disappear
     */
    public MyTextSliderView errorDisappear(boolean disappear){
        this.mErrorDisappear = disappear;
        return this;
    }

    /**
     * placeholder shown when picasso fails to load the image.
     * @param resId
     */
    public MyTextSliderView error(int resId){
        mErrorPlaceHolderRes = resId;
        return this;
    }

    /**
     * slider view description
     * @param description
     */
    public MyTextSliderView description(String description){
        this.mDescription = description;
        return this;
    }

    /**
     * set url
     * @param url
     */
    public MyTextSliderView image(String url){
        // The three image setters are mutually exclusive: setting a URL after a file or a non-zero
        // resource throws. Calling the same setter again just replaces the value.
        if(mFile!=null || mRes!=0){
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }
        mUrl = url;
        return this;
    }

    /**
     * set file
     * @param file
     */
    public MyTextSliderView image(File file){
        if(mUrl!=null || mRes!=0){
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }
        mFile = file;
        return this;
    }

    /**
     * set a drawable or mipmap resource
     * @param res
     */
    public MyTextSliderView image(int res){
        // A resource id of 0 counts as "no resource", so image(0) records nothing and leaves the
        // URL and file setters callable.
        if(mUrl!=null || mFile!=null){
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }

        mRes = res;
        return this;
    }

    /**
     * get url
     */
    public String getUrl() {
        return mUrl;
    }

    public boolean isErrorDisappear(){
        return mErrorDisappear;
    }

    public int getEmpty(){
        return mEmptyPlaceHolderRes;
    }

    public int getError(){
        return mErrorPlaceHolderRes;
    }

    public String getDescription(){
        return mDescription;
    }

    public MyTextSliderView setOnSliderClickListener(OnSliderClickListener l){
        mOnSliderClickListener = l;
        return this;
    }

    /**
     * You can override this function to provide your own view
     */
    public View getView(){
        // Inflated with a null parent, so the root's layout params take effect only once the
        // caller adds the view to a container.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ImageView target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView)v.findViewById(R.id.description);

        description.setText(getDescription());


        bindEventAndShow(v, target);
        return v;
    }

    /**
     * Sets the click listener on the view and loads the image into the target with picasso.
     * @param v
     * @param targetImageView
     */
    protected void bindEventAndShow(final View v, ImageView targetImageView){
        // Captured so the click handler reports this slider, not the clicked View.
        final MyTextSliderView view = this;

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSliderClickListener != null){
                	mOnSliderClickListener.onSliderClick(view);
                }
            }
        });

        // onStart fires even when no image source is set and the method returns below without
        // loading anything.
        if (mLoadListener != null){
            mLoadListener.onStart(this);
        }

        final Picasso p = Picasso.with(mContext);

        // Source precedence is URL, then file, then resource. With none set, no request is made,
        // but the click listener stays bound.
        RequestCreator rq = null;
        if(mUrl!=null){
            rq = p.load(mUrl);
        }else if(mFile!=null){
            rq = p.load(mFile);
        }else if(mRes!=0){
            rq = p.load(mRes);
        } else { return; }

        if(rq==null){return;}

        // Zero means "not set", so placeholder and error drawables are applied only for non-zero
        // ids.
        if(getEmpty()!=0){
            rq.placeholder(getEmpty());
        }
        if(getError()!=0){
            rq.error(getError());
        }

        // Fit, CenterCrop and CenterInside all call fit(), which waits until the target is
        // measured and resizes the image to its bounds.
        switch (mScaleType){
            case Fit:
                rq.fit();
                break;
            case CenterCrop:
                rq.fit().centerCrop();
                break;
            case CenterInside:
                rq.fit().centerInside();
                break;
        }

        // On success only the optional loading bar is hidden. On failure the load listener gets
        // onEnd(false, this).
        rq.into(targetImageView, new Callback() {
            @Override
            public void onSuccess() {
            	// The loading bar is looked up in the inflated view and may be absent from a
            	// custom layout.
            	if (v.findViewById(R.id.loading_bar)!=null) {
            		    v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
					}	
            }

            @Override
            public void onError() {
                if(mLoadListener!=null){
                    mLoadListener.onEnd(false, view);
                }
            }
        });
    }

    public MyTextSliderView setScaleType(ScaleType type){
        this.mScaleType = type;
        return this;
    }

    public ScaleType getScaleType(){
        return mScaleType;
    }

    /**
     * Sets the listener notified when the image load starts and when it fails.
     * @param l
     */
    public void setOnImageLoadListener(ImageLoadListener l){
        this.mLoadListener = l;
    }

    /**
     * the extra bundle
     */
    public Bundle getBundle(){
        return mBundle;
    }

    static public interface OnSliderClickListener {
		void onSliderClick(MyTextSliderView slider);
	}
    
    /**
     * Listener for the image loading of a slider view
     */
    static public interface ImageLoadListener {
        public void onStart(MyTextSliderView target);
        public void onEnd(boolean result,MyTextSliderView target);
    }
}
