/*
 * Background service that polls the news feed and posts a notification for the newest item
 * published since the last notified date kept in the database. Each start checks a database
 * setting. When the setting is on, the service schedules a repeating alarm that restarts itself,
 * then fetches news on an AsyncTask. The task stores its matches in the field l, posts them and
 * updates the stored date. The alarm's PendingIntent is kept in a static field, so a process
 * schedules the alarm once and can cancel it on destroy.
 */
package es.sw.viva.share.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.Html;

import es.sw.viva.share.MainMenuActivity;
import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import winterwell.jtwitter.Status;

public class NotificacionesService extends Service {

	/**
	 * Every notification uses this id, so each notify call replaces the previous one instead of
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static, so it outlives single service instances in the same process; non-null means the
	 * alarm is already scheduled.
	 */
	private static PendingIntent pendingIntent;
	private NotificationManager mNotificationManager;
	
	/**
	 * Written by the background task and read by notificar, so it must be set before notificar
	 * runs.
	 */
	public List<Message> l;
	private NewsService newsService = null;
	
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();

	@Deprecated
	private List<Status> findTwitsAfter(Date fNotificacion){
		TwitterService twitterService = new TwitterService(this);
		return twitterService.findTwitsAfter(fNotificacion);
	}
	
	/**
	 * Posts one notification per message in l, with the description as both ticker and text;
	 * tapping opens the main menu. findNewsAfter supplies at most one message.
	 */
	public void notificar(){
		Intent intentNot = new Intent(this, MainMenuActivity.class);
		long when = System.currentTimeMillis();
		for (Iterator<Message> iterator = l.iterator(); iterator.hasNext();) {
			Message message = iterator.next();
			Notification notif = new Notification(R.drawable.icon_notification, message.getDescription(), when);
			notif.setLatestEventInfo(this, getString(R.string.app_name),message.getDescription(),
					PendingIntent.getActivity(getBaseContext(), 0, intentNot, PendingIntent.FLAG_CANCEL_CURRENT));
			// Auto-cancel removes the notification once the user taps it.
			notif.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFICATION_ID, notif);
		}		
	}

	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Lets a client bound in the same process reach this service instance directly.
		 */
		NotificacionesService getService() {
			return NotificacionesService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Called only after at least one message has been posted, so the stored reference date changes
	 * only when something was notified.
	 */
	protected void actualizarFechaNotificacion() {
		DBAdapter db = new DBAdapter(this);
		db.updateNotificacion();
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the setting off, nothing is scheduled or fetched. An alarm that is already set
        // keeps firing, and each run checks the setting again.
        if (isNotificacionesActivadasDB()){
        	activarNotificaciones();
        	// The feed is fetched off the main thread.
        	new ComprobarNoticiasTask().execute();
        }	
        return super.onStartCommand(intent, flags, startId);
    }

	class ComprobarNoticiasTask extends AsyncTask<Object, Void, Object> {
		protected Object doInBackground(Object... unused) {
        	DBAdapter db = new DBAdapter(NotificacionesService.this);
	        // The reference date is read again from the database on each run.
	        Date fNotificacion = db.findNotificacion();
        	// Reset first, so a failed fetch leaves l empty instead of holding the previous run's
        	// messages.
        	l = new ArrayList<Message>();        	
        	try {
        		l = findNewsAfter(fNotificacion);
        	} catch (RuntimeException e) {
        		// The parser throws when the feed cannot be read (e.g. offline); the next run tries again.
        		e.printStackTrace();
        	}
        	// When no newer item is found, nothing is posted and the date is not updated.
        	if (l!=null && l.size()>0){
        		notificar();
        		actualizarFechaNotificacion();
        	}
			return(null);
		}
	}

	private List<Message> findNewsAfter(Date fNotificacion) {
		List<Message> m = newsService.findMessageAfter(fNotificacion);
		List<Message> rdo = new ArrayList<Message>();
		if (m!=null && !m.isEmpty()){
			// Sorts in Message.compareTo order and keeps only the first element, so at most one
			// message is returned.
			Collections.sort(m, new DateDescMessageComparator());
			Message ms = m.get(0);
			String description = ms.getDescription();
			String abrir = getResources().getString(R.string.ir_a);
			// The description is parsed as HTML and reduced to trimmed plain text. The ir_a string
			// resource is then appended after a blank line.
			description = Html.fromHtml(description).toString().trim() + "\n\n" + abrir;
			// Changes the Message object itself, which comes from a fresh parse on each run.
			ms.setDescription(description);
			rdo.add(ms);
		}
		return rdo;
	}

	private boolean isNotificacionesActivadasDB() {
		boolean rdo = false;
		DBAdapter db = new DBAdapter(this);
		String not = db.getValor("notificaciones");
		// Only the stored value "1", in any case, turns notifications on; any other value leaves
		// them off.
		if (not.equalsIgnoreCase("1")){
			rdo = true;
		}
		return rdo;
	}

	@Override
	public void onCreate() {
        // Android calls onCreate before onStartCommand, so the manager and NewsService exist
        // before the task uses them.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		((VivaMusicShareApp)getApplicationContext()).setNotificacionesServiceRunning(true);
        if (newsService==null){
        	newsService = new NewsService(getApplicationContext());
        }
	}
	
	public void activarNotificaciones(){
		
		// Guarded by the static field, so starts triggered by the alarm itself do not schedule it
		// again.
		if (pendingIntent==null) {
			String compruebacionIntervalo = getResources().getString(R.string.property_notificaciones_segundos);
			// The resource is in seconds, for example 3600 gives a repeat of 3,600,000 ms. A
			// non-numeric value throws NumberFormatException.
			int comprobacionIntervaloSegundos = Integer.valueOf(compruebacionIntervalo);
			// The alarm starts this same service, which leads back to onStartCommand.
			pendingIntent = PendingIntent.getService(this, 0, new Intent(this, NotificacionesService.class), 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Periodicidad comprobacion
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 10); // se activa automaticamente a los 10 segundos
			// RTC_WAKEUP wakes the device at wall-clock times. The interval is an int product, so
			// values above 2147483 seconds overflow.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), comprobacionIntervaloSegundos * 1000, pendingIntent);
		}
	}
	
	private void desactivarNotificaciones(){
		if (pendingIntent != null){
			// Cancelling the PendingIntent stops the repeating alarm from delivering it. Clearing
			// the field lets a later start schedule it again.
			pendingIntent.cancel();
			pendingIntent = null;
		}
	}

	@Override
	public void onDestroy() {
		// Drops the alarm so the destroyed service is not restarted by it.
		desactivarNotificaciones();
		((VivaMusicShareApp)getApplicationContext()).setNotificacionesServiceRunning(false);
		super.onDestroy();
	}

	@Override
	public boolean stopService(Intent name) {
		// Drops the alarm schedule before stopping the named service.
		desactivarNotificaciones();
		return super.stopService(name);
	}
}
