/*
 * At creation, starts the notification service only when the stored setting "notificaciones" is
 * "1" and the application object reports that the service is not already running.
 */
package es.sw.viva.share.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.service.NotificacionesService;

public class ActivarNotificacionesFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. getActivity is already set at this point because a fragment
		// is attached before onCreate.
		activarServicioNotificaciones();
		super.onCreate(savedInstanceState);
	}

	public void activarServicioNotificaciones() {
		if (isNotificacionesActivadasDB()) {
			// Solo si no esta activado
			if (!isNotificacionesServiceRunning()) {
				Intent service = new Intent(getActivity(), NotificacionesService.class);
				getActivity().startService(service);
			}

		}
	}
	
	private boolean isNotificacionesActivadasDB() {
		DBAdapter db = new DBAdapter(getActivity());
		String param = db.getValor("notificaciones");
		boolean rdo = false;
		// getValor must return non-null. Any value other than "1" (ignoring case) leaves
		// notifications off.
		if (param.equalsIgnoreCase("1")) {
			rdo = true;
		}
		return rdo;
	}
	
	private boolean isNotificacionesServiceRunning() {
		// The running flag is read from the shared application object, not from the service
		// itself.
		return ((VivaMusicShareApp) getActivity().getApplicationContext()).isNotificacionesServiceRunning();
	}
	
}
