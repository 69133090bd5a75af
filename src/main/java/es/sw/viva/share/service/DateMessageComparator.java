/*
 * Orders Messages by Message.compareTo unchanged, giving the same order as
 * DateDescMessageComparator.
 */
package es.sw.viva.share.service;

import es.sw.viva.share.bean.Message;

import java.util.Comparator;

public class DateMessageComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		Message d1 = (Message) object1;
		Message d2 = (Message) object2;
		return d1.compareTo(d2);
	}

}
