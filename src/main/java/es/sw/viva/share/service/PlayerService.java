/*
 * Fetches band discographies, albums and tracks from the Bandcamp API and converts tracks into
 * Song objects. The constructor reads the API key and three command URL prefixes from string
 * resources. Every method then appends an id, "&key=" and that key to one prefix, reads the reply
 * with Utilities.leerStringFromUrl, and maps the JSON through JSONUtils. Parse failures are
 * printed, and each method returns whatever it had collected by then, often an empty list.
 */
package es.sw.viva.share.service;

import android.content.Context;

import es.sw.viva.share.R;
import es.sw.viva.share.bandcamp.bean.Album;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bean.Song;
import es.sw.viva.share.util.JSONUtils;
import es.sw.viva.share.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerService{

    /**
     * These fields are assigned only in the constructor, so one instance serves any number of
     * lookups with the same key and prefixes.
     */
    private String bandcampPass;
    private String bandcampDiscographyCommand;
    private String bandcampAlbumCommand;
    private String bandcampTrackCommand;

    public PlayerService(Context mContext){
	bandcampPass = mContext.getResources().getString(R.string.property_bandcamp_pass);
	bandcampDiscographyCommand = mContext.getResources().getString(R.string.property_bandcamp_discography_command);
	bandcampAlbumCommand = mContext.getResources().getString(R.string.property_bandcamp_album_command);
	bandcampTrackCommand = mContext.getResources().getString(R.string.property_bandcamp_track_command);
    }

    /**
     * Makes one discography request, then one album request per entry, so a band with n albums
     * costs n+1 calls. Tracks from all albums are merged in discography order and converted with
     * Utilities.toSong. A failing album is skipped while the rest still load; a failing
     * discography request gives an empty result and no album calls.
     */
    public ArrayList<Song> findBandcampSongsByBandId(String bandcampId) {
	ArrayList<Song> rdo = new ArrayList<Song>();
	ArrayList<Discography> dList = new ArrayList<Discography>();
	ArrayList<Track> tList = new ArrayList<Track>();
	String url = bandcampDiscographyCommand+bandcampId+"&key="+bandcampPass;
	String html=Utilities.leerStringFromUrl(url);
	JSONArray jsonArray;
	JSONObject o;
	try {
	    o = new JSONObject(html);
	    jsonArray = o.getJSONArray("discography");
	    for(int i = 0; i< jsonArray.length(); i++){
	    JSONObject jsonObject=jsonArray.getJSONObject(i);
		dList.add(JSONUtils.getBandcampDiscography(jsonObject));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	    for(Discography d:dList){
		Long albumId=d.getAlbum_id();
		JSONObject jsonO;
		html =Utilities.leerStringFromUrl(bandcampAlbumCommand+albumId+"&key="+bandcampPass);
		try {
		    jsonO = new JSONObject(html);
		    Album album = JSONUtils.getBandcampAlbum(jsonO);
		    // collect the tracks of every album of the band
		    tList.addAll(album.getTracks());
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    for(Track track:tList){
		rdo.add(Utilities.toSong(track));
	    }
	    return rdo;
	}

    public ArrayList<Discography> findBancampDiscographyByBandcampId(String bandcampId){
		ArrayList<Discography> dList = new ArrayList<Discography>();
		String url = bandcampDiscographyCommand+bandcampId+"&key="+bandcampPass;
		String html=Utilities.leerStringFromUrl(url);
		JSONArray jsonArray;
		JSONObject o;
		try {
		    o = new JSONObject(html);
		    jsonArray = o.getJSONArray("discography");
		    for(int i = 0; i< jsonArray.length(); i++){
		    	JSONObject jsonObject=jsonArray.getJSONObject(i);
			dList.add(JSONUtils.getBandcampDiscography(jsonObject));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    return dList;
	}

    public ArrayList<Song> findBandcampSongsByAlbumId(Long albumId){
    		ArrayList<Song> rdo = new ArrayList<Song>();
		ArrayList<Track> tList = new ArrayList<Track>();
		JSONObject jsonO;
		String html =Utilities.leerStringFromUrl(bandcampAlbumCommand+albumId+"&key="+bandcampPass);
		try {
		    jsonO = new JSONObject(html);
		    Album album = JSONUtils.getBandcampAlbum(jsonO);
		    // The cast expects getTracks to return an ArrayList. If it does not, the
		    // ClassCastException is caught and the empty list from above is used.
		    tList = (ArrayList<Track>)album.getTracks();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		for(Track track:tList){
		    rdo.add(Utilities.toSong(track));
		}
	    return rdo;
	}
    
    public ArrayList<Track> findBandcampTracksByAlbumId(Long albumId){
		ArrayList<Track> tList = new ArrayList<Track>();
		JSONObject jsonO;
		String html =Utilities.leerStringFromUrl(bandcampAlbumCommand+albumId+"&key="+bandcampPass);
		try {
		    jsonO = new JSONObject(html);
		    Album album = JSONUtils.getBandcampAlbum(jsonO);
		    tList = (ArrayList<Track>)album.getTracks();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    return tList;
	}

    /**
     * Makes a single track request and returns a list holding at most that one track, empty on
     * failure.
     */
    public ArrayList<Track> findBandcampTracksByTrackId(Long track_id) {
	ArrayList <Track> tList = new ArrayList<Track>();
	String html =Utilities.leerStringFromUrl(bandcampTrackCommand+track_id+"&key="+bandcampPass);
	try {
	    JSONObject jsonO = new JSONObject(html);
	    tList.add(JSONUtils.getBandcampTrack(jsonO));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	return tList;
    }
}
