/*
 * Shows artists with subscription checkboxes, filtered through an autocomplete box, and lets the
 * user subscribe to or unsubscribe from all of them at once. Filtering works by restarting the
 * activity: picking a suggestion starts a new instance with that name in the extras, and deleting
 * on an empty box starts one without extras, which lists everyone. checkAll and checkNone first
 * log an analytics event for each subscription that will change, then update the database and
 * rebuild the adapter from the full list.
 */
package es.sw.viva.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import es.sw.viva.share.adapter.SuscripcionAdapter;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Song;

import java.util.ArrayList;
import java.util.List;

public class SuscripcionesMenuActivity extends BaseListActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setSubtitle(" "+getResources().getString(R.string.suscripciones));
        activarPlayerResume();
        LayoutInflater vi;
		vi = getLayoutInflater();
		View v = vi.inflate(R.layout.list_options, null);
		v = setPlayerResume(v);
		setContentView(v);
		DBAdapter db = new DBAdapter(this);
	    ArrayList<People> peopleList;
	    Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Any extras mean a filtered view listing only people whose name equals the given one
        // exactly; the casts need the DBAdapter lists to be ArrayList at runtime.
        if(extras!=null){
        	String name = extras.getString("es.sw.viva.share.people.name");
        	peopleList = (ArrayList<People>)findPeopleByParam(db, name);
        }else{
        	peopleList = (ArrayList<People>)findPeople(db);
        }
        
        // The autocomplete always offers every name, even in a filtered view.
        String[] pList = getPeopleNames(db);
        
        SuscripcionAdapter adapter = new SuscripcionAdapter(this, R.layout.checkbox_item, peopleList, db);
        setListAdapter(adapter);
		
		AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autocomplete_people); 
    	ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this,R.layout.list_item, pList);
    	textView.setAdapter(autoCompleteAdapter);
    	textView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Restarts with no extras, so with the full list, only when Delete is pressed on
				// an already empty box and only on key down, so one press starts one activity;
				// returning false still lets the field handle the key.
				if(((AutoCompleteTextView)v).getText().length()==0 && keyIsSuprimir(keyCode) && event.getAction()==KeyEvent.ACTION_DOWN){
					Intent intent = new Intent(SuscripcionesMenuActivity.this, SuscripcionesMenuActivity.class);
					startActivity(intent);
				}
				return false;
			}

			private boolean keyIsSuprimir(int keyCode) {
				return keyCode==KeyEvent.KEYCODE_DEL;
			}

			
		});
    	
    	textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SuscripcionesMenuActivity.this, SuscripcionesMenuActivity.class);
				Bundle bundle = new Bundle();
				// The suggestion's text becomes the name extra, so the new instance lists only
				// that exact name.
				bundle.putString("es.sw.viva.share.people.name", parent.getItemAtPosition(position).toString());
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
    		
    	});
    	
    	textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AutoCompleteTextView)v).setText("");
			}
    		
		});
    	
    	textView.setOnTouchListener(new View.OnTouchListener() {
			
			// Clears the box on any touch event; returning false leaves the event to the field's
			// own handling.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((AutoCompleteTextView)v).setText("");
				return false;
			}
    		
		});

        
	}
	
	private List<People> findPeopleByParam(DBAdapter db, String name){
		return db.findPeopleBySelection("NAME=?", new String[] { name }, "NAME ASC",null);
	}
	
	private List<People> findPeople(DBAdapter db){
		return db.findPeopleBySelection(null, null, "lower(NAME) ASC",null);
	}

	public void checkAll(View view){
		// Events are recorded before db.checkAll while findSuscripciones still holds the old
		// state; after the update everyone would count as subscribed and nothing would be logged.
		registrarEstadisticasCheckAll();
		DBAdapter db = new DBAdapter(this);
		db.checkAll();
		Toast.makeText(this, R.string.label_suscripcion_on_all, Toast.LENGTH_SHORT).show();
		// The adapter is rebuilt from every person, so a filtered view shows the full list
		// afterwards.
		SuscripcionAdapter adapter = new SuscripcionAdapter(this, R.layout.checkbox_item, (ArrayList<People>)findPeople(db), db);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void registrarEstadisticasCheckAll() {
		
		DBAdapter db = new DBAdapter(this);
		List<Long> idOn = db.findSuscripciones();
		List<Long> idAll = db.findAllPeopleId();
		for(Long peopleId: idAll){
			// Logs +1 for each person not yet subscribed; e.g. 5 people with 2 subscribed give 3
			// events.
			if(!idOn.contains(peopleId)){
				((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaE()
					.add(new Event("SUSCRIPCIONES", "SUSCRIPCION", db.getPeopleById(peopleId).getName(), Integer.valueOf(1)));
			}
		}
	}
	
	private void registrarEstadisticasCheckNone() {
		
		DBAdapter db = new DBAdapter(this);
		List<Long> idOn = db.findSuscripciones();
		List<Long> idAll = db.findAllPeopleId();
		for(Long peopleId: idAll){
			// Logs -1 for each currently subscribed person, mirroring the check-all case; e.g. 2
			// subscribed give 2 events.
			if(idOn.contains(peopleId)){
				((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaE()
					.add(new Event("SUSCRIPCIONES", "SUSCRIPCION", db.getPeopleById(peopleId).getName(), Integer.valueOf(-1)));
			}
		}
	}
	
	public void checkNone(View view){
		registrarEstadisticasCheckNone();
		DBAdapter db = new DBAdapter(this);
		db.uncheckAll();
		Toast.makeText(this, R.string.label_suscripcion_off_all, Toast.LENGTH_SHORT).show();
		SuscripcionAdapter adapter = new SuscripcionAdapter(this, R.layout.checkbox_item, (ArrayList<People>)findPeople(db), db);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private String[] getPeopleNames(DBAdapter db) {
		return db.findPeopleNames();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		BaseDiscograhyPlayerActivity playerA = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerActivity();
		Song song = ((VivaMusicShareApp) getApplicationContext()).getMediaPlayerBean().getSong();
		if (playerA != null && !song.equals(new Song())) {
			mostrarPlayerResume(R.id.list_options_layout);
		}
	}

}
