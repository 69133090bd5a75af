package es.sw.viva.share;

public final class BuildConfig { 
  public final static boolean DEBUG = true; 
}
