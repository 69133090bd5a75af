/*
 * Stand-in for the Twitter API (host api.twitter.com): GET /1.1/statuses/user_timeline.json with
 * screen_name, count and include_rts, answered from stubs/data/twitter/<screen name>.json. Those
 * files hold one status object per line, newest first; a line with "retweeted_status" is a retweet.
 * 401 without an Authorization header, 404 for an unknown screen name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class TwitterHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = MediaHandler.query(exchange.getRequestURI());
		String name = params.get("screen_name");
		File file = new File(StubServer.DATA, "twitter/" + name + ".json");
		// Only the header's presence is checked and its OAuth credentials are never verified,
		// unlike the real API, which answers a bad signature with this same 401.
		if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
			error(exchange, 401, "Could not authenticate you");
			return;
		}
		if (!exchange.getRequestURI().getPath().equals("/1.1/statuses/user_timeline.json")
				|| name == null || !name.matches("\\w+") || !file.isFile()) {
			error(exchange, 404, "Sorry, that page does not exist");
			return;
		}
		int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
		boolean retweets = !"false".equals(params.get("include_rts"));
		StringBuilder json = new StringBuilder("[");
		int n = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (n < count && line.startsWith("{") && (retweets || !line.contains("\"retweeted_status\""))) {
				json.append(n++ == 0 ? "" : ",").append(line.replaceFirst(",$", ""));
			}
		}
		MediaHandler.send(exchange, 200, "application/json; charset=UTF-8",
				json.append("]").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		MediaHandler.send(exchange, status, "application/json; charset=UTF-8",
				("{\"errors\":[{\"message\":\"" + message + "\"}]}").getBytes(StandardCharsets.UTF_8));
	}
}
