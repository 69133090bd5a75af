/*
 * Stand-in for the Bandcamp API (host api.bandcamp.example): discography by band id, album info by
 * album id and track info by track id, answered from stubs/data/bandcamp/{band,album,track}/<id>.json
 * (each file's leading comment is not sent). As the real API, it answers an error to a request
 * without the "key" parameter; the key's value is not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BandcampHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String kind;
		if (path.equals("/api/band/3/discography")) {
			kind = "band";
		} else if (path.equals("/api/album/2/info")) {
			kind = "album";
		} else if (path.equals("/api/track/3/info")) {
			kind = "track";
		} else {
			error(exchange, "unknown method " + path);
			return;
		}
		if (MediaHandler.query(exchange.getRequestURI()).get("key") == null) {
			error(exchange, "missing key");
			return;
		}
		String id = MediaHandler.query(exchange.getRequestURI()).get(kind + "_id");
		File file = new File(StubServer.DATA, "bandcamp/" + kind + "/" + id + ".json");
		if (id == null || !id.matches("\\d+") || !file.isFile()) {
			error(exchange, "no " + kind + " with id " + id);
			return;
		}
		String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replaceFirst("(?s)^/\\*.*?\\*/\\s*", "");
		MediaHandler.send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange exchange, String message) throws IOException {
		MediaHandler.send(exchange, 404, "application/json; charset=UTF-8",
				("{\"error\":true,\"error_message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
	}
}
