/*
 * Tests the notification setting and NotificacionesService, with the StubNetwork rule in place.
 * The toggles in ConfiguracionMenuActivity store "1" or "0" through DBAdapter and start or stop
 * the service. The service only acts once the stored flag is on: it fetches the portal news off
 * the main thread, posts one notification, schedules a repeating alarm and stores the fetch time.
 * app and db belong to each test instance.
 */
package es.sw.viva.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.service.NotificacionesService;
import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

	@Rule
	public final StubNetwork network = new StubNetwork();
	private final Application app = RuntimeEnvironment.getApplication();
	private final DBAdapter db = new DBAdapter(app);

	@Test
	public void togglesStoreTheirValuesAndStartOrStopTheService() {
		// Clearing the flag first makes the toggle start unchecked, so the first click turns
		// notifications on.
		db.unsetNotificacion();
		ConfiguracionMenuActivity a = Robolectric.buildActivity(ConfiguracionMenuActivity.class).setup().get();
		ToggleButton notificaciones = (ToggleButton) a.findViewById(R.id.togglebutton);
		assertFalse(notificaciones.isChecked());

		notificaciones.performClick();
		assertEquals("1", db.getValor("notificaciones"));
		assertEquals(NotificacionesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.label_notificaciones_on), ShadowToast.getTextOfLatestToast());

		notificaciones.performClick();
		assertEquals("0", db.getValor("notificaciones"));
		assertEquals(NotificacionesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.label_notificaciones_off), ShadowToast.getTextOfLatestToast());

		// One click on the wifi toggle must leave wifi_only stored as "0".
		a.findViewById(R.id.wifi_togglebutton).performClick();
		assertEquals("0", db.getValor("wifi_only"));
	}

	@Test
	public void serviceNotifiesTheNewestPortalNewsOnlyWhenNotificationsAreOn() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		db.unsetNotificacion();
		ServiceController<NotificacionesService> service = Robolectric
				.buildService(NotificacionesService.class, new Intent(app, NotificacionesService.class)).create();
		// With the flag off, a start command posts no notification and schedules no alarm.
		service.startCommand(0, 1);
		assertEquals(0, shadowOf(nm).size());
		assertNull(alarms.getNextScheduledAlarm());

		db.setNotificacion();
		// The default ProxySelector, which Java's URL connections consult when they connect, is
		// wrapped to record the thread of every connection made while the service runs. The
		// finally block puts the original back so later tests are not affected.
		ProxySelector proxies = ProxySelector.getDefault();
		List<Thread> fetchedOn = new ArrayList<Thread>();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				fetchedOn.add(Thread.currentThread());
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			service.startCommand(0, 2);
			Host.runBackgroundWork();
		} finally {
			ProxySelector.setDefault(proxies);
		}
		// A non-empty list proves a fetch happened. The absence of the main looper's thread proves
		// none of those fetches ran on the main thread.
		assertFalse(fetchedOn.isEmpty());
		assertFalse("feed fetched on the main thread", fetchedOn.contains(Looper.getMainLooper().getThread()));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Exactly one notification is posted.
		assertEquals(1, shadowOf(nm).size());
		// The text is the newest portal item's description with its <p> markup removed, then a
		// blank line, then the ir_a string.
		assertEquals("Los Girasoles Eléctricos, Marisol Quintana y Trío Aguacero salen de gira en enero.\n\n"
				+ app.getString(R.string.ir_a), shadowOf(n).getContentText().toString());
		// The alarm repeats every 300000 ms, which is five minutes.
		assertEquals(300000, alarms.getNextScheduledAlarm().getIntervalMs());
		// A positive stored time shows the service recorded when it last notified.
		assertTrue(db.findNotificacion().getTime() > 0);
		service.destroy();
	}
}
