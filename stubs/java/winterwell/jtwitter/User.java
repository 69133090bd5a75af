// Small replacement for the jtwitter library (not served by any registry), written for this
// project's stub server: the author of a Status, read from its JSON object.
package winterwell.jtwitter;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private final String name;
	private final String screenName;
	private final URI profileImageUrl;

	User(JSONObject json) throws JSONException {
		name = json.getString("name");
		screenName = json.getString("screen_name");
		String img = json.optString("profile_image_url", "");
		profileImageUrl = img.length() == 0 ? null : URI.create(img);
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	/** null when the user has none. */
	public URI getProfileImageUrl() {
		return profileImageUrl;
	}
}
