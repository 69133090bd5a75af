/*
 * Orders People alphabetically by name, ignoring case; as a raw Comparator it throws on arguments
 * that are not People or have null names.
 */
package es.sw.viva.share.service;

import es.sw.viva.share.bd.bean.People;

import java.util.Comparator;

public class PeopleComparatorByName implements Comparator{

	@Override
	public int compare(Object object1, Object object2) {
		
		People s1=(People) object1;
		People s2=(People) object2;
		
		return s1.getName().compareToIgnoreCase(s2.getName());
	}


}
