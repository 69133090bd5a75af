/*
 * Shows a settings screen with two toggles, notifications and Wi-Fi only, whose initial states
 * come from values read through DBAdapter.getValor. Each toggle click writes the new state back
 * through DBAdapter. The notifications toggle also starts or stops NotificacionesService. On
 * restart, the player resume bar is shown again when the app holds a media player activity and a
 * current song.
 */
package es.sw.viva.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.service.NotificacionesService;

public class ConfiguracionMenuActivity extends BaseActivity {
	
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setSubtitle(" "+getResources().getString(R.string.configuracion));
		
		// Inflated with no parent so the toggles can be set up before the view becomes the content
		// at the end of onCreate.
		View v=getLayoutInflater().inflate(R.layout.configuracion, null);
		
		ToggleButton tb = (ToggleButton)v.findViewById(R.id.togglebutton);
		
		ToggleButton tbWifi = (ToggleButton)v.findViewById(R.id.wifi_togglebutton);
		
		DBAdapter db = new DBAdapter(ConfiguracionMenuActivity.this);
		String notificacion = db.getValor("notificaciones");
		// Only the stored value "1", compared ignoring case, turns the toggle on; any other value
		// leaves it off.
		if(notificacion.equalsIgnoreCase("1"))
			tb.setChecked(true);
		else
			tb.setChecked(false);
		
		String wifionly = db.getValor("wifi_only");
		if(wifionly.equalsIgnoreCase("1"))
			tbWifi.setChecked(true);
		else
			tbWifi.setChecked(false);

		activarPlayerResume();
		setPlayerResume(R.layout.videos);
		setContentView(v);
	}
	

	/**
	 * Gets the clicked view and casts it to ToggleButton, so it must only be attached to a
	 * ToggleButton; isChecked already reflects the state after the click.
	 */
	public void onNotificacionesClicked(View view) 
	{
	    DBAdapter db = new DBAdapter(ConfiguracionMenuActivity.this);
		ToggleButton b=(ToggleButton)view;
		boolean on = b.isChecked();
		
		if (on) {
			
			// The flag is stored before the service starts, so the stored setting and the running
			// service stay in step.
			db.setNotificacion();
			activarServicioNotificaciones();
			Toast.makeText(this, R.string.label_notificaciones_on, Toast.LENGTH_SHORT)
		    .show();
	    } 
	    else 
	    {
	    	db.unsetNotificacion();
	    	desactivarServicioNotificaciones();
	    	Toast.makeText(this, R.string.label_notificaciones_off, Toast.LENGTH_SHORT)
		    .show();
	    }
	}
	
	/**
	 * Same pattern as onNotificacionesClicked, but it only stores the flag and starts no service.
	 */
	public void onWifiClicked(View view) 
	{
	    DBAdapter db = new DBAdapter(ConfiguracionMenuActivity.this);
		ToggleButton b=(ToggleButton)view;
		boolean on = b.isChecked();
		
		if (on) {
			db.setWifiOnly();
			Toast.makeText(this, R.string.wifi_only_on, Toast.LENGTH_SHORT)
		    .show();
	    } 
	    else 
	    {
	    	db.unsetWifiOnly();
	    	Toast.makeText(this, R.string.wifi_only_on, Toast.LENGTH_SHORT)
		    .show();
	    }
	}
	
	   /** Starts the notifications service */
	   public void activarServicioNotificaciones() {
	     Intent intent = new Intent(this, NotificacionesService.class);
	     startService(intent);
	   }
	   /** Stops the notifications service */
	   public void desactivarServicioNotificaciones() {
	     Intent intent = new Intent(this, NotificacionesService.class);
	     stopService(intent);
	   }
	   
	   @Override
		protected void onRestart() {
			super.onRestart();
			BaseDiscograhyPlayerActivity playerA=((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerActivity();
			Song song = ((VivaMusicShareApp) this.getApplicationContext()).getMediaPlayerBean().getSong();
			if (playerA!=null){
				// A song equal to a freshly built Song counts as no song loaded, so the resume bar
				// stays hidden.
				if(!song.equals(new Song())){
					mostrarPlayerResume(R.id.main_relative_layout);
				}
			}
		}
}
