/*
 * Saves a drag-and-drop reorder of the playlist to the database. When a row is dropped somewhere
 * new, onDrop reads the stored tracks, moves the dragged one and writes the whole list back in the
 * new order. Picks and drag moves are ignored.
 */
package com.android.dragdrop.listview;

import android.content.Context;

import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.DBAdapter;

import java.util.Iterator;
import java.util.List;

public class DragNDropListaReproduccionListener implements DragNDropListeners
{
	   Context mContext;
	   
	   public DragNDropListaReproduccionListener(Context ctx){
	      this.mContext = ctx;
	   }
   
	   @Override
	   public void onDrop(int[] from, int[] to){
		       // A drop back on the starting position changes nothing, so the database is left
		       // alone.
		       if(from[0] != to[0] || from[1] != to[1]){
			        DBAdapter db = new DBAdapter(mContext);
		    		List<Track> lt = db.findTrackByListaReproduccion();

		    		// Move the dragged track and rewrite the whole playlist in its new order
		    		Track movedTrack = lt.get(from[1]);
		    		lt.remove(movedTrack);
		    		// Example: for [A,B,C] with from[1]=0 and to[1]=2, removing A gives [B,C], and
		    		// adding at index 2 gives [B,C,A].
		    		lt.add(to[1], movedTrack);
		    		db.deleteTracks();
		    		for (Iterator<Track> iterator = lt.iterator(); iterator.hasNext();) {
		    			Track track = iterator.next();
		    			db.insert(track);
		    		}
			    	db.close();		    		
		    }
	   }

	   @Override
	   public void onDrag(float x, float y){}

	   @Override
	   public void onPick(int[] position){}
}
