// Small replacement for the jtwitter library (not served by any registry), written for this
// project's stub server: one tweet of a timeline, read from its JSON object.
package winterwell.jtwitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

	private final Date createdAt;
	private final String text;
	private final User user;

	Status(JSONObject json) throws JSONException {
		try {
			createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(json.getString("created_at"));
		} catch (ParseException e) {
			throw new JSONException("bad created_at: " + json.optString("created_at"));
		}
		text = json.getString("text");
		user = new User(json.getJSONObject("user"));
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * The raw text is returned, where jtwitter's getDisplayText expands the tweet's shortened
	 * links.
	 */
	public String getDisplayText() {
		return text;
	}

	public User getUser() {
		return user;
	}
}
