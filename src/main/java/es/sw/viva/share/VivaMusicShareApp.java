/*
 * Holds app-wide state that activities reach through getApplicationContext: the media player bean,
 * analytics, a notification service flag and the current player activity. The constructor creates
 * the bean and analytics up front, so their getters return objects unless a setter replaces them,
 * while the player activity starts null. onCreate sets up the image loader singleton for the whole
 * process.
 */
package es.sw.viva.share;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.sw.viva.share.analytics.Analytics;
import es.sw.viva.share.bean.MediaPlayerBean;

public class VivaMusicShareApp extends Application {
    
	private MediaPlayerBean mediaPlayerBean;
	private Analytics analitics;
	private boolean notificacionesServiceRunning;
	
	/**
	 * Null until setMediaPlayerActivity is called; VideoListActivity.onRestart checks it for null
	 * before showing the player bar.
	 */
	private BaseDiscograhyPlayerActivity mediaPlayerActivity;
	
	public VivaMusicShareApp() {
		super();
		
		this.analitics = new Analytics();
		this.mediaPlayerBean = new MediaPlayerBean();
		this.notificacionesServiceRunning = false;
		
	}
	
	public Analytics getAnalitics() {
		return analitics;
	}

	public void setAnalitics(Analytics analitics) {
		this.analitics = analitics;
	}
	
	public boolean isNotificacionesServiceRunning() {
		return notificacionesServiceRunning;
	}

	public void setNotificacionesServiceRunning(boolean notificacionesServiceRunning) {
		this.notificacionesServiceRunning = notificacionesServiceRunning;
	}

	public MediaPlayerBean getMediaPlayerBean() {
		return mediaPlayerBean;
	}

	public void setMediaPlayerBean(MediaPlayerBean mediaPlayerBean) {
		this.mediaPlayerBean = mediaPlayerBean;
	}
	
	public BaseDiscograhyPlayerActivity getMediaPlayerActivity() {
		return mediaPlayerActivity;
	}

	public void setMediaPlayerActivity(BaseDiscograhyPlayerActivity mediaPlayerActivity) {
		this.mediaPlayerActivity = mediaPlayerActivity;
	}
	
	@Override
	public void onCreate() {
		
		// Default settings built from this context; ImageLoader must be initialised before any
		// image is loaded, and Application.onCreate runs before any activity is created.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);
		
		super.onCreate();

	}
	
	

}
