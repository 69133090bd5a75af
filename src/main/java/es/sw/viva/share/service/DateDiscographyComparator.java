/*
 * Orders Discography objects by their own compareTo, casting both raw arguments, so mixed element
 * types throw ClassCastException.
 */
package es.sw.viva.share.service;

import es.sw.viva.share.bandcamp.bean.Discography;

import java.util.Comparator;

public class DateDiscographyComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		Discography d1 = (Discography) object1;
		Discography d2 = (Discography) object2;
		return d1.compareTo(d2);
	}

}
