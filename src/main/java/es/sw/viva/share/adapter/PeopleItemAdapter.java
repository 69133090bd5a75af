/*
 * List adapter that shows each person's name and a thumbnail of their art, reusing the row view
 * given as convertView when there is one. The download and the thumbnail are made synchronously
 * inside getView through Utilities. Both need the cache directory, which must be set with
 * setCacheDir beforehand.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.R;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.List;

public class PeopleItemAdapter extends ArrayAdapter<People> {

	Context context;
	private List<People> items;
	private File cacheDir;
	public PeopleItemAdapter(Context context, int textViewResourceId,
			List<People> lPeople) {
		super(context, textViewResourceId,lPeople);
		
    	this.context = context;
    	this.items=lPeople;
	}
	
	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	
    /**
     * Because rows may be recycled, the name and image are set again on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.icon_text, parent, false);
        }
        
        TextView nameView = (TextView) row.findViewById(R.id.icon_text_text);
        nameView.setText(items.get(position).getName());
        
        ImageView imageThumbnail = (ImageView)row.findViewById(R.id.icon_text_image);
        // A null or empty art URL shows the default icon and downloads nothing.
        if (items.get(position).getUrlArt() == null || "".equals(items.get(position).getUrlArt())) {
        	imageThumbnail.setImageResource(R.drawable.icon);
        	return row;
        }
        // Downloads into cacheDir, then builds a default-style thumbnail named after the file name
        // in the URL; cacheDir must be non-null for toString.
        Uri thumb= Utilities.getDownloadFile(cacheDir, items.get(position).getUrlArt().toString(),true,context);
        		try {
					thumb = Utilities.generateThumb(context, thumb, cacheDir.toString(),
							Utilities.getFileName(items.get(position).getUrlArt().toString()), true,
							Constants.TYPE_DEFAULT, Constants.THUMB_PX);

					imageThumbnail.setImageURI(thumb);
				} catch (Exception e) {
					imageThumbnail.setImageURI(thumb);
					e.printStackTrace();
				}
        return row;
    }




private View decorate(View v, int position) {
	if(position%2 ==0){
	


	}else{
	

	}
	return v;
}
	
}
