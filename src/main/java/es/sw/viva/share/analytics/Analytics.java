/*
 * Holds two in-memory lists that other code appends to: play events as Event objects and page
 * views as strings. addEvent recreates the event list if it was set to null.
 */
package es.sw.viva.share.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
	
	private List<Event> listaE = new ArrayList<Event>();
	
	private List<String> listaP = new ArrayList<String>();

	public Analytics() {
	}

	public List<Event> getListaE() {
		return listaE;
	}

	public void setListaE(List<Event> listaE) {
		this.listaE = listaE;
	}

	public List<String> getListaP() {
		return listaP;
	}

	public void setListaP(List<String> listaP) {
		this.listaP = listaP;
	}

	public void addEvent(Event event) {
		if( this.listaE == null ){
			this.listaE = new ArrayList<Event>();
		}
		this.listaE.add(event);
	}
	
}
