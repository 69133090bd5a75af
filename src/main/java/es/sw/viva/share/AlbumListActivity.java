/*
 * Shows a person's photo albums in a list. onCreate sets the image cache directory, queues a page
 * view, shows a progress dialog and starts LoadAlbumesTask. The task fetches the albums through
 * the bridge service off the main thread. It then builds the adapter and dismisses the dialog on
 * the main thread. The person and the albums pass between the two steps through the fields p and
 * albumes.
 */
package es.sw.viva.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import es.sw.viva.share.adapter.AlbumAdapter;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.service.PHPBridgeService;
import es.sw.viva.share.util.Utilities;

import java.io.File;
import java.util.List;

public class AlbumListActivity extends BaseListActivity {

	private People p;
	private List<FotoAlbum> albumes;
	protected ProgressDialog pd;
	private String cacheDir; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		File cache = Utilities.setCacheDir(this,getResources()
				.getString(R.string.property_sd_images_path),true);
		cacheDir = cache.toString();
		
		trackPageView = "/albumes";
		((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaP().add(trackPageView);
		
		// The page path is queued before super.onCreate runs, so it is already in the shared list
		// when the screen is built.
		super.onCreate(savedInstanceState);
	
														
		setContentView(R.layout.photo_album_list);
	
		// The dialog cannot be cancelled. It is dismissed once the adapter has been set in
		// onPostExecute, or when the screen is destroyed.
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.cargando), true, false);

		new LoadAlbumesTask().execute();		
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	
	public void loadAlbumes(){
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			p = extras.getParcelable("es.sw.viva.share.people");
			// This assumes the people extra is present whenever extras exist. If the person has no
			// photos, or the bridge call throws (the exception is only logged), albumes is left as
			// it was and the adapter is built from that.
			if (p.isPhoto()) {
				try {
					albumes = PHPBridgeService.findPhotoAlbumByPeopleId(p.getId(),this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setListAdapter() {
		AlbumAdapter adapter = new AlbumAdapter(this, R.layout.photo_album_list, albumes);
		adapter.setPeople(p);
		adapter.setCacheDir(Utilities.setCacheDir(this,getResources()
				.getString(R.string.property_sd_images_path),true));

		
		setListAdapter(adapter);
	}
	
	class LoadAlbumesTask extends AsyncTask<Object, Void, Object> {
		/**
		 * This runs on a worker thread, so it must not touch views. Its result reaches
		 * onPostExecute through the fields p and albumes, not through the return value.
		 */
		protected Object doInBackground(Object... unused) {
			loadAlbumes();	
			return(null);
		}

		protected void onPostExecute(Object unused) {
			setListAdapter();	
			pd.dismiss();
			super.onPostExecute(unused);
		}
	}
}
