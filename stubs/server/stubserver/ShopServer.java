// Stand-in for the shop's JSON backend (/json/...aspx on the hosts 203.0.113.x), which can't be had here: an HTTP
// server (JDK com.sun.net.httpserver + Gson) that the app reaches through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>). It answers by the request URI's path only, ignoring host and port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private final HttpServer http;
	private final Shop shop;

	private ShopServer(HttpServer http, Shop shop) {
		this.http = http;
		this.shop = shop;
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port), seeded from stubs/server/seed.json or -Dstubserver.seed. */
	public static ShopServer start(int port) {
		try {
			Shop shop = new Shop(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			ShopServer server = new ShopServer(http, shop);
			http.createContext("/", server::handle);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The shop's back office (payment notice, shipping), which no app screen calls: sets an order's state by its number. */
	public boolean setOrderStatus(String serialnumber, int statusvalue) {
		synchronized (shop) {
			return shop.setOrderStatus(serialnumber, statusvalue);
		}
	}

	public static void main(String[] a) {
		ShopServer server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8099);
		System.out.println("Stand-in shop server on 127.0.0.1:" + server.port()
				+ " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				byte[] file = shop.file(path.substring(7));
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
				send(ex, file == null ? 404 : 200, file == null ? "text/plain" : type, file == null ? "not found".getBytes() : file);
				return;
			}
			Req req = parse(ex);
			String reply;
			synchronized (shop) {
				reply = shop.call(path, req);
			}
			send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
					(reply == null ? "{\"res\":0,\"msg\":\"接口不存在\"}" : reply).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", "{\"res\":0,\"msg\":\"服务器繁忙，请稍后再试\"}".getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parameters from the query string and a form-urlencoded or multipart/form-data body, merged; file parts apart. */
	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		form(req.params, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
				if (!name.find()) continue;
				byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
				if (part.substring(0, split).contains("filename=")) req.files.put(name.group(1), value);
				else req.params.put(name.group(1), new String(value, UTF_8));
			}
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			form(req.params, new String(body, UTF_8));
		}
		return req;
	}

	private static void form(Map<String, String> params, String text) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	/** One request's parameters; a missing, bare or "null" value reads as "". */
	static class Req {
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String get(String key) {
			String v = params.get(key);
			return v == null || v.equals("null") ? "" : v;
		}

		boolean has(String key) {
			return params.containsKey(key);
		}
	}
}
