/*
 * Only calls through to BaseActivity on creation. Its private method posts a form-encoded
 * findPeopleBySelection request, reads the reply as a string via Utilities, maps the JSON to a
 * list of People with Jackson and prints each one to standard output.
 */
package es.sw.viva.share;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.util.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class VaciaActivity extends BaseActivity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void nuevoMetodoLeerJson(){
		String url = "http://www.media-host.example/servicios.php";
		String action = "findPeopleBySelection";
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;
		String limit = null;
		
		HttpPost httpPost = new HttpPost(url);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("action",action));
		
		// Optional parameters are sent only when non-blank or non-null; with every local here
		// null, the request carries only the action.
		if(!StringUtils.isBlank(selection)){
			nameValuePairs.add(new BasicNameValuePair("selection",selection));
		}
		
		if(selectionArgs !=null){
			for(int i=0;i<selectionArgs.length;i++){
				// Each selection argument is sent as a separate field under the same
				// selectionArgs[] name, in array order.
				nameValuePairs.add(new BasicNameValuePair("selectionArgs[]",selectionArgs[i]));
			}
			
		}
		
		if(!StringUtils.isBlank(orderBy)){
			nameValuePairs.add(new BasicNameValuePair("orderBy",orderBy));
		}
		
		if(!StringUtils.isBlank(limit)){
			nameValuePairs.add(new BasicNameValuePair("limit",limit));
		}
		
		try {
			// If encoding fails, the stack trace is printed and the request goes on with no body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String json = Utilities.leerStringFrom(httpPost);
		
		ObjectMapper mapper = new ObjectMapper();
		// Properties in the reply that People does not declare are ignored instead of failing the
		// mapping.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// Starts as an empty list, so a failed read or parse leaves nothing for the print loop.
		List<People> peopleList = new ArrayList<People>();
		try {
			peopleList = mapper.readValue(json, new TypeReference<List<People>>() { }); // Esta es la linea que lee el JSON
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		for(People people:peopleList){
			System.out.println(people.toString());
		}
	}
	
}
