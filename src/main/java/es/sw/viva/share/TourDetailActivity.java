/*
 * Shows one message from a list passed in the launching Intent, with its title, date, description
 * and link rendered into WebViews. The user steps forward and back through the list by swiping or
 * with the next/previous buttons. The index selected is the shared state: it is seeded once from
 * an Intent extra, then moved within 0..size-1 by nextElement/prevElement. Each of those
 * re-renders through refreshView. Every refresh re-reads the list from the Intent and logs an
 * analytics event for the shown title.
 */
package es.sw.viva.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import es.sw.viva.share.analytics.Event;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.listener.TouchListener;

import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class TourDetailActivity extends BaseActivity {

	  /**
	   * XML declaration prepended to every HTML fragment loaded into the WebViews.
	   */
	  String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	  String mimeType = "text/html";
	  String encoding_UTF_8 = "UTF-8";
	  private List<Message> messageList;
	  /**
	   * Null means the starting index has not yet been read from the extras; after the first
	   * refresh it keeps the current position across refreshes.
	   */
	  private Integer selected =null;
	  
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.rss_row_detail);
    	
    	// Swipe gestures on the detail area are routed to the listener's nextElement/prevElement,
    	// which move the same selected field as the buttons.
    	findViewById(R.id.row_detail_view).setOnTouchListener(
    		      new MessageDetailTouchListener());
    	
    	
    	ImageView b_next = (ImageView) findViewById(R.id.news_next);
    	b_next.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			((ImageView)view).setImageResource(R.drawable.songs_ctrl_playback_play_hover);
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable(){
    				public void run(){
    					nextElement();
    				}
    			}, 500);
    			
    		}
    	});
    	
    	ImageView b_prev = (ImageView) findViewById(R.id.news_previous);
    	b_prev.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			((ImageView)view).setImageResource(R.drawable.songs_ctrl_playback_play_reverse_hover);
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable(){
    				public void run(){
    					prevElement();
    				}
    			}, 500);
    		}
    	});
    	
    	refreshView();
    }
    
    /**
     * The instance initializer binds mContext to this activity. Its overrides do the same
     * bounds-checked step as the activity's own nextElement/prevElement.
     */
    public class MessageDetailTouchListener extends TouchListener {
    	{ mContext = TourDetailActivity.this; }
    	
    	@Override
    	public void nextElement() {
    		 // Steps forward only while a later element exists; the view is refreshed either way.
    		 if((selected+1) < messageList.size()){
   	          selected++;
   	      	}
    		refreshView();
    	}

    	@Override
    	public void prevElement() {
    		 if((selected-1) >= 0){
    	          selected--;
    	      	}
    		refreshView();
    	}
    }
    
	private void refreshView() {
         View v = findViewById(R.id.row_detail_view);
                 
         Intent i = getIntent();
         Bundle extras = i.getExtras();
         
         if (extras != null) {
         	// Only the first call takes the starting index from the extras. The extras must be
         	// present, since selected is unboxed below and the analytics event reads its category
         	// from them.
         	if(selected == null){
         		selected = extras.getInt("es.sw.viva.share.selected");
         	}
         }

         // The list is fetched from the Intent again on every refresh; selected must be a valid
         // index into it.
         messageList = i.getParcelableArrayListExtra("es.sw.viva.share.bean.messageListParcelable.messageList");
         

         
         // All four fields come from the element at selected, and the title is also used as the
         // label of the analytics event added below.
         String title = messageList.get(selected).getTitle(); 
         String date = messageList.get(selected).getDateFormated();
         String descripcion = messageList.get(selected).getDescription();
         URL link = messageList.get(selected).getLink();

         ((VivaMusicShareApp)getApplicationContext()).getAnalitics().getListaE().add(
        		 	new Event(extras.getString("es.sw.viva.share.analytics.category"),"DETALLE",title, 1));
         
         WebView titleWebView = (WebView) v.findViewById(R.id.title_web);
         WebView fechaWebView = (WebView) v.findViewById(R.id.date_web);
         WebView descriptionWebView = (WebView) v.findViewById(R.id.description_web);
         WebView linkWebView = (WebView) v.findViewById(R.id.link_web);
         
         if(titleWebView != null){
        	 // Title and date are HTML-escaped before being wrapped in white markup. The base URL
        	 // is empty and no history URL is passed.
        	 titleWebView.loadDataWithBaseURL("",this.header+"<font color=\"white\"><strong>T\u00edtulo:</strong> "+StringEscapeUtils.escapeHtml4(title)+"</font>", mimeType, encoding_UTF_8,null);
         }
         
         if(fechaWebView != null){
        	 fechaWebView.loadDataWithBaseURL("",this.header+"<font color=\"white\"><strong>Fecha:</strong> "+StringEscapeUtils.escapeHtml4(date)+"</font>", mimeType, encoding_UTF_8,null);
         }
         if(linkWebView != null && link != null){
        	 linkWebView.setVisibility(View.VISIBLE);
        	 // The link row is made visible and filled only when the message has a link; the URL
        	 // is escaped so it fits inside the href attribute.
        	 linkWebView.loadDataWithBaseURL("",this.header+"<font color=\"white\"><a href=\""+StringEscapeUtils.escapeHtml4(link.toString())+"\">M\u00e1s informaci\u00f3n...</a></font>", mimeType, encoding_UTF_8,null);
        	 
         }
         if(descriptionWebView != null){
        	 descriptionWebView.setVisibility(View.VISIBLE);
        	 // The description is inserted without escaping, so any markup it contains is rendered
        	 // as HTML.
        	 descriptionWebView.loadDataWithBaseURL("",this.header+"<font color=\"white\">"+descripcion+"</font>", mimeType, encoding_UTF_8,null);
         }
          
         v = decorate(v);
	}
	
	/**
	 * Clears the backgrounds of the title, date and description WebViews so their white text sits
	 * over the layout's own background.
	 */
	private View decorate(View v) {
		v.findViewById(R.id.title_web).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.date_web).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.description_web).setBackgroundColor(Color.TRANSPARENT);
		return v;
	}
	
	 public void nextElement(){
	      // With 3 messages and selected at 2, 2+1 < 3 is false, so the index stays at 2 and the
	      // same message is redrawn.
	      if((selected+1) < messageList.size()){
	          selected++;
	      }
	      refreshView();
	  }
	  
	  public void prevElement(){
	      // At index 0, -1 >= 0 is false, so the first message stays shown.
	      if((selected-1) >= 0){
	          selected--;
	      }
	      refreshView();
	  }
}
