/*
 * Immutable holder for the four fields of a tracker event; nothing is checked, so any field may be
 * null.
 */
package es.sw.viva.share.analytics;

/**
 * One analytics event queued in Analytics until the screen stops and sends it to the tracker.
 */
public class Event {

	private String categoria;
	private String accion;
	private String label;
	/**
	 * Boxed, so an event may carry no value at all.
	 */
	private Integer value;

	public Event(String categoria, String accion, String label, Integer value) {
		this.categoria = categoria;
		this.accion = accion;
		this.label = label;
		this.value = value;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getAccion() {
		return accion;
	}

	public String getLabel() {
		return label;
	}

	public Integer getValue() {
		return value;
	}
}
