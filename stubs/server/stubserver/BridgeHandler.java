/*
 * Stand-in for the portal bridge servicios.php (PHPBridgeService). It takes the POST form fields
 * action, selection, selectionArgs[], orderBy, limit and tableName and answers each action from the
 * tables in stubs/data/tables/<table>.json (an array of row objects), applying the selection
 * ("col = ?" joined by "and", "col is null", the selectionArgs in order), the order ("col [asc|desc]",
 * comma-separated) and the limit ("n" or "start,n"). Column names match the row keys ignoring case
 * and underscores (id_band finds idBand). JSON is read and written by hand (JDK only).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BridgeHandler implements HttpHandler {

	private static final File TABLES = new File(StubServer.DATA, "tables");
	private static final Pattern EQUALS = Pattern.compile("(\\w+)\\s*=\\s*\\?");
	private static final Pattern IS_NULL = Pattern.compile("(?i)(\\w+)\\s+is\\s+null");

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, List<String>> form = readForm(exchange);
		String action = first(form, "action");
		String selection = first(form, "selection");
		List<String> args = form.containsKey("selectionArgs[]") ? form.get("selectionArgs[]") : new ArrayList<String>();
		String answer;
		int status = 200;
		try {
			if ("getLastUpdate".equals(action)) {
				answer = null;
				for (Map<String, Object> row : table("people")) {
					String fecha = (String) row.get("fechaModificacion");
					if (fecha != null && (answer == null || fecha.compareTo(answer) > 0)) {
						answer = fecha;
					}
				}
			} else if ("count".equals(action)) {
				answer = String.valueOf(select(table(first(form, "tableName")), selection, args).size());
			} else if ("findPeopleBySelection".equals(action)) {
				answer = query("people", form, selection, args);
			} else if ("findVideos".equals(action) || "findVideosByPeopleId".equals(action)) {
				answer = query("video_prod", form, selection, args);
			} else if ("findPhotoAlbumByPeopleId".equals(action)) {
				answer = queryWithChildren("photo_album", "photo", "idPhotoAlbum", "photos", form, selection, args);
			} else if ("findDiscographyByPeopleId".equals(action)) {
				answer = queryWithChildren("discography", "track", "idDiscography", "tracks", form, selection, args);
			} else {
				throw new IllegalArgumentException("unknown action " + action);
			}
		} catch (IllegalArgumentException e) {
			answer = e.getMessage();
			status = 400;
		}
		byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(answer != null && answer.startsWith("[") ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String query(String tableName, Map<String, List<String>> form, String selection, List<String> args) throws IOException {
		return Json.write(limit(order(select(table(tableName), selection, args), first(form, "orderBy")), first(form, "limit")));
	}

	/**
	 * The selected rows, each with its rows of childTable (whose childKey is the row's id) as an
	 * object keyed by the child's id, under the key named by children (left out when there are none).
	 */
	private String queryWithChildren(String tableName, String childTable, String childKey, String children,
			Map<String, List<String>> form, String selection, List<String> args) throws IOException {
		List<Map<String, Object>> rows = limit(order(select(table(tableName), selection, args), first(form, "orderBy")), first(form, "limit"));
		List<Map<String, Object>> childRows = table(childTable);
		for (Map<String, Object> row : rows) {
			Map<String, Object> keyed = new LinkedHashMap<String, Object>();
			for (Map<String, Object> child : childRows) {
				if (text(row.get("id")).equals(text(child.get(childKey)))) {
					keyed.put(text(child.get("id")), child);
				}
			}
			if (!keyed.isEmpty()) {
				row.put(children, keyed);
			}
		}
		return Json.write(rows);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> table(String name) throws IOException {
		if (name == null || !name.matches("\\w+") || !new File(TABLES, name + ".json").isFile()) {
			throw new IllegalArgumentException("no table " + name);
		}
		String json = new String(Files.readAllBytes(new File(TABLES, name + ".json").toPath()), StandardCharsets.UTF_8);
		return (List<Map<String, Object>>) Json.parse(json);
	}

	private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String selection, List<String> args) {
		if (selection == null || selection.trim().isEmpty()) {
			return rows;
		}
		List<String> columns = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		Iterator<String> arg = args.iterator();
		for (String condition : selection.trim().split("(?i)\\s+and\\s+")) {
			Matcher m = EQUALS.matcher(condition.trim());
			if (m.matches()) {
				if (!arg.hasNext()) {
					throw new IllegalArgumentException("missing argument for " + condition);
				}
				columns.add(m.group(1));
				values.add(arg.next());
			} else if ((m = IS_NULL.matcher(condition.trim())).matches()) {
				columns.add(m.group(1));
				values.add(null);
			} else {
				throw new IllegalArgumentException("unsupported condition " + condition);
			}
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			boolean match = true;
			for (int i = 0; i < columns.size() && match; i++) {
				Object value = column(row, columns.get(i));
				match = values.get(i) == null ? value == null : value != null && text(value).equalsIgnoreCase(values.get(i));
			}
			if (match) {
				result.add(row);
			}
		}
		return result;
	}

	private static List<Map<String, Object>> order(List<Map<String, Object>> rows, String orderBy) {
		if (orderBy == null || orderBy.trim().isEmpty()) {
			return rows;
		}
		Comparator<Map<String, Object>> comparator = null;
		for (String term : orderBy.trim().split("\\s*,\\s*")) {
			String[] parts = term.trim().split("\\s+");
			final String col = parts[0];
			final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? -1 : 1;
			Comparator<Map<String, Object>> c = new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return sign * compareValues(column(a, col), column(b, col));
				}
			};
			comparator = comparator == null ? c : comparator.thenComparing(c);
		}
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(sorted, comparator);
		return sorted;
	}

	/** Nulls first; numbers (or strings of digits) by value, other text ignoring case. */
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String x = text(a);
		String y = text(b);
		try {
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			return x.compareToIgnoreCase(y);
		}
	}

	private static List<Map<String, Object>> limit(List<Map<String, Object>> rows, String limit) {
		if (limit == null || limit.trim().isEmpty()) {
			return rows;
		}
		String[] parts = limit.trim().split("\\s*,\\s*");
		int start = parts.length > 1 ? Integer.parseInt(parts[0]) : 0;
		int count = Integer.parseInt(parts[parts.length - 1]);
		return rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size()));
	}

	private static Object column(Map<String, Object> row, String name) {
		String wanted = name.replace("_", "");
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getKey().replace("_", "").equalsIgnoreCase(wanted)) {
				return e.getValue();
			}
		}
		return null;
	}

	private static String text(Object value) {
		return String.valueOf(value);
	}

	private static String first(Map<String, List<String>> form, String name) {
		return form.containsKey(name) ? form.get(name).get(0) : null;
	}

	/** The url-encoded form body, decoded with the charset the request names (else UTF-8). */
	private static Map<String, List<String>> readForm(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String charset = "UTF-8";
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		String body = new String(bytes.toByteArray(), charset);
		Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
			if (!form.containsKey(name)) {
				form.put(name, new ArrayList<String>());
			}
			form.get(name).add(value);
		}
		return form;
	}

	/** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, Long/Double, Boolean, null) and writer. */
	static class Json {

		private final String s;
		private int pos;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String json) {
			Json reader = new Json(json);
			Object value = reader.value();
			reader.skipSpace();
			if (reader.pos != json.length()) {
				throw reader.error();
			}
			return value;
		}

		private Object value() {
			skipSpace();
			if (pos >= s.length()) {
				throw error();
			}
			char c = s.charAt(pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				pos++;
				skipSpace();
				if (s.charAt(pos) == '}') {
					pos++;
					return map;
				}
				do {
					skipSpace();
					String key = string();
					skipSpace();
					expect(':');
					map.put(key, value());
					skipSpace();
				} while (s.charAt(pos++) == ',');
				if (s.charAt(pos - 1) != '}') {
					throw error();
				}
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				pos++;
				skipSpace();
				if (s.charAt(pos) == ']') {
					pos++;
					return list;
				}
				do {
					list.add(value());
					skipSpace();
				} while (s.charAt(pos++) == ',');
				if (s.charAt(pos - 1) != ']') {
					throw error();
				}
				return list;
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
				pos++;
			}
			String number = s.substring(start, pos);
			if (number.isEmpty()) {
				throw error();
			}
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(pos++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(pos++);
					switch (c) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
					default: sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		private void expect(char c) {
			if (s.charAt(pos++) != c) {
				throw error();
			}
		}

		private void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + pos);
		}

		/** Writes the value; characters outside ASCII are written as \\u escapes. */
		static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(value, sb);
			return sb.toString();
		}

		@SuppressWarnings("unchecked")
		private static void write(Object value, StringBuilder sb) {
			if (value instanceof Map) {
				sb.append('{');
				boolean firstEntry = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
					if (!firstEntry) {
						sb.append(',');
					}
					firstEntry = false;
					write(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (value instanceof List) {
				sb.append('[');
				for (int i = 0; i < ((List<Object>) value).size(); i++) {
					if (i > 0) {
						sb.append(',');
					}
					write(((List<Object>) value).get(i), sb);
				}
				sb.append(']');
			} else if (value instanceof String) {
				sb.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c < 0x20 || c > 0x7e) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			} else {
				sb.append(String.valueOf(value));
			}
		}
	}
}
