/*
 * Reads recent tweets through jtwitter, signing requests with OAuth consumer credentials and an
 * access token loaded from string resources by init. Each public method first calls doConnect to
 * build a fresh consumer and Twitter client, then sets result limits and reads one or more user
 * timelines. The twits field is overwritten by findPortalTwits and findTwitsByNames on every call.
 * All methods swallow errors and return null or a partial list instead of throwing.
 */
package es.sw.viva.share.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.sw.viva.share.R;
import es.sw.viva.share.VivaMusicShareApp;
import es.sw.viva.share.analytics.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Status;
import winterwell.jtwitter.Twitter;

public class TwitterService{

    private List <Status> twits;
    SharedPreferences prefs;

    private String OAUTH_KEY;
    private String OAUTH_SECRET;
    private String TWITTER_USER;
    private String token;
    private String tokenSecret;
    
    private OAuthConsumer mConsumer;
	private Twitter twitter;
	
	private OAuthSignpostClient oauthClient;
	
	private Context mContext;
    
    public TwitterService(Context mContext){
    	this.mContext = mContext;
    	init();
    }

	private void init() {	
		OAUTH_KEY=mContext.getResources().getString(R.string.property_twitter_OAUTH_KEY);
	    OAUTH_SECRET=mContext.getResources().getString(R.string.property_twitter_OAUTH_SECRET);
	    TWITTER_USER=mContext.getResources().getString(R.string.property_twitter_TWITTER_USER);
		token=mContext.getResources().getString(R.string.property_twitter_token);
	    tokenSecret=mContext.getResources().getString(R.string.property_twitter_tokenSecret);
	}
	
	/**
	 * Rebuilds the consumer and client on every call. The client is replaced only when both token
	 * and tokenSecret are non-null; otherwise the previous client, or null, is kept.
	 */
	private void doConnect(){
		mConsumer = new CommonsHttpOAuthConsumer(OAUTH_KEY, OAUTH_SECRET);
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		if(token!=null && tokenSecret!=null){
			mConsumer.setTokenWithSecret(token, tokenSecret);
			oauthClient = new OAuthSignpostClient(OAUTH_KEY, OAUTH_SECRET, token, tokenSecret);
			twitter = new Twitter(TWITTER_USER, oauthClient);
		}
	}

	/**
	 * Reads the timeline of "@" plus property_twitter_main and keeps at most the first five
	 * statuses: 8 statuses give 5, and 3 give 3. A null timeline or any Throwable returns null.
	 */
	public List <Status> findPortalTwits() {
		doConnect();
		twitter.setMaxResults(5);
		twitter.setCount(5);
		twitter.setIncludeRTs(false);
		
		twits = null;
	try{
		String twitName = "@"+mContext.getResources().getString(R.string.property_twitter_main);      	
		List <Status> t = twitter.getUserTimeline(twitName);
		int n = 0;
					
					if(t!=null && t.size()>5){
						n=5;
					}else if(t!=null && t.size()<=5){
						n=t.size();
					}
					
					if(t!=null){						
						twits = new ArrayList<Status>();
						for(int i=0; i<n; i++){
							twits.add(t.get(i));							
						}
					}
	}catch(Throwable e){
		}
	return twits;

	}

	/**
	 * With a date, returns every status created strictly after it, in timeline order. With a null
	 * date, sorts the timeline newest first and returns only the newest. Any Throwable leaves the
	 * list built so far, usually empty.
	 */
	public List <Status> findTwitsAfter(Date fNotificacion) {		
		doConnect();
		twitter.setMaxResults(1);
		twitter.setCount(1);
		twitter.setIncludeRTs(false);
		
		List <Status> l = new ArrayList<Status>();
		List <Status> twits;
		
	try{
			
		String twitName = "@"+mContext.getResources().getString(R.string.property_twitter_main);
		twits = twitter.getUserTimeline(twitName);
					
					if(fNotificacion!=null && twits!=null){						
						for(Status status:twits){    					
							if(status.getCreatedAt().after(fNotificacion)){
								l.add(status);
							}						
						}
					}else if(twits!=null){
						Collections.sort(twits,new TwitComparator());
						// subList returns a one-element view backed by the sorted timeline list.
						l = twits.subList(0, 1);
				 	}

	}catch(Throwable e){
	 }
		
	return l;

	}
	
	/**
	 * Concatenates the timelines of each name exactly as given, with no "@" added; the first
	 * timeline becomes the list itself and later ones are appended. The merged list is sorted
	 * newest first, and null is returned if no timeline was read.
	 */
	public List <Status> findTwitsByNames(List <String> tList) {		
		doConnect();		
		twitter.setMaxResults(5);
		twitter.setCount(5);
		twitter.setIncludeRTs(false);
		
		twits = null;
		for(String twitName:tList){
			try{			
			
					// A NullPointerException for one name is ignored. Any other RuntimeException
					// is recorded as an ERROR event in the application's analytics list. Either
					// way, the loop moves on to the next name.
					try{
						if(twits==null){      	
							twits = twitter.getUserTimeline(twitName);
						}else{
							twits.addAll(twitter.getUserTimeline(twitName));
						 }			
					}catch(NullPointerException e){
				 }
					
				}catch(RuntimeException e){
					((VivaMusicShareApp)mContext.getApplicationContext()).getAnalitics().getListaE().add(new Event("ERROR", "LOG", e.getMessage(), 1));
				}
		}
		
		if(twits!=null){
			Collections.sort(twits,new TwitComparator());
		}
		
		return twits;
	}

}
