/*
 * Sends form-encoded POST requests to the single bridge URL held in the string resource
 * property_php_bridge_url and turns the JSON text that comes back into People, Discography,
 * FotoAlbum and Video objects, a Date or a count. Each method builds its own HttpPost. An "action"
 * field picks the server-side operation, and optional "selection", repeated "selectionArgs[]",
 * "orderBy" and "limit" fields shape it. The reply is read through Utilities.leerStringFrom. All
 * methods are static and share no state. Failures are printed and swallowed, so callers get an
 * empty or partial list, a null date or a zero count instead of an exception.
 */
package es.sw.viva.share.service;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sw.viva.share.R;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.bean.Video;
import es.sw.viva.share.util.JSONUtils;
import es.sw.viva.share.util.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PHPBridgeService{

    /**
     * Builds the people query field by field and leaves out a blank selection, orderBy or limit,
     * so the server receives only what was given. Each element of selectionArgs becomes its own
     * "selectionArgs[]" pair in array order, which keeps positional placeholders aligned. The
     * reply is parsed with org.json and mapped one entry at a time through JSONUtils.getPeople,
     * unlike the four-argument overload, which maps the whole reply with Jackson.
     */
    @Deprecated
    public static List <People> findPeopleBySelection(String selection, String[] selectionArgs, String orderBy, String limit, Context mContext, String action) {
        
    	ArrayList <People> pList = new ArrayList<People>();
        
        String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", action));
        
        // isBlank treats null, the empty string and whitespace alike as absent.
        if(!StringUtils.isBlank(selection)){
        	nameValuePairs.add(new BasicNameValuePair("selection", selection));
        }
        
        if(selectionArgs!=null){
        	for(int i=0; i<selectionArgs.length; i++){
        		nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", selectionArgs[i]));
        	}
        }
        
        if(!StringUtils.isBlank(orderBy)){
        	nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
        }
        
        if(!StringUtils.isBlank(limit)){
        	nameValuePairs.add(new BasicNameValuePair("limit", limit));
        }
        
        try {
			// If building the entity fails, the post still goes out, but with no body, so the
			// server receives no action.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        String html=Utilities.leerStringFrom(httpPost);
        
        try {
            // A literal "[]" reply skips parsing and returns the empty list. A null reply is not
            // equal to "[]", so it reaches the parser, and any failure there is caught below.
            if(!StringUtils.equalsIgnoreCase(html, "[]")){

                JSONArray jsonArray = new JSONArray(html);            	
            	for(int i = 0; i< jsonArray.length(); i++){
                    // The cast expects every element to be an object. Any other element throws a
                    // ClassCastException, which is caught below, and the people already added are
                    // still returned.
                    JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                    
                    pList.add(JSONUtils.getPeople(jsonObject));
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return pList;
    }

    /**
     * Uses a fixed selection on id_band with peopleId as the only argument. peopleId must be
     * non-null, because toString runs before the try blocks and a NullPointerException there is
     * not caught.
     */
    public static ArrayList <Discography> findDiscographyByPeopleId(Long peopleId, Context mContext) {
        
    	ArrayList <Discography> dList = new ArrayList<Discography>();
        
        String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "findDiscographyByPeopleId"));        
    	nameValuePairs.add(new BasicNameValuePair("selection", "id_band = ?"));
    	nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", peopleId.toString()));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        String html=Utilities.leerStringFrom(httpPost);
              
        try {
            if(!StringUtils.equalsIgnoreCase(html, "[]")){

            	JSONArray jsonArray = new JSONArray(html);
            	
            	for(int i = 0; i< jsonArray.length(); i++){
                    JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                    Discography d = JSONUtils.getDiscography(jsonObject);
                    
                    // An album is attached only when "tracks" exists and does not print as "[]".
                    // For example, {"tracks":[]} leaves the Discography without an album.
                    if(jsonObject.has("tracks") && !StringUtils.equals(jsonObject.get("tracks").toString(), "[]")){
                    	d.setAlbum(JSONUtils.getAlbum(jsonObject));
                    }

                    dList.add(d);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return dList;
    }

	/**
	 * Delegates to the four-argument overload with no selection or arguments, so the server gets
	 * only the action and the reply is mapped by Jackson.
	 */
	public static List<People> findPeople(Context context, String action) {
		
		return findPeopleBySelection(null, null, context, action);
	}


	/**
	 * There is no "[]" shortcut here; an empty array simply parses to length 0 and yields an empty
	 * list.
	 */
	public static ArrayList<FotoAlbum> findPhotoAlbumByPeopleId(Long id, Context mContext) {
        
    	ArrayList <FotoAlbum> dList = new ArrayList<FotoAlbum>();
        String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "findPhotoAlbumByPeopleId"));
    	nameValuePairs.add(new BasicNameValuePair("selection", "id_band = ?"));
    	nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", id.toString()));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        String html=Utilities.leerStringFrom(httpPost);
              
        try {           	
            JSONArray jsonArray = new JSONArray(html);
            	
            for(int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                FotoAlbum fa = JSONUtils.getFotoAlbum(jsonObject);
                    
                // The photo list is set only when the "photos" key is present; otherwise whatever
                // JSONUtils.getFotoAlbum produced is left untouched.
                if(jsonObject.has("photos")){
                	fa.setFotoList(JSONUtils.getFotoList(jsonObject));
                }
                    
               	dList.add(fa);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return dList;
    }

	/**
	 * Filters on the id_people column, whereas the discography and photo lookups use id_band.
	 */
	public static List<Video> findVideosByPeopleId(Long idPeople, Context mContext) {
		
		ArrayList <Video> l = new ArrayList<Video>();
        String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "findVideosByPeopleId"));
    	nameValuePairs.add(new BasicNameValuePair("selection", "id_people = ?"));
    	nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", idPeople.toString()));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        String html=Utilities.leerStringFrom(httpPost);
              
        try {           	
            JSONArray jsonArray = new JSONArray(html);
            	
            for(int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject=(JSONObject)jsonArray.get(i); 
                l.add(JSONUtils.getVideo(jsonObject));
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return l;
	}

	/**
	 * Sends only the action. The trimmed reply is parsed with People.FORMATTER_EXCEL. A null
	 * reply, an unparsable reply or an encoding failure all give null, with nothing printed.
	 */
	public static Date getLastUpdate(Context mContext) {
		
	    String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "getLastUpdate"));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e) {}
        
        String html=Utilities.leerStringFrom(httpPost);
        Date date = null;
        
        try {
        	date = People.FORMATTER_EXCEL.parse(html.trim());
        }catch(Exception e){}

        return date;
	}

	/**
	 * Takes one argument string, so exactly one "selectionArgs[]" pair is sent. selection and
	 * orderBy are always added as given; only a blank limit is dropped.
	 */
	public static List<Video> findVideos(Context mContext, String selection, String selectionArgs, String orderBy, String limit) {
		
		ArrayList <Video> l = new ArrayList<Video>();
        String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "findVideos"));        
    	nameValuePairs.add(new BasicNameValuePair("selection", selection));
    	nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", selectionArgs));
    	nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
    	
    	if(!StringUtils.isBlank(limit)){
    		nameValuePairs.add(new BasicNameValuePair("limit", limit));
    	}
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        String html=Utilities.leerStringFrom(httpPost);
              
        try {           	
            JSONArray jsonArray = new JSONArray(html);
            	
            for(int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject=(JSONObject)jsonArray.get(i);            
                l.add(JSONUtils.getVideo(jsonObject));
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
 
        return l;
	}
	
	/**
	 * Asks the server to count rows of tableName that match selection. The reply is trimmed and
	 * parsed as an integer, so " 12\n" gives 12, while a null or non-numeric reply leaves the
	 * count at 0.
	 */
	public static int countFrom(Context mContext, String tableName, String selection, String selectionArgs) {

		int count = 0;
		
		String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "count"));
        nameValuePairs.add(new BasicNameValuePair("tableName", tableName));
        nameValuePairs.add(new BasicNameValuePair("selection", selection));
    	nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", selectionArgs));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        String html=Utilities.leerStringFrom(httpPost);
        
        try{
        	count = Integer.valueOf(html.trim());
        }catch(Exception e){
        	e.printStackTrace();
        }
        
		return count;
	}
	
	/**
	 * Sends the same fields as the deprecated overload but without orderBy and limit, then maps
	 * the whole reply with Jackson. FAIL_ON_UNKNOWN_PROPERTIES is off, so extra server fields that
	 * People lacks do not abort the mapping.
	 */
	public static List <People> findPeopleBySelection(String selection, String[] selectionArgs, Context mContext, String action) {
        
		ArrayList <People> pList = new ArrayList<People>();
        
        String url=mContext.getResources().getString(R.string.property_php_bridge_url);
        HttpPost httpPost = new HttpPost(url);
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", action));
        
        if(!StringUtils.isBlank(selection)){
        	nameValuePairs.add(new BasicNameValuePair("selection", selection));
        }
        
        if(selectionArgs!=null){
        	for(int i=0; i<selectionArgs.length; i++){
        		nameValuePairs.add(new BasicNameValuePair("selectionArgs[]", selectionArgs[i]));
        	}
        }
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    } 
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String html=Utilities.leerStringFrom(httpPost);
        
        try {
        	if(!StringUtils.equalsIgnoreCase(html, "[]")){
        		ObjectMapper mapper = new ObjectMapper();
        		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        		try {
        			// Jackson builds an ArrayList for a List target, which is what makes this cast
        			// hold. On any mapping failure pList stays the empty list created above.
        			pList = (ArrayList<People>) mapper.readValue(html, new TypeReference<List <People>>(){});
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return pList;
	}
}
