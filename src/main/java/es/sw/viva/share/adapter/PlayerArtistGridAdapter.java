/*
 * Grid adapter over a list of people, with one cell per person showing the name and an art
 * thumbnail. Each image is downloaded and thumbnailed synchronously in getView, in the directory
 * set through setCacheDir, which must be called before the grid draws. A person without art gets a
 * placeholder image.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.sw.viva.share.R;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Constants;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerArtistGridAdapter extends BaseAdapter {

	  private List<People> peopleList = new ArrayList<People>();

	  private Context mContext;
	  private File cacheDir;
	  
	  public PlayerArtistGridAdapter(List<People> peopleList, Context mContext) {
	    this.peopleList = peopleList;
	    this.mContext = mContext;
	  }

		public void setCacheDir(File cacheDir) {
			this.cacheDir = cacheDir;
		}
	  @Override
	  public int getCount() {
	    return peopleList.size();
	  }

	  @Override
	  public Object getItem(int position) {
	    return peopleList.get(position);
	  }

	  @Override
	  public long getItemId(int position) {
	    // Ids come from People.getId, and because hasStableIds returns true the grid may match
	    // cells to items by these ids across data changes.
	    return peopleList.get(position).getId();
	  }
	  
	  @Override
	  public boolean hasStableIds() {
	    return true;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  View viewParent;

		  // Inflates a new cell only when no recycled view is given; otherwise the old cell is
		  // refilled.
		  if (convertView == null) {
			  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  viewParent = inflater.inflate(R.layout.icon_text, null);

		  }
		  else {
			  viewParent = convertView;
		  }


		  TextView tv = (TextView) viewParent.findViewById(R.id.icon_text_text);
		  tv.setText(((People)getItem(position)).getName());
		  
		  ImageView iv = (ImageView) viewParent.findViewById(R.id.icon_text_image);
		  // A non-empty art URL is downloaded and turned into a thumbnail; a null or empty one
		  // shows the placeholder.
		  if(((People)getItem(position)).getUrlArt()!=null
				  && !((People)getItem(position)).getUrlArt().isEmpty()){
			  String smallArt = ((People)getItem(position)).getUrlArt();
			  Uri preThumb= Utilities.getDownloadFile(cacheDir, ((People)getItem(position)).getUrlArt(),true,mContext);
			  try {
				  Uri thumb = Utilities.generateThumb(mContext, preThumb, cacheDir.toString(),
						  Utilities.getFileName(smallArt), true,
						  Constants.TYPE_DEFAULT, Constants.THUMB_PX);

				  iv.setImageURI(thumb);
			  } catch (Exception e) {
				  iv.setImageURI(preThumb);
				  e.printStackTrace();
			  }
		  }else{
			  iv.setImageResource(R.drawable.image_not_found);
		  }
		  
		  
		  return viewParent;
	  }

	 

	}
