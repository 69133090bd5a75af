/*
 * Sends page views, events and custom variables to the Google Analytics tracker under a session
 * that the constructor opens only when the device is online. Every method checks sessionStarted
 * first. If the object was built offline, every later call does nothing. Any exception thrown by
 * the tracker is printed and swallowed, not passed to the caller. The constants are the page
 * paths, actions and categories that callers pass in.
 */
package es.sw.viva.share.listener;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import es.sw.viva.share.R;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.util.Utilities;

public class AnalyticsListenerImpl implements AnalyticsListener {
  
  /**
   * Page paths passed to trackPageView.
   */
  public static final String PAGE_OFICIAL = "/oficial";
  public static final String PAGE_ALBUMES = "/albumes";
  public static final String PAGE_CONCIERTOS = "/conciertos";
  public static final String PAGE_VIDEOS = "/videos";
  public static final String PAGE_TWITTER_PEOPLE = "/twitter_people";
  public static final String PAGE_LISTA_REPRODUCCION = "/lista_reproduccion";
  public static final String PAGE_NEWS = "/noticias";
  public static final String PAGE_MAIN = "/main";
  public static final String PAGE_TV_CLIPS = "/tv_clips";
  public static final String PAGE_FOTOS = "/fotos";
  public static final String PAGE_ACORDES = "/acordes";
  public static final String PAGE_ENLACES = "/enlaces";
  public static final String PAGE_TWITTER_PORTAL = "/twitter_portal";
  public static final String PAGE_NEWS_SUSCRIPCIONES = "/suscripciones_noticias";
  public static final String PAGE_TWITTER_SUSCRIPCIONES = "/suscripciones_twitter";
  public static final String PAGE_FACEBOOK = "/facebook";
  public static final String PAGE_SORPRESA = "/sorpresa";
  public static final String PAGE_CANCIONES = "/canciones";
  
  /**
   * Action names for the action argument of trackEvent.
   */
  public static final String ACTION_LOG = "LOG";
  public static final String ACTION_PLAY = "PLAY";
  public static final String ACTION_LUPA = "LUPA";
  public static final String ACTION_ENTER = "ENTER";
  public static final String ACTION_DOWNLOAD = "DOWNLOAD";
  public static final String ACTION_DETAIL = "DETALLE";
  public static final String ACTION_PARCIAL = "PARTIAL";
  public static final String ACTION_COMPLETION = "COMPLETE";
  public static final String ACTION_SUSCRIPCION = "SUSCRIPCION";
  
  /**
   * Category names for the category argument of trackEvent; CATEGORY_SEARCH holds a slash-prefixed
   * value like the page paths.
   */
  public static final String CATEGORY_SUSCRIPCIONES = "SUSCRIPCIONES";
  public static final String CATEGORY_NOTICIAS = "NOTICIAS";
  public static final String CATEGORY_CONCIERTOS = "CONCIERTOS";
  public static final String CATEGORY_CANCIONES = "CANCIONES";
  public static final String CATEGORY_ACORDES = "ACORDES";
  public static final String CATEGORY_CLIP = "CLIP";
  public static final String CATEGORY_SORPRESA = "SORPRESA";
  public static final String CATEGORY_FOTOS = "FOTOS";
  public static final String CATEGORY_SEARCH = "/search";
  public static final String CATEGORY_ERROR = "ERROR";
  
  
  /**
   * Obtained from GoogleAnalyticsTracker.getInstance() in the constructor.
   */
  GoogleAnalyticsTracker tracker;
  Context context;
  /**
   * Set only in the constructor and never reset, so stopSession does not stop later calls from
   * reaching the tracker.
   */
  boolean sessionStarted = false;
  
  public AnalyticsListenerImpl(Context contextP) {
    this.context = contextP;
    // A new object's tracker field is always null at this point, so this block runs on every
    // construction.
    if (tracker == null) {
      tracker = GoogleAnalyticsTracker.getInstance();
      // Connectivity is checked only once. An instance created offline never starts a session,
      // even after the device comes back online.
      if (Utilities.isOnline(contextP)) {
        // The property id is read from the string resource property_google_analytics.
        tracker.startNewSession(contextP.getResources().getString(R.string.property_google_analytics)
            , contextP);
        sessionStarted = true;
      }
    }
  }

  @Override
  public void trackPageView(String pageView) {
    // A failure inside the tracker is printed and dropped, so tracking a page never throws to the
    // calling screen.
    try {
      if (sessionStarted) {
        tracker.trackPageView(pageView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void trackEvent(String category, String action, String label, int value) {
    try {
      if (sessionStarted) {
        tracker.trackEvent(category, action, label, value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setCustomVar(int index, String name, String value) {
    try {
      if (sessionStarted) {
        tracker.setCustomVar(index, name, value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void dispatch() {
    try {
      if (sessionStarted) {
        tracker.dispatch();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void stopSession() {
    try {
      if (sessionStarted) {
        tracker.stopSession();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void trackEvent(Event event) {
    // Unboxes the Event's value, so getValue() must not return null. Delegating to the
    // four-argument overload reuses its session check and exception handling.
    trackEvent(event.getCategoria(), event.getAccion(), event.getLabel(), event.getValue().intValue());
  }
  
}
