/*
 * Contract for reporting page views, events and custom variables to an analytics backend, and for
 * flushing and ending that session.
 */
package es.sw.viva.share.listener;

import es.sw.viva.share.analytics.Event;

public interface AnalyticsListener {
  public void trackPageView(String pageView);
  public void trackEvent(String category, String action,
    String label, int value);
  public void trackEvent(Event event);
  public void setCustomVar(int index, String name, String value);
  public void dispatch();
  public void stopSession();
}
