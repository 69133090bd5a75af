/*
 * Lists people whose video flag is set, as an image grid with a name search box, and opens their
 * videos. onCreate opens one DBAdapter, fills the autocomplete with the flagged names, then fills
 * the grid: when launched with a name extra only people with exactly that name, otherwise every
 * flagged person. Choosing a suggestion relaunches this activity with the name, and pressing
 * delete in an empty box relaunches it with no extras to show everyone again. Tapping a person
 * opens VideoListActivity with that People as a parcelable.
 */
package es.sw.viva.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import es.sw.viva.share.adapter.GridAdapter;
import es.sw.viva.share.bd.DBAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class VideoMenuActivity extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setSubtitle(" " + getResources().getString(R.string.video));

        setContentView(R.layout.video_view);
        
        // Keeps only people whose URL_VIDEO flag is "true" (DBAdapter stores the video flag there).
        String selection = "URL_VIDEO = ?";
		// One adapter serves the suggestion query and the grid query.
		final DBAdapter db = new DBAdapter(this);
		
		String[] pList = getPeopleNames(db, selection);
		
		AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autocomplete_people);
		
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.list_item, pList);
		textView.setAdapter(autoCompleteAdapter);
		textView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				
				// Acts only when the box is already empty and on the key-down event, so deleting
				// characters normally does nothing here. Returning false lets the text view still
				// process the key.
				if(((AutoCompleteTextView)view).getText().length()==0 ){
					if(keyIsSuprimir(keyCode) && keyEvent.getAction()==KeyEvent.ACTION_DOWN){
						Intent intent = new Intent( VideoMenuActivity.this, VideoMenuActivity.class);
						VideoMenuActivity.this.startActivity(intent);
					}
				}
				
				return false;
			}

			private boolean keyIsSuprimir(int keyCode) {
				return keyCode==KeyEvent.KEYCODE_DEL;
			}
		});
		textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// The new instance takes the extras branch below and looks the person up by exact
    			// name.
    			Intent intent = new Intent( VideoMenuActivity.this, VideoMenuActivity.class);
    			Bundle bundle = new Bundle();
        		bundle.putString("es.sw.viva.share.people.name" , parent.getItemAtPosition(position).toString());
        		intent.putExtras(bundle);
    			VideoMenuActivity.this.startActivity(intent);
			}
		});
		// Clearing on click and on touch removes the previous search text before the user types
		// again.
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((AutoCompleteTextView)view).setText("");
			}
		});
		textView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				((AutoCompleteTextView)view).setText("");
				// Returning false leaves the touch to the text view for focus and the cursor. The
				// text is cleared on every touch event, not only the first.
				return false;
			}
		});
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		ArrayList<People> peopleList;
		
		// Any extras select the name lookup, which filters only on NAME and ignores the URL_VIDEO
		// flag.
		if (extras != null) {
			String name =extras.getString("es.sw.viva.share.people.name");
			peopleList = (ArrayList<People>) findPeopleByParam(db, name);
		}
		else{
			peopleList = (ArrayList<People>) findPeople(db, selection);
		}


        // Gets the image grid
        GridView gridview = (GridView) findViewById(R.id.gridview);

        GridAdapter artistasAdapter = new GridAdapter(peopleList, this);
        artistasAdapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));
        gridview.setAdapter(artistasAdapter);

        // Set the click listener for each item in the grid.
        gridview.setOnItemClickListener(new GridOnItemClickListener(peopleList));

    }

	private List<People> findPeopleByParam(final DBAdapter db, String name) {
		// Exact match on NAME, with the name bound as the single argument.
		return db.findPeopleBySelection("NAME=?",new String[]{name}, null, null);
	}
	
	private String[] getPeopleNames(final DBAdapter db, String selection){
		// The flag is matched as the text "true", the single argument for the "URL_VIDEO = ?"
		// selection.
		return db.findPeopleNames(selection, new String[]{"true"});
	}
    
    private List<People> findPeople(final DBAdapter db, String selection){
    	return db.findPeopleBySelection(selection, new String[]{"true"}, null, null);
    }

	private class GridOnItemClickListener implements AdapterView.OnItemClickListener{

    	ArrayList<People> peopleList;
		public GridOnItemClickListener(ArrayList<People> peopleList) {
			this.peopleList=peopleList;
		}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		Intent intent = new Intent(VideoMenuActivity.this, VideoListActivity.class);
		Bundle bundle = new Bundle();
		// Relies on GridAdapter's getItem returning People; any other item type fails this cast.
		bundle.putParcelable("es.sw.viva.share.people" , (People) parent.getItemAtPosition(pos));	
		intent.putExtras(bundle);
		VideoMenuActivity.this.startActivity(intent);
		
    }
}
}
