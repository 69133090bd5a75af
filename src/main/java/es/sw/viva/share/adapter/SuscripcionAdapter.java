/*
 * Lists People as checkboxes, each checked when its id is among the stored subscriptions. Those
 * ids are loaded from DBAdapter when the adapter is created. Ticking or unticking a box shows a
 * toast and records an analytics event. It then checks or unchecks that person in the database and
 * reloads the ids. Finally it calls notifyDataSetChanged, so every checkbox redraws from the
 * database state.
 */
package es.sw.viva.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;

/**
 * Adapter para las suscripciones
 */
public class SuscripcionAdapter extends ArrayAdapter<People> {

    private ArrayList<People> allItems;

    /**
     * Ids of subscribed people, as returned by db.findSuscripciones. They are reloaded after every
     * click.
     */
    private ArrayList<Long> selectedItems;
    
    private DBAdapter db;
    

    public SuscripcionAdapter(Context context, int textViewResourceId, ArrayList<People> items, DBAdapter db) {
        super(context, textViewResourceId, items);
        this.allItems = items;
        this.db = db;
        // Loaded once here. Afterwards refreshView is the only place that reloads them.
        this.selectedItems = (ArrayList<Long>) db.findSuscripciones();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.checkbox_item, null);
        }

        People people = allItems.get(position);

        if (people != null) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            if(cb!=null){
                cb.setText(people.getName());
                // Utilities.isSelected tests whether this person's id is among the subscribed ids.
                boolean checked=Utilities.isSelected(people.getId(), selectedItems);
                cb.setChecked(checked);
            }
            // The listener keeps the position and list, and looks the person up again when
            // clicked.
            cb.setOnClickListener(new CheckBoxItemListener(position, allItems));
        }

        return decorate(view, position);

    }

    /**
     * Returns the row unchanged.
     */
    private View decorate(View view, int position) {
        return view;
    }

    public class CheckBoxItemListener implements View.OnClickListener {

        private int position;

        private ArrayList<People> items;

        public CheckBoxItemListener(int position, ArrayList<People> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public void onClick(View view) {
            People p = this.items.get(position);
            // isChecked already reflects the state after the tap, so checked means the user just
            // subscribed.
            if (((CheckBox) view).isChecked()) {
                // Se ha marcado la subscripción
                Toast.makeText(getContext(), R.string.label_suscripcion_on, Toast.LENGTH_SHORT).show();
                // Registramos en analítica el alta de la suscripción
                VivaMusicShareApp app = (VivaMusicShareApp)getContext().getApplicationContext();
                // The last value is 1 for a new subscription and -1 for a removal, under the same
                // category and action.
                app.getAnalitics().getListaE().add(new Event("SUSCRIPCIONES", "SUSCRIPCION", p.getName(), Integer.valueOf(1)));
                //Se actualiza la suscripcion.
                db.checkPeople(p.getId());
                refreshView();
            } else {
                // Se ha quitado la subscripción
                Toast.makeText(getContext(), R.string.label_suscripcion_off, Toast.LENGTH_SHORT).show();
                // Registramos en analítica la baja de la suscripción
                VivaMusicShareApp app = (VivaMusicShareApp)getContext().getApplicationContext();
                app.getAnalitics().getListaE().add(new Event("SUSCRIPCIONES", "SUSCRIPCION", p.getName(), Integer.valueOf(-1)));
                //Se actualiza la suscripcion.
                db.uncheckPeople(p.getId());
                refreshView();
            }

        }
        
        /**
         * Reloads the ids from the database, so the redraw after notifyDataSetChanged matches what
         * was stored.
         */
        private void refreshView(){
            
            selectedItems = (ArrayList<Long>) db.findSuscripciones();
            notifyDataSetChanged();
        }

    }
}
