/*
 * Sorts jtwitter Status objects newest first by comparing the second argument's creation date with
 * the first's.
 */
package es.sw.viva.share.service;

import java.util.Comparator;

import winterwell.jtwitter.Status;

public class TwitComparator implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		
		final Status s1=(Status) object1;
		final Status s2=(Status) object2;
		
		return s2.getCreatedAt().compareTo(s1.getCreatedAt());
	}


}
