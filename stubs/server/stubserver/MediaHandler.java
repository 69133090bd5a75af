/*
 * Stand-in for every other web host the app reads (feeds, images, mp3 streams): serves the file
 * stubs/data/hosts/<host><path> when it exists, else a small solid image for an image path, else
 * a few seconds of silent MP3 for an .mp3 path, else 404.
 * Two .mp3 paths answer badly on purpose, for the download size rules: /mp3/short/... announces
 * the whole Content-Length but breaks off after half of it; /mp3/empty/... answers 200 with no body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class MediaHandler implements HttpHandler {

	/** 125 MPEG-1 Layer III frames, 128 kbit/s, 48 kHz, mono: 3 seconds of silence. */
	static final byte[] SILENCE = silence(125);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = uri.getPath();
		File file = new File(StubServer.DATA, "hosts/" + host + path);
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (file.isFile()) {
			// Any file whose type the JDK can't guess from its name, or whose guessed type ends in
			// xml, is sent as UTF-8 text/xml whatever it holds, where a real host would name its
			// own type.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			send(exchange, 200, type == null || type.endsWith("xml") ? "text/xml; charset=UTF-8" : type,
					Files.readAllBytes(file.toPath()));
		} else if (ext.matches("jpe?g|png|gif")) {
			String format = ext.startsWith("jp") ? "jpeg" : ext;
			send(exchange, 200, "image/" + format, image(path, format));
		} else if (path.startsWith("/mp3/short/")) {
			exchange.sendResponseHeaders(200, SILENCE.length);
			exchange.getResponseBody().write(SILENCE, 0, SILENCE.length / 2);
			exchange.close();
		} else if (path.startsWith("/mp3/empty/")) {
			send(exchange, 200, "audio/mpeg", new byte[0]);
		} else if (ext.equals("mp3")) {
			send(exchange, 200, "audio/mpeg", SILENCE);
		} else {
			send(exchange, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A 120x120 image of one colour, taken from the path's hash. */
	private static byte[] image(String path, String format) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/**
	 * Frames of 384 bytes (144 * 128000 / 48000, no padding): header FF FB 94 C0 (MPEG-1, Layer
	 * III, no CRC, 128 kbit/s, 48 kHz, mono), then zeros: side info with no main data, i.e. silence.
	 */
	private static byte[] silence(int frames) {
		byte[] data = new byte[frames * 384];
		for (int i = 0; i < data.length; i += 384) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x94;
			data[i + 3] = (byte) 0xC0;
		}
		return data;
	}

	/** Sends the whole body with its Content-Length. */
	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's parameters, decoded; a name is whatever precedes "=", so "&amp;key=" gives "amp;key". */
	static Map<String, String> query(URI uri) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}
}
