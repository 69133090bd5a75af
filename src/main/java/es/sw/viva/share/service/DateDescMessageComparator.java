/*
 * Orders Messages by Message.compareTo unchanged, casting both raw arguments. Elements that are
 * not Messages fail the cast.
 */
package es.sw.viva.share.service;

import es.sw.viva.share.bean.Message;

import java.util.Comparator;

public class DateDescMessageComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		Message d1 = (Message) object1;
		Message d2 = (Message) object2;
		return d1.compareTo(d2);
	}

}
