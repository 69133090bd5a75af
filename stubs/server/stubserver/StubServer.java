/*
 * The stub server: one in-process HTTP server on 127.0.0.1 that stands in for every host the app
 * talks to. The app's requests reach it through the JVM proxy settings (useAsProxy), so they arrive
 * in absolute form and are routed by host (and path): the portal bridge servicios.php, the Bandcamp
 * API, the Twitter API, and every other host (feeds, images, mp3 streams). Data: stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	public static final File DATA = new File("stubs/data");

	private final HttpServer server;
	private final ExecutorService executor;

	private final HttpHandler bridge = new BridgeHandler();
	private final HttpHandler bandcamp = new BandcampHandler();
	private final HttpHandler twitter = new TwitterHandler();
	private final HttpHandler media = new MediaHandler();

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange).handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	public static StubServer start() throws IOException {
		StubServer stub = new StubServer();
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Only the http.* properties are set, so the JVM sends https requests directly and not through
	 * this server.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private HttpHandler route(HttpExchange exchange) {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
		}
		if ("www.media-host.example".equalsIgnoreCase(host) && "/servicios.php".equals(uri.getPath())) {
			return bridge;
		}
		if ("api.bandcamp.example".equalsIgnoreCase(host)) {
			return bandcamp;
		}
		if ("api.twitter.com".equalsIgnoreCase(host)) {
			return twitter;
		}
		return media;
	}
}
