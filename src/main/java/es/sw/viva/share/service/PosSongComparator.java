/*
 * Dispatches on the simple class name of the first argument, case-insensitively, to the compareTo
 * of Song, Track or Foto, so one comparator can sort lists of any of the three. The second
 * argument is cast to the same type. A null first argument or any other class gives 0, so such
 * elements count as equal. Matching by simple name means a subclass with a different name also
 * falls through to 0.
 */
package es.sw.viva.share.service;

import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.Song;

import java.util.Comparator;

public class PosSongComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		
		int compareInfo = 0;
			
		if(object1!=null && object1.getClass().getSimpleName().equalsIgnoreCase("Song")){
			final Song s1=(Song) object1;
			final Song s2=(Song) object2;
				compareInfo = s1.compareTo(s2);
		}else if(object1!=null && object1.getClass().getSimpleName().equalsIgnoreCase("Track")){
			final Track t1=(Track) object1;
			final Track t2=(Track) object2;
			compareInfo = t1.compareTo(t2);
		}else if(object1!=null && object1.getClass().getSimpleName().equalsIgnoreCase("Foto")){
			final Foto f1 = (Foto) object1;
			final Foto f2 = (Foto) object2;
			compareInfo = f1.compareTo(f2);
		}

		return compareInfo;
	}

}
