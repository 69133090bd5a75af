/*
 * Shows the photos of one album in a grid. onCreate shows a progress dialog and starts
 * LoadFotosTask. Its background step reads the person, album index and album list from the intent
 * extras. Its onPostExecute, on the UI thread, builds the screen from those fields and installs
 * the grid adapter. Tapping a photo opens FotoDetailPagerActivity with the album's photo list, the
 * tapped position, the photo, the person and the album.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import es.sw.viva.share.adapter.GridFotoAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;

public class FotosActivity extends BaseActivity {
	
	private People p;
	
	private ArrayList<FotoAlbum> fotoAlbumList;
	
	/**
	 * Stays 0 when the intent has no album index, so the first album in the list is shown.
	 */
	private int selectedAlbum=0;
	
	protected ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_view);
		
		// The page path is added to the app's analytics list once per creation.
		trackPageView="/fotos";
		 ((VivaMusicShareApp) getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
		
		 // The dialog cannot be cancelled. It stays up until LoadFotosTask dismisses it in
		 // onPostExecute, or the screen is destroyed.
		 this.pd=ProgressDialog.show(this, "", getResources().getString(R.string.cargando), true, false);
		 new LoadFotosTask().execute();
		
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Runs on the background thread. Each field is only overwritten when its key is present, so
	 * missing extras leave p and fotoAlbumList unset and selectedAlbum at 0.
	 */
	public void loadFotos(){
		Intent i = this.getIntent();
		Bundle extras = i.getExtras();
		if(extras!=null){
			if(extras.containsKey("es.sw.viva.share.people")){
				this.p=extras.getParcelable("es.sw.viva.share.people");
			}
			if(extras.containsKey("es.sw.viva.share.selected.album")){
				this.selectedAlbum=extras.getInt("es.sw.viva.share.selected.album");
			}
			if(extras.containsKey("es.sw.viva.share.bean.fotoListParcelable.fotoAlbumList")){
				this.fotoAlbumList = extras.getParcelableArrayList("es.sw.viva.share.bean.fotoListParcelable.fotoAlbumList");
			}
		}
	}
	
	public void setListAdapter(){
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// selectedAlbum must be a valid index into fotoAlbumList. The adapter and the click
		// listener both read the same album, so grid positions line up with its photo list.
		GridFotoAdapter adapter= new GridFotoAdapter(this, this.fotoAlbumList.get(this.selectedAlbum));
		// Thumbnails are cached under the path given by the property_sd_images_path string.
		adapter.setCacheDir(Utilities.setCacheDir(this, getResources().getString(R.string.property_sd_images_path), true));
	    gridview.setAdapter(adapter);
	    
	    // Cast to ArrayList because putParcelableArrayListExtra in the listener needs an
	    // ArrayList.
	    gridview.setOnItemClickListener(new GridOnItemClickListener(this,(ArrayList<Foto>) this.fotoAlbumList.get(this.selectedAlbum).getFotoList()));
	}
	
    private class GridOnItemClickListener implements android.widget.AdapterView.OnItemClickListener{

    	Context mContext;
    	ArrayList<Foto> fotoList;
    	
    	public GridOnItemClickListener(Context contextP, ArrayList<Foto> fotoListP){
    		mContext = contextP;
    		fotoList = fotoListP;
    	}
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {						
			Intent i = new Intent(mContext, FotoDetailPagerActivity.class);
			
			Bundle bundle = new Bundle();
			// The grid position is used both as the selected index and to pick the photo from
			// fotoList.
			bundle.putInt("es.sw.viva.share.selected", pos);
			i.putExtras(bundle);
			i.putParcelableArrayListExtra("es.sw.viva.share.bean.fotoListParcelable.fotoList",fotoList);
			i.putExtra("es.sw.viva.photogallery.foto", fotoList.get(pos));
			i.putExtra("es.sw.viva.share.people", p);
			// FotoAlbum implements Parcelable, so the album goes in as a Parcelable extra.
			i.putExtra("es.sw.viva.share.bean.fotoAlbum", fotoAlbumList.get(selectedAlbum));
			
		    mContext.startActivity(i);
			
		}
    	
    }
    
	/**
	 * A raw AsyncTask, so parameters and result are plain Objects; the result is always null.
	 */
	class LoadFotosTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			loadFotos();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A new photo_view is inflated and replaces the one set in onCreate, so the grid
			// lookup in setListAdapter must come after setContentView.
			View v=getLayoutInflater().inflate(R.layout.photo_view, null);
			TextView nombre= (TextView)v.findViewById(R.id.people_name);
			// Needs the person extra; loadFotos only sets p when that key was in the intent.
			nombre.setText(p.getName());
			TextView album= (TextView)v.findViewById(R.id.FilePath);
			album.setText(fotoAlbumList.get(selectedAlbum).getTitle());
			setContentView(v);
			
			setListAdapter();
			
			pd.dismiss();

			super.onPostExecute(result);
		}
		
		
	}
}
