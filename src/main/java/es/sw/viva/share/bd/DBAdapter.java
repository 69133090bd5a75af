/*
 * Keeps the app's local SQLite store and maps its rows to People and Track beans. The store holds
 * people records, subscriptions to them, an ordered track play list, downloaded track ids, the
 * last notification time and key/value settings. A nested SQLiteOpenHelper creates the tables and
 * seeds default settings. Each public method opens the one shared writable handle, does its work
 * and closes the helper again. Because methods call one another, an inner call can close the
 * handle an outer call opened, so work that calls other methods is done before the outer open.
 * Syncing against a master list inserts, updates or deletes people by an operation code and then
 * stamps the sync time.
 */
package es.sw.viva.share.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.service.PeopleComparatorByName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DBAdapter {
	
	/**
	 * Public setting keys stored in the CLAVE column of the configuracion table; the helper seeds
	 * each of these three on create and upgrade.
	 */
	public static final String CONFIGURACION_CLAVE_WIFI_ONLY = "wifi_only";
	public static final String CONFIGURACION_CLAVE_NOTIFICACIONES = "notificaciones";
	public static final String CONFIGURACION_CLAVE_SINCRONIZACION = "sincronizacion";

    /**
     * Column names of the key/value settings table; both columns are declared not null, so a value
     * is stored as "" rather than null.
     */
    private static final String CONFIGURACION_CLAVE = "CLAVE";
    private static final String CONFIGURACION_VALOR = "VALOR";
	
	/**
	 * Single column of the notificacion table; it holds one timestamp text written with
	 * FORMATTER_NOTIFICACION.
	 */
	private static final String NOTIFICACION_DATE = "FECHA";
	
	/**
	 * Column names of the people table; the read order used by findPeopleBySelection follows its
	 * projection array, not the order of these constants.
	 */
	public static final String PEOPLE_KEY_ID = "ID";
	public static final String PEOPLE_KEY_NAME = "NAME";
	public static final String PEOPLE_KEY_URL_MAIN = "URL_MAIN";
	public static final String PEOPLE_KEY_TWITTER_NAME = "TWITTER_NAME";
	public static final String PEOPLE_KEY_URL_FACEBOOK = "URL_FACEBOOK";
	public static final String PEOPLE_KEY_URL_ITUNES = "URL_ITUNES";
	public static final String PEOPLE_KEY_URL_SPOTIFY = "URL_SPOTIFY";
	public static final String PEOPLE_KEY_BANDCAMP_ID = "BANDCAMP_ID";
	public static final String PEOPLE_KEY_BANDCAMP_ID_OTHER = "BANDCAMP_ID_OTHER";
	public static final String PEOPLE_KEY_TYPE = "TYPE";
	public static final String PEOPLE_KEY_FECHA_MODIFICACION = "FECHA_MODIFICACION";
	public static final String PEOPLE_KEY_URL_ART = "URL_ART";
	public static final String PEOPLE_KEY_URL_DISCOGRAPHY_ALT = "URL_DISCOGRAPHY_ALT";
	public static final String PEOPLE_KEY_URL_PHOTO = "URL_PHOTO";
	public static final String PEOPLE_KEY_URL_VIDEO = "URL_VIDEO";
	public static final String PEOPLE_KEY_URL_RSS_TOUR = "URL_RSS_TOUR";
	public static final String PEOPLE_KEY_URL_RSS_NEWS = "URL_RSS_NEWS";
	public static final String PEOPLE_KEY_RECOMENDADO = "RECOMENDADO";
	public static final String PEOPLE_KEY_POPULARIDAD = "POPULARIDAD";
	public static final String PEOPLE_KEY_BIOGRAFIA = "BIOGRAFIA";
	
	/**
	 * Aliased projections for search suggestions: a cursor adapter needs an "_id" column, and
	 * "suggest_text_1" and "suggest_intent_data" are the SearchManager column names for the shown
	 * text and the intent data.
	 */
	public static final String PEOPLE_KEY_ID_ID = PEOPLE_KEY_ID + " as _id";
	public static final String PEOPLE_KEY_NAME_SUGGEST_COLUMN_TEXT_1 = PEOPLE_KEY_NAME + " as suggest_text_1";
	public static final String PEOPLE_KEY_ID_SUGGEST_COLUMN_INTENT_DATA = PEOPLE_KEY_ID + " as suggest_intent_data";
		
	/**
	 * Column names of the track table; NUMBER is the track's position in the play list and is kept
	 * contiguous from 1 by insert and deleteTrackById.
	 */
	public static final String TRACK_KEY_ID = "ID";
	public static final String TRACK_KEY_ID_DISCOGRAPHY = "ID_DISCOGRAPHY";
	public static final String TRACK_KEY_TITLE = "TITLE";
	public static final String TRACK_KEY_NUMBER = "NUMBER";
	public static final String TRACK_KEY_DURATION = "DURATION";
	public static final String TRACK_KEY_RELEASE_DATE = "RELEASE_DATE";
	public static final String TRACK_KEY_DOWNLOADABLE = "DOWNLOADABLE";
	public static final String TRACK_KEY_STREAMING_URL = "STREAMING_URL";
	public static final String TRACK_KEY_LYRICS = "LYRICS";
	public static final String TRACK_KEY_ABOUT = "ABOUT";
	public static final String TRACK_KEY_CREDITS = "CREDITS";
	public static final String TRACK_KEY_SMALL_ART_URL = "SMALL_ART_URL";
	public static final String TRACK_KEY_LARGE_ART_URL = "LARGE_ART_URL";
	public static final String TRACK_KEY_ARTIST = "ARTIST";
	public static final String TRACK_KEY_LINK = "LINK";
	public static final String TRACK_KEY_ID_BAND = "ID_BAND";
	public static final String TRACK_KEY_RELATIVO = "RELATIVO";
	
	/**
	 * Foreign-key columns: a subscription row holds only a people ID, and a downloaded row holds
	 * only a track ID.
	 */
	private static final String SUSCRIPCIONES_KEY_FK = "ID_PEOPLE";
	private static final String TRACK_DOWNLOADED_KEY_FK = "ID_TRACK";

	private static final String DATABASE_TABLE_CONFIGURACION = "configuracion";
	private static final String DATABASE_TABLE_TRACK_DOWNLOADED = "track_downloaded";
	private static final String DATABASE_TABLE_PEOPLE = "people";
	private static final String DATABASE_TABLE_SUSCRIPCIONES = "suscripciones";
	private static final String DATABASE_TABLE_NOTIFICACION = "notificacion";
	private static final String DATABASE_TABLE_TRACK = "track";
	private static final String DATABASE_NAME = "vivashare";
	/**
	 * Raising this number makes the helper run onUpgrade, which only re-runs onCreate.
	 */
	private static final int DATABASE_VERSION = 42;

	private static final String TAG = "DBAdapter";

	/**
	 * Each create statement uses "if not exists", so running it again on an existing database
	 * leaves that table and its rows untouched.
	 */
	private static final String DATABASE_CREATE_PEOPLE = "create table if not exists " + DATABASE_TABLE_PEOPLE +  " (" +
		PEOPLE_KEY_ID			+ " integer primary key autoincrement, " +
		PEOPLE_KEY_NAME			+ " text not null, " +
		PEOPLE_KEY_URL_MAIN 	+ " text , " +
		PEOPLE_KEY_TWITTER_NAME + " text , " +
		PEOPLE_KEY_URL_FACEBOOK + " text , " +
		PEOPLE_KEY_TYPE 		+ " text , " +
		PEOPLE_KEY_URL_ITUNES 	+ " text , " +
		PEOPLE_KEY_URL_SPOTIFY 	+ " text , " +
		PEOPLE_KEY_BANDCAMP_ID 	+ " text, " +
		PEOPLE_KEY_FECHA_MODIFICACION 	+ " text, " +
		PEOPLE_KEY_URL_ART + " text, "+
		PEOPLE_KEY_URL_DISCOGRAPHY_ALT + " text, "+
		PEOPLE_KEY_URL_PHOTO + " text, "+
		PEOPLE_KEY_URL_VIDEO + " text, "+
		PEOPLE_KEY_URL_RSS_TOUR + " text, "+
		PEOPLE_KEY_URL_RSS_NEWS + " text, "+
		PEOPLE_KEY_RECOMENDADO + " text, "+
		PEOPLE_KEY_POPULARIDAD + " real, "+
		PEOPLE_KEY_BIOGRAFIA + " text, "+
		PEOPLE_KEY_BANDCAMP_ID_OTHER + " text); ";
		
	/**
	 * Track ID is autoincrement, but the insert path also puts an explicit ID from the bean, so a
	 * non-null ID from the caller is the one stored.
	 */
	private static final String DATABASE_CREATE_TRACK = "create table if not exists " + DATABASE_TABLE_TRACK +  " (" + 
		TRACK_KEY_ID			+ " integer primary key autoincrement, " + 
		TRACK_KEY_ID_DISCOGRAPHY+ " text , " + 
		TRACK_KEY_TITLE			+ " text , " + 
		TRACK_KEY_NUMBER 		+ " integer , " + 
		TRACK_KEY_DURATION 		+ " real , " + 
		TRACK_KEY_RELEASE_DATE 	+ " text , " + 
		TRACK_KEY_DOWNLOADABLE 	+ " text , " + 
		TRACK_KEY_STREAMING_URL + " text , " + 
		TRACK_KEY_LYRICS 		+ " text, " +
		TRACK_KEY_ABOUT 		+ " text, " +
		TRACK_KEY_CREDITS 		+ " text, " +
		TRACK_KEY_SMALL_ART_URL + " text, " +
		TRACK_KEY_LARGE_ART_URL + " text, " +
		TRACK_KEY_ARTIST 		+ " text, " +
		TRACK_KEY_LINK 			+ " text, " +
		TRACK_KEY_ID_BAND 		+ " text, " +
		TRACK_KEY_RELATIVO 		+ " text); ";
	
	/**
	 * No primary key or unique constraint, so the same people ID can be stored more than once;
	 * queries on this table use DISTINCT.
	 */
	private static final String DATABASE_CREATE_SUSCRIPCIONES = "create table if not exists " + DATABASE_TABLE_SUSCRIPCIONES +  " (" +
		SUSCRIPCIONES_KEY_FK		+ " integer ); ";

	private static final String DATABASE_CREATE_TRACK_DOWNLOADED = "create table if not exists " + DATABASE_TABLE_TRACK_DOWNLOADED +  " (" +
		TRACK_DOWNLOADED_KEY_FK + " real ); ";
	
	private static final String DATABASE_CREATE_NOTIFICACION = "create table if not exists " + DATABASE_TABLE_NOTIFICACION +  " (" +
		NOTIFICACION_DATE + " text ); ";

    private static final String DATABASE_CREATE_CONFIGURACION = "create table if not exists " + DATABASE_TABLE_CONFIGURACION +
            " (" + CONFIGURACION_CLAVE + " text not null, " + CONFIGURACION_VALOR + " text not null ); ";

	/**
	 * SQLite "offset, count" limit syntax: start at row 0 and return at most 10 rows.
	 */
	public static final String LIMIT_DEFAULT = "0, 10";
	
	/**
	 * Kept so findSuscriptionsByColumnName can pass a context to findFavoritos.
	 */
	private final Context context; 
    
    private DatabaseHelper DBHelper;
    /**
     * Shared handle set by open(); each public method opens it again before use, because a nested
     * call may already have closed the helper.
     */
    private SQLiteDatabase db;

	
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        // The helper only holds settings here; the database file is created or upgraded on the
        // first getWritableDatabase call in open().
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            // A null cursor factory gives the default SQLiteCursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	// Creates every table, then seeds settings; both steps can run again safely, which is
        	// what onUpgrade relies on.
        	db.execSQL(DATABASE_CREATE_PEOPLE);
        	db.execSQL(DATABASE_CREATE_SUSCRIPCIONES);
        	db.execSQL(DATABASE_CREATE_TRACK_DOWNLOADED);
        	db.execSQL(DATABASE_CREATE_NOTIFICACION);
            db.execSQL(DATABASE_CREATE_CONFIGURACION);
        	db.execSQL(DATABASE_CREATE_TRACK);
            this.insertDefaultConf(db);
        }

        /**
         * Seeds each of the three setting keys only when no row with that key exists, so upgrades
         * keep the user's current values. Defaults are notifications "1", sync time "" and Wi-Fi
         * only "1".
         */
        private void insertDefaultConf(SQLiteDatabase db) {
            Cursor c = db.query(DATABASE_TABLE_CONFIGURACION, new String[] { CONFIGURACION_VALOR },
               CONFIGURACION_CLAVE + "=?", new String[] {CONFIGURACION_CLAVE_NOTIFICACIONES},
               null, null, null);

            // The count is read before the cursor is closed; a count of 0 is the only case that
            // inserts.
            int count = c.getCount();
            c.close();
            if (count==0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(CONFIGURACION_CLAVE, CONFIGURACION_CLAVE_NOTIFICACIONES);
                initialValues.put(CONFIGURACION_VALOR, "1");
                db.insert(DATABASE_TABLE_CONFIGURACION, null, initialValues);
            }

            c = db.query(DATABASE_TABLE_CONFIGURACION, new String[] { CONFIGURACION_VALOR },
                    CONFIGURACION_CLAVE + "=?", new String[] {CONFIGURACION_CLAVE_SINCRONIZACION},
                    null, null, null);

            count = c.getCount();
            c.close();
            if (count==0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(CONFIGURACION_CLAVE, CONFIGURACION_CLAVE_SINCRONIZACION);
                initialValues.put(CONFIGURACION_VALOR, "");
                db.insert(DATABASE_TABLE_CONFIGURACION, null, initialValues);
            }

            c = db.query(DATABASE_TABLE_CONFIGURACION, new String[] { CONFIGURACION_VALOR },
                    CONFIGURACION_CLAVE + "=?", new String[] {CONFIGURACION_CLAVE_WIFI_ONLY},
                    null, null, null);

            count = c.getCount();
            c.close();
            if (count==0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(CONFIGURACION_CLAVE, CONFIGURACION_CLAVE_WIFI_ONLY);
                initialValues.put(CONFIGURACION_VALOR, "1");
                db.insert(DATABASE_TABLE_CONFIGURACION, null, initialValues);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	// No tables are dropped and no columns are altered: existing tables keep their old
        	// schema and rows, only missing tables are created and missing settings are seeded.
        	onCreate(db);
        }
    }    
    
    //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        // Opens or reuses the writable database; returns this so callers can chain calls.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the helper's database, which is the same handle stored in db, so any later use
        // must call open() first.
        DBHelper.close();
    }
 
    public List<People> findPeople()
    {
    	// All people, no filter, order or limit.
    	return findPeopleBySelection(null, null,null,null);
    }
    
    /**
     * Adds one subscription row for the id; calling it twice stores two rows, which the DISTINCT
     * reads collapse.
     */
    public void checkPeople(Long id)
    {
    	ContentValues initialValues = new ContentValues();                
    	initialValues.put(SUSCRIPCIONES_KEY_FK, id);
    	this.open();
		db.insert(DATABASE_TABLE_SUSCRIPCIONES, null, initialValues);
		this.close();
    }
    
    public void checkAll()
    {
    	// Removes all subscriptions first so the loop below leaves exactly one row per people ID.
    	this.uncheckAll();
    	this.open();
    	// DISTINCT IDs of every people row.
    	Cursor c = db.query(true, DATABASE_TABLE_PEOPLE, new String[] {PEOPLE_KEY_ID},null,null,null,null,null,null);
    	c.moveToFirst();
    	while (c.isAfterLast() == false) 
		{
    		this.checkPeople(c.getLong(0));
    		c.moveToNext();
    	}
    	c.close();
    	this.close();
    	
    }
    
    public void uncheckPeople(Long idPeople)
    {
    	this.open();
		// Removes every subscription row for this id, duplicates included.
		db.delete(DATABASE_TABLE_SUSCRIPCIONES, SUSCRIPCIONES_KEY_FK + "=?", new String[] {idPeople.toString()});
		this.close();
    }
    
    public void uncheckAll()
    {
    	this.open();
		db.delete(DATABASE_TABLE_SUSCRIPCIONES, null, null);
		this.close();
    }

    public String[] findPeopleNames()
    {
    	return findPeopleNames(null, null);
    }
    
    /**
     * Runs a DISTINCT query over all people columns with the given where clause, arguments, order
     * and limit, and builds one People per row. Null arguments mean no filter, default order and
     * no limit, and no match gives an empty list.
     */
    public List<People> findPeopleBySelection(String selection, String[] selectionArgs, String orderBy, String limit)
    {
    	List<People> list = new ArrayList<People>();
    	this.open();
    	Cursor c = db.query(
    			true, 
    			DATABASE_TABLE_PEOPLE, 
    			new String[] {
    					PEOPLE_KEY_ID, 
    					PEOPLE_KEY_NAME, 
    					PEOPLE_KEY_URL_MAIN, 
    					PEOPLE_KEY_TWITTER_NAME, 
    					PEOPLE_KEY_URL_FACEBOOK, 
    					PEOPLE_KEY_TYPE, 
    					PEOPLE_KEY_URL_ITUNES, 
    					PEOPLE_KEY_URL_SPOTIFY,
    					PEOPLE_KEY_BANDCAMP_ID,
    					PEOPLE_KEY_FECHA_MODIFICACION,
    					PEOPLE_KEY_URL_ART,
    					PEOPLE_KEY_URL_DISCOGRAPHY_ALT, 
    					PEOPLE_KEY_URL_PHOTO, 
    					PEOPLE_KEY_URL_VIDEO, 
    					PEOPLE_KEY_URL_RSS_TOUR,
    					PEOPLE_KEY_URL_RSS_NEWS,
    					PEOPLE_KEY_RECOMENDADO,
    					PEOPLE_KEY_POPULARIDAD,
    					PEOPLE_KEY_BIOGRAFIA,
    					PEOPLE_KEY_BANDCAMP_ID_OTHER
    			},
    			selection, 
    			selectionArgs,
    			null,
    			null,
    			orderBy,
    			limit
    	);
    	    	
    	// moveToFirst on an empty cursor leaves it after the last row, so the loop body does not
    	// run.
    	c.moveToFirst();
    	People p = new People();
    	while (c.isAfterLast() == false) 
		{
    		p = new People();
    		p.setId(c.getLong(0));
    		p.setName(c.getString(1));
    		p.setUrlMain(c.getString(2));
    		p.setTwitterName(c.getString(3));
    		p.setUrlFacebook(c.getString(4));
    		p.setType(c.getString(5));
    		p.setUrlItunes(c.getString(6));
    		p.setUrlSpotify(c.getString(7));
    		p.setBandcampId(c.getString(8));
    		// Index 19 is BANDCAMP_ID_OTHER, the last entry in the projection, so it is read out
    		// of sequence.
    		p.setBandcampIdOther(c.getString(19));
    		p.setFechaModificacion(c.getString(9));
    		p.setUrlArt(c.getString(10));
    		// The three flags are stored as text; only "true" in any case gives true, and null or
    		// any other text gives false.
    		boolean value = false;
    		if (c.getString(11) != null && c.getString(11).equalsIgnoreCase("true")){
    			value=true;
    		}
    		p.setAltDiscography(value);
    		
    		value = false;
    		if (c.getString(12) != null && c.getString(12).equalsIgnoreCase("true")){
    			value=true;
    		}
    		p.setPhoto(value);
    		value = false;
    		if (c.getString(13) != null && c.getString(13).equalsIgnoreCase("true")){
    			value=true;
    		}
    		p.setVideo(value);
    		p.setUrlRssTour(c.getString(14));
    		p.setUrlRssNews(c.getString(15));
    		p.setRecomendado(c.getString(16));
    		// POPULARIDAD is declared real but read with getLong, so a stored 3.7 comes back as 3.
    		p.setPopularidad(c.getLong(17));
    		p.setBiografia(c.getString(18));
    		list.add(p);
    		c.moveToNext();
    	}
    	c.close();
    	this.close();
    	return list;
    }
        
    /**
     * Same pattern as findPeopleBySelection for the track table; column indexes follow the
     * projection array, e.g. index 3 is NUMBER and index 14 is LINK, stored as the bean's url.
     */
    public List<Track> findTrackBySelection(String selection, String[] selectionArgs, String orderBy, String limit)
    {
    	List<Track> list = new ArrayList<Track>();
    	this.open();
    	
    	Cursor c = db.query(
    			true, 
    			DATABASE_TABLE_TRACK, 
    			new String[] {
    					TRACK_KEY_ID, 
    					TRACK_KEY_ID_DISCOGRAPHY, 
    					TRACK_KEY_TITLE, 
    					TRACK_KEY_NUMBER, 
    					TRACK_KEY_DURATION, 
    					TRACK_KEY_RELEASE_DATE, 
    					TRACK_KEY_DOWNLOADABLE,
    					TRACK_KEY_STREAMING_URL,
    					TRACK_KEY_LYRICS,
    					TRACK_KEY_ABOUT,
    					TRACK_KEY_CREDITS, 
    					TRACK_KEY_SMALL_ART_URL, 
    					TRACK_KEY_LARGE_ART_URL, 
    					TRACK_KEY_ARTIST, 
    					TRACK_KEY_LINK,
    					TRACK_KEY_ID_BAND,
    					TRACK_KEY_RELATIVO
    			},
    			selection, 
    			selectionArgs,
    			null,
    			null,
    			orderBy,
    			limit
    	);
    	    	
    	c.moveToFirst();
    	Track t = new Track();
    	while (c.isAfterLast() == false) 
		{
    		t = new Track();
    		 t.setTrack_id(c.getLong(0));
        	 t.setAlbum_id(c.getString(1));
        	 t.setTitle(c.getString(2));
        	 t.setNumber(c.getInt(3));
        	 t.setDuration(c.getDouble(4));
        	 t.setRelease_date(c.getString(5));
        	 t.setDownloadable(c.getString(6));
        	 t.setStreaming_url(c.getString(7));
        	 t.setLyrics(c.getString(8));
        	 t.setAbout(c.getString(9));
        	 t.setCredits(c.getString(10));
        	 t.setSmall_art_url(c.getString(11));
        	 t.setLarge_art_url(c.getString(12));
        	 t.setArtist(c.getString(13));
        	 t.setUrl(c.getString(14));
        	 t.setBand_id(c.getString(15));
        	 t.setRelativo(c.getString(16));
        	 
    		list.add(t);
    		c.moveToNext();
    	}
    	c.close();
    	this.close();
    	return list;
    }

    /**
     * Closes each non-null JDBC object, ignoring SQLExceptions so one failure does not stop the
     * rest; the connection itself only has its warnings cleared.
     */
    private void close(Connection conn, PreparedStatement ps, Statement st, ResultSet rs){
        if (rs != null){
            try{
                rs.close();
            }catch (java.sql.SQLException e){}
        }
        if (ps != null){
            try{
                ps.close();
            }catch (java.sql.SQLException e){}
        }
        if (st != null){
            try{
                st.close();
            }catch (java.sql.SQLException e){}
        }
        if (conn != null){
            try{
                conn.clearWarnings();
            }catch (java.sql.SQLException e){}
        }
    }

    private void setPrepared(PreparedStatement ps, String[] selectionArgs) throws java.sql.SQLException{
        for(int i = 0; i<selectionArgs.length;i++){
            ps.setString(i, selectionArgs[i]);
        }
    }

    private String getSql(String databaseTable, String[] selectionCols, String whereClause, String orderBy, String limit) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        for(int i=0; i<selectionCols.length; i++){
            if (i>0){
                sb.append(", ");
            }
            sb.append(selectionCols[i]);
        }
        sb.append(" "+databaseTable);

        if (!StringUtils.isBlank(whereClause)){
            sb.append(" "+whereClause);
        }
        if (!StringUtils.isEmpty(orderBy)){
            sb.append(" "+orderBy);
        }

        return sb.toString();
    }
    
	/**
	 * DISTINCT subscribed people ids, so duplicate subscription rows appear once.
	 */
	public List<Long> findSuscripciones() {
		List<Long> list = new ArrayList<Long>();
    	this.open();
    	Cursor c = db.query(true, DATABASE_TABLE_SUSCRIPCIONES, new String[] {SUSCRIPCIONES_KEY_FK},null,null,null,null,null,null);
		c.moveToFirst();
    	while (c.isAfterLast() == false) 
		{
    		list.add(c.getLong(0));
    		c.moveToNext();
    	}
    	c.close();
    	this.close();
    	return list;
	}

	/**
	 * Returns DISTINCT names matching the filter; the array is sized from the cursor count, so
	 * every slot is filled and no match gives a zero-length array.
	 */
	public String[] findPeopleNames(String selection, String[] selectionArgs)
	{
    	String rdo[];
		this.open();
		Cursor c = db.query(true, 
				DATABASE_TABLE_PEOPLE, 
				new String[] {PEOPLE_KEY_NAME},
				selection,
				selectionArgs,
				null,
				null,
				null,
				null);
		
		rdo = new String[c.getCount()];
		int i=0;
		c.moveToFirst();
    	while (c.isAfterLast() == false) 
		{
    		rdo[i] = c.getString(0);
    		c.moveToNext();
    		i++;
    	}   	
    	c.close();
    	this.close();		
		return rdo;
	}

	/**
	 * DISTINCT ids of every people row, in the order SQLite returns them.
	 */
	public List<Long> findAllPeopleId() {
		List<Long> list = new ArrayList<Long>();
    	this.open();
    	Cursor c = db.query(true, DATABASE_TABLE_PEOPLE, new String[] {PEOPLE_KEY_ID},null,null,null,null,null,null);
		c.moveToFirst();
    	while (c.isAfterLast() == false) 
		{
    		list.add(c.getLong(0));
    		c.moveToNext();
    	}
    	c.close();
    	this.close();
    	return list;
	}
	
	public People getPeopleById(Long id)
	{
		// Throws IndexOutOfBoundsException when no row has this id, so callers must pass an
		// existing id.
		return this.findPeopleBySelection(PEOPLE_KEY_ID + "=?", new String[]{id.toString()}, null, null).get(0);
	}
	
	public People getPeopleByBancampId(Long bandcampid)
	{
		// Matches the id against either Bandcamp column, so one person can be found by two ids;
		// the first matching row wins and no match throws IndexOutOfBoundsException.
		return this.findPeopleBySelection(PEOPLE_KEY_BANDCAMP_ID + "=? OR " + PEOPLE_KEY_BANDCAMP_ID_OTHER + "=?", new String[]{bandcampid.toString(), bandcampid.toString()}, null, null).get(0);
	}
	
	/**
	 * The artist of an album: a Bandcamp album's band id is a Bandcamp id, and an album from the
	 * bridge carries the people id there.
	 */
	public People getPeopleByDiscography(Discography d)
	{
		return d.isBandcamp() ? getPeopleByBancampId(d.getBand_id()) : getPeopleById(d.getBand_id());
	}
	
	/**
	 * Inserts all mapped columns, including the bean's ID; note the mapping also changes the
	 * passed object's modification date.
	 */
	public void insert(People pExcel) {
		this.open();
		ContentValues initialValues = this.getContentValuesByPeople(pExcel);                
		db.insert(DATABASE_TABLE_PEOPLE, null, initialValues);	
		this.close();
	}
	
	public void insert(Track t) {
		// The values are built before open() because the "I" path calls
		// findTrackByListaReproduccion, which opens and then closes the shared handle; building
		// them after open() would leave db closed for the insert.
		ContentValues initialValues = this.getContentValuesByTrack(t, "I");                
		this.open();
		db.insert(DATABASE_TABLE_TRACK, null, initialValues);	
		this.close();
	}
	
	/**
	 * Maps a People bean to column values. Flags are written as "true" or "false", with a null
	 * flag written as "false". The passed object is changed: its calculated modification date is
	 * set to now before the modification date is read for storage.
	 */
	private ContentValues getContentValuesByPeople(People p){
		ContentValues initialValues = new ContentValues();                
		initialValues.put(PEOPLE_KEY_ID, p.getId());
		initialValues.put(PEOPLE_KEY_NAME, p.getName());
		initialValues.put(PEOPLE_KEY_URL_MAIN, p.getUrlMain());
		initialValues.put(PEOPLE_KEY_TWITTER_NAME, p.getTwitterName());
		initialValues.put(PEOPLE_KEY_TYPE, p.getType());
		initialValues.put(PEOPLE_KEY_BANDCAMP_ID, p.getBandcampId());
		initialValues.put(PEOPLE_KEY_BANDCAMP_ID_OTHER, p.getBandcampIdOther());
		initialValues.put(PEOPLE_KEY_URL_FACEBOOK, p.getUrlFacebook());
		initialValues.put(PEOPLE_KEY_URL_ITUNES, p.getUrlItunes());
		initialValues.put(PEOPLE_KEY_URL_SPOTIFY, p.getUrlSpotify());
		initialValues.put(PEOPLE_KEY_URL_ART, p.getUrlArt());
		String value;
		if (p.isAltDiscography() !=null && p.isAltDiscography()) value = "true"; else value = "false";
		initialValues.put(PEOPLE_KEY_URL_DISCOGRAPHY_ALT, value);
		if (p.isPhoto() !=null && p.isPhoto()) value = "true"; else value = "false";
		initialValues.put(PEOPLE_KEY_URL_PHOTO, value);
		if (p.isVideo() !=null && p.isVideo()) value = "true"; else value = "false";
		initialValues.put(PEOPLE_KEY_URL_VIDEO, value);
		initialValues.put(PEOPLE_KEY_URL_RSS_TOUR, p.getUrlRssTour());
		initialValues.put(PEOPLE_KEY_URL_RSS_NEWS, p.getUrlRssNews());
		p.setFechaModificacionCalculada(new Date());
		initialValues.put(PEOPLE_KEY_FECHA_MODIFICACION, p.getFechaModificacion());
		initialValues.put(PEOPLE_KEY_RECOMENDADO, p.getRecomendado());
		initialValues.put(PEOPLE_KEY_POPULARIDAD, p.getPopularidad());
		initialValues.put(PEOPLE_KEY_BIOGRAFIA, p.getBiografia());
		
		return initialValues;
	}

	/**
	 * Maps a Track bean to column values. With operacion "I" the position is appended: if the play
	 * list holds 4 tracks, NUMBER becomes 5. Any other code, including null, keeps the bean's own
	 * number.
	 */
	private ContentValues getContentValuesByTrack(Track t, String operacion){
		ContentValues initialValues = new ContentValues();                
		initialValues.put(TRACK_KEY_ID, t.getTrack_id());
		initialValues.put(TRACK_KEY_ID_DISCOGRAPHY, t.getAlbum_id());
		initialValues.put(TRACK_KEY_TITLE, t.getTitle());
		if (operacion!= null && operacion.equalsIgnoreCase("I"))
		initialValues.put(TRACK_KEY_NUMBER, this.findTrackByListaReproduccion().size()+1);
		else initialValues.put(TRACK_KEY_NUMBER, t.getNumber());
		initialValues.put(TRACK_KEY_DURATION, t.getDuration());
		initialValues.put(TRACK_KEY_RELEASE_DATE, t.getRelease_date());
		initialValues.put(TRACK_KEY_DOWNLOADABLE, t.getDownloadable());
		initialValues.put(TRACK_KEY_STREAMING_URL, t.getStreaming_url());
		initialValues.put(TRACK_KEY_LYRICS, t.getLyrics());
		initialValues.put(TRACK_KEY_ABOUT, t.getAbout());
		initialValues.put(TRACK_KEY_CREDITS, t.getCredits());
		initialValues.put(TRACK_KEY_SMALL_ART_URL, t.getSmall_art_url());
		initialValues.put(TRACK_KEY_LARGE_ART_URL, t.getLarge_art_url());
		initialValues.put(TRACK_KEY_ARTIST, t.getArtist());
		initialValues.put(TRACK_KEY_LINK, t.getUrl());
		initialValues.put(TRACK_KEY_ID_BAND, t.getBand_id());
		initialValues.put(TRACK_KEY_RELATIVO, t.getRelativo());
		
		return initialValues;
	}
	
	/**
	 * Deletes only the people row; sincronizeDB removes the subscription first, and other callers
	 * must do the same if they want both removed.
	 */
	public void deletePeopleById(Long id) {
		this.open();
		db.delete(DATABASE_TABLE_PEOPLE, PEOPLE_KEY_ID + "=?", new String[] {id.toString()});
		this.close();
	}
	
	public void update(People pExcel) {
		this.open();
		// Matches on the bean's ID, which must be non-null; the mapping also rewrites the
		// modification date to now.
		db.update(DATABASE_TABLE_PEOPLE, this.getContentValuesByPeople(pExcel), PEOPLE_KEY_ID + "=?", new String[] {pExcel.getId().toString()});
		this.close();
	}
	
	public void update(Track t) {
		// Values are built before open() for the same reason as insert(Track): building them can
		// close the shared handle.
		ContentValues cv = this.getContentValuesByTrack(t, "U");
		this.open();
		db.update(DATABASE_TABLE_TRACK, cv, TRACK_KEY_ID + "=?", new String[] {t.getTrack_id().toString()});
		this.close();
	}

	/**
	 * Collects the Twitter names of subscribed people, in name order, skipping blank or null
	 * names.
	 */
	public List<String> findSuscriptionsByColumnName(String columnName) {
		ArrayList<String> rdo = new ArrayList<String>();
		List<People> l = this.findFavoritos(null, context);
		for (People people : l) {
			if (!StringUtils.isBlank(people.getTwitterName())) {
				rdo.add(people.getTwitterName());
			}
		}
		return rdo;
	}

	/**
	 * True when at least one downloaded row holds this track id.
	 */
	public boolean isLocal(long idTrack) {
		boolean rdo = false;
		this.open();
    	Cursor c = db.query(true, DATABASE_TABLE_TRACK_DOWNLOADED, new String[] {TRACK_DOWNLOADED_KEY_FK},TRACK_DOWNLOADED_KEY_FK + "=?",new String[] {String.valueOf(idTrack)},null,null,null,null);
    	if (c.getCount()>0) rdo = true;
    	c.close();
    	this.close();
    	return rdo;
	}
	
	public void setDownloaded(long id){
		this.open();
		ContentValues initialValues = new ContentValues();                
    	initialValues.put(TRACK_DOWNLOADED_KEY_FK, id);
    	// Delete-then-insert keeps at most one downloaded row per track id, however often this is
    	// called.
    	db.delete(DATABASE_TABLE_TRACK_DOWNLOADED, TRACK_DOWNLOADED_KEY_FK + "=?", new String[] {String.valueOf(id)});
		db.insert(DATABASE_TABLE_TRACK_DOWNLOADED, null, initialValues);	
		this.close();
	}
	
	public void clearTrackDownloaded(){
		this.open();
		db.delete(DATABASE_TABLE_TRACK_DOWNLOADED, null, null);
		this.close();
	}
	
	public void deleteNotificaciones(){
		this.open();
		db.delete(DATABASE_TABLE_NOTIFICACION, null, null);
		this.close();
	}
	
	public void updateNotificacion(){
		// Clears the table first, so it holds a single row afterwards; this call closes the
		// handle, so open() follows it.
		this.deleteNotificaciones();
		ContentValues initialValues = new ContentValues();    
		initialValues.put(NOTIFICACION_DATE, FORMATTER_NOTIFICACION.format(new Date()));
		this.open();
		db.insert(DATABASE_TABLE_NOTIFICACION, null, initialValues);	
		this.close();
	}
	
	/**
	 * Returns the stored notification time, or the epoch (new Date(0)) when there is no row or the
	 * text does not parse. If several rows exist, the last one that parses wins.
	 */
	public Date findNotificacion(){
		Date rdo = new Date(0);
    	this.open();
    	Cursor c = db.query(true, DATABASE_TABLE_NOTIFICACION, new String[] {NOTIFICACION_DATE},null,null,null,null,null,null);
		c.moveToFirst();
    	while (c.isAfterLast() == false) 
		{
    		String dateS = c.getString(0);
    		if (dateS != null){
				try {
					rdo = FORMATTER_NOTIFICACION.parse(dateS);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
    		c.moveToNext();
    	}
    	c.close();
    	this.close();
    	return rdo;
	}
	
	/**
	 * Instance-level formatters in the default locale; notification times keep seconds, and the
	 * sync time is stored to the minute.
	 */
	SimpleDateFormat FORMATTER_NOTIFICACION = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	SimpleDateFormat FORMATTER_SINCRONIZACION = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Loads each subscribed person by id, skipping excludePeopleId when it is given, then sorts
	 * with PeopleComparatorByName. Each lookup opens and closes the database, and a subscription
	 * whose person row is gone makes getPeopleById throw.
	 */
	public List<People> findFavoritos(Long excludePeopleId, Context mContext) {
		List<People> list = new ArrayList<People>();
		List<Long> l = this.findSuscripciones();
		for (Long id : l) {
			if(excludePeopleId==null){
				list.add(this.getPeopleById(id));
			}else{
				if (!excludePeopleId.equals(id))
				list.add(this.getPeopleById(id));
			}
		}
		Collections.sort(list, new PeopleComparatorByName());
		return list;
	}
	
	/**
	 * Update only: if the notifications key row is missing, no row changes and nothing is
	 * inserted.
	 */
	public void setNotificacion(){
		this.open();
		ContentValues initialValues = new ContentValues();    
		initialValues.put(CONFIGURACION_VALOR, "1");
		String where = CONFIGURACION_CLAVE +" = ? ";
		db.update(DATABASE_TABLE_CONFIGURACION, initialValues, where, new String[] {CONFIGURACION_CLAVE_NOTIFICACIONES});
		this.close();
	}
	
	public void unsetNotificacion(){
		this.open();
		ContentValues initialValues = new ContentValues();    
		initialValues.put(CONFIGURACION_VALOR, "0");
		String where = CONFIGURACION_CLAVE +" = ? ";
		db.update(DATABASE_TABLE_CONFIGURACION, initialValues, where, new String[] {CONFIGURACION_CLAVE_NOTIFICACIONES});
		this.close();
	}

	/**
	 * Returns the value for the key, or "" when the key is absent or its value is null; with
	 * several rows for one key, the last non-null one wins.
	 */
	public String getValor(String clave){
        String rdo = "";
		this.open();
        Cursor c = db.query(DATABASE_TABLE_CONFIGURACION,
                new String[] { CONFIGURACION_VALOR },
                CONFIGURACION_CLAVE + "=?",
                new String[] {clave},null,null,null);
        c.moveToFirst();
        while (c.isAfterLast() == false)
        {
            String s = c.getString(0);
            if (s != null) rdo=s;
            c.moveToNext();
        }
        c.close();
		this.close();
		return rdo;
	}
	
	/**
	 * Applies a master list to the local table; membership uses People.equals, and each master
	 * entry must have a non-null operation code. Absent locally with code "I" or "U" inserts it.
	 * Present with "U" updates it only when the master's calculated date is later than the stored
	 * one. Present with "D" removes its subscriptions and then the row. Other combinations are
	 * ignored.
	 */
	public void sincronizeDB(ArrayList<People> lista) {
		List<People> localList = this.findPeople();
		for (People pMaster : lista) {
			if (!localList.contains(pMaster) &&
					(pMaster.getOperacion().equalsIgnoreCase("I") ||
							pMaster.getOperacion().equalsIgnoreCase("U"))){
				this.insert(pMaster);
			}
			else if (localList.contains(pMaster) &&
					pMaster.getOperacion().equalsIgnoreCase("U") && 
					pMaster.getFechaModificacionCalculada().after(this.getPeopleById(pMaster.getId()).getFechaModificacionCalculada()))
			{
				this.update(pMaster);
			}
			else if (localList.contains(pMaster) &&
					pMaster.getOperacion().equalsIgnoreCase("D")){
				this.uncheckPeople(pMaster.getId());
				this.deletePeopleById(pMaster.getId());
			}
		}
		// Runs after every entry is applied, so the stored sync time marks the end of this pass.
		sincronizeUpdateLocalDate();
	}

	/**
	 * Makes sure the sync key row exists, so the update below always changes one row, then writes
	 * the current time to the minute.
	 */
	public void sincronizeUpdateLocalDate() {
        this.open();
        Cursor c = db.query(DATABASE_TABLE_CONFIGURACION,
                new String[] { CONFIGURACION_VALOR },
                CONFIGURACION_CLAVE + "=?",
                new String[] {CONFIGURACION_CLAVE_SINCRONIZACION},null,null,null);

        if (c.getCount() == 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(CONFIGURACION_CLAVE,CONFIGURACION_CLAVE_SINCRONIZACION);
            initialValues.put(CONFIGURACION_VALOR,"");
            db.insert(DATABASE_TABLE_CONFIGURACION, null, initialValues);
        }

        ContentValues initialValues = new ContentValues();
		initialValues.put(CONFIGURACION_VALOR,FORMATTER_SINCRONIZACION.format(new Date()));
		String where = CONFIGURACION_CLAVE +" = ? ";
		db.update(DATABASE_TABLE_CONFIGURACION, initialValues, where, new String[] {CONFIGURACION_CLAVE_SINCRONIZACION});
		c.close();
		this.close();
	}
	
	/**
	 * Deletes every settings row whose key equals the argument; insertDefaultConf re-seeds a
	 * deleted default key only on the next create or upgrade.
	 */
	public void deleteConfiguracion(String valor){
		this.open();
		this.db.delete(DATABASE_TABLE_CONFIGURACION, CONFIGURACION_CLAVE+ "=?", new String[] {valor});
		this.close();
	}

	/**
	 * The whole play list ordered by NUMBER, i.e. by position.
	 */
	public List<Track> findTrackByListaReproduccion() {
		return this.findTrackBySelection(null, null, TRACK_KEY_NUMBER, null);
	}
	
	public Track getTrackByTitle(String title) {
		Track t = null;
		// Compares the title case-insensitively via UPPER on both sides; the query runs twice, and
		// null is returned when nothing matches.
		if (this.findTrackBySelection("UPPER(" + TRACK_KEY_TITLE + ")=UPPER(?)", new String[] {title}, null, null).size()>0){
			t = this.findTrackBySelection("UPPER(" + TRACK_KEY_TITLE + ")=UPPER(?)", new String[] {title}, null, null).get(0);
		}
		return t;
	}
	
	public Track getTrackById(Long id) {
		Track t = null;
		// Returns null when no track has this id; the query runs a second time to fetch the first
		// match.
		if (this.findTrackBySelection(TRACK_KEY_ID +"=?", new String[] {id.toString()}, null, null).size()>0){
			t = this.findTrackBySelection(TRACK_KEY_ID +"=?", new String[] {id.toString()}, null, null).get(0);
		}
		return t;
	}
	
	public void deleteTrackById(Long id) {
		// The id must exist: a missing track gives null here and the next line throws.
		Track t = getTrackById(id);
		int number = t.getNumber();
		this.open();
		db.delete(DATABASE_TABLE_TRACK, TRACK_KEY_ID + "=?", new String[] {id.toString()});
		List<Track> l = this.findTrackByListaReproduccion();
		int size = this.findTrackByListaReproduccion().size();
		// Renumbers the tracks that followed the deleted one so positions stay 1..n. Example:
		// positions 1,2,3,4 and track 2 deleted leaves 1,3,4, and the loop sets list index 1 to
		// number 2 and index 2 to number 3. The list and size are read after the delete, each
		// update opens and closes the handle itself, and the final close runs afterwards.
		for (int i = number-1; i < size; i++) {
			t = l.get(i);
			t.setNumber(i+1);
			update(t);
		}
		
		this.close();
	}

	public void deleteTracks() {
		this.open();
		db.delete(DATABASE_TABLE_TRACK, null, null);
		this.close();
	}

	/**
	 * Empties every table except configuracion, so settings survive.
	 */
	public void clearAll() {
		this.open();
		db.delete(DATABASE_TABLE_NOTIFICACION, null, null);
		db.delete(DATABASE_TABLE_PEOPLE, null, null);
		db.delete(DATABASE_TABLE_SUSCRIPCIONES, null, null);
		db.delete(DATABASE_TABLE_TRACK, null, null);
		db.delete(DATABASE_TABLE_TRACK_DOWNLOADED, null, null);
		this.close();
	}

	/**
	 * True when at least one subscription row holds this people id.
	 */
	public boolean isFavorito(Long id) {
		boolean rdo = false;
		this.open();
    	Cursor c = db.query(
				true,
				DATABASE_TABLE_SUSCRIPCIONES,
				new String[] {
						SUSCRIPCIONES_KEY_FK},
				SUSCRIPCIONES_KEY_FK + "=?",
				new String[] {String.valueOf(id)},
				null,
				null,
				null,
				null);
    	if (c.getCount()>0) rdo = true;
    	c.close();
    	this.close();
    	return rdo;
	}

	/**
	 * Returns an open cursor for search suggestions, sorted case-insensitively by name. The
	 * database is left open here, and the caller owns the cursor and must close it.
	 */
	public Cursor findPeopleNamesCursor(String selection, String[] selectionArgs) {
		String fixedOrder = "lower("+PEOPLE_KEY_NAME+") ASC";
		
		this.open();
    	return db.query(
    			true, 
    			DATABASE_TABLE_PEOPLE, 
    			new String[] {
    					PEOPLE_KEY_ID_ID, 
    					PEOPLE_KEY_NAME_SUGGEST_COLUMN_TEXT_1,
    					PEOPLE_KEY_ID_SUGGEST_COLUMN_INTENT_DATA
    			},
    			selection, 
    			selectionArgs,
    			null,
    			null,
    			fixedOrder,
    			null
    	);
	}

	/**
	 * Update only, as with setNotificacion: a missing wifi_only row is not created here.
	 */
	public void setWifiOnly(){
		this.open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONFIGURACION_VALOR, "1");
		String where = CONFIGURACION_CLAVE +" = ? ";
		db.update(DATABASE_TABLE_CONFIGURACION, initialValues, where, new String[] {CONFIGURACION_CLAVE_WIFI_ONLY});
		this.close();
	}

	public void unsetWifiOnly(){
		this.open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONFIGURACION_VALOR, "0");
		String where = CONFIGURACION_CLAVE +" = ? ";
		db.update(DATABASE_TABLE_CONFIGURACION, initialValues, where, new String[] {CONFIGURACION_CLAVE_WIFI_ONLY});
		this.close();
	}

    /**
     * Only the value "1" counts as true; a missing key gives "" from getValor and so false.
     */
    public boolean isWifiOnly(){
        boolean rdo = false;
        if (this.getValor(CONFIGURACION_CLAVE_WIFI_ONLY).equalsIgnoreCase("1")) {
            rdo = true;
        }
        return rdo;
    }
}
