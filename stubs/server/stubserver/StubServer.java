/*
 * Stand-in for the app's servers (api.example, legal-api.example, search.example, law.example,
 * web.example), which can't be had: it answers the app's own calls over HTTP and HTTPS from a small
 * seed (seed.json beside it) and what the calls add, and serves the pages under pages/.
 * Tests start it once per JVM; the hosts file named by -Djdk.net.hosts.file points the names at
 * the address it binds, and nothing in it makes a member a paying one.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final String DIR = "stubs/server/";

	/** A call's answer: the "data" of a 200, or an ApiError. */
	public interface Handler {
		Object handle(Req req) throws ApiError;
	}

	/** A refusal: the app sees {"code": code, "message": message}. */
	public static class ApiError extends Exception {
		final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One call: its JSON or form body as a JSON object. */
	public static class Req {
		public final JsonObject body;

		Req(JsonObject body) {
			this.body = body;
		}

		/** The body's value under key as text, or null when absent or JSON null. */
		public String str(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		/** The member named by member_id, or null. */
		public JsonObject member() {
			return Data.member(str("member_id"));
		}

		public JsonObject requireMember() throws ApiError {
			JsonObject m = member();
			if (m == null) {
				throw new ApiError(401, "请先登录");
			}
			return m;
		}
	}

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static boolean started;

	static void route(String name, Handler handler) {
		routes.put(name, handler);
	}

	/** Starts the server once per JVM, on the address the hosts file gives the app's names. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		Data.reset();
		BaseApi.register();
		// calculators: the rate table comes with count

		// account
		AccountApi.register();

		// membership
		MemberApi.register();

		// feedback and settings screens
		FeedbackApi.register();

		// search and reader
		SearchApi.register();

		// main screen
		CollectApi.register();

		String ip = bindAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
		http.createContext("/", StubServer::serve);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/stub.p12")) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", StubServer::serve);
		https.start();
		started = true;
	}

	private static String bindAddress() throws IOException {
		String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		for (String line : Files.readAllLines(new File(file).toPath())) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				return line.split("\\s+")[0];
			}
		}
		throw new IOException("no address in " + file);
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String call = path.startsWith("/Home/V200/") ? path.substring("/Home/V200/".length()) : null;
			Handler handler = call == null ? null : routes.get(call);
			if (handler != null) {
				JsonObject out = new JsonObject();
				synchronized (StubServer.class) {
					try {
						Object data = handler.handle(new Req(body(ex)));
						out.addProperty("code", 200);
						out.addProperty("message", "成功");
						out.add("data", new Gson().toJsonTree(data));
					} catch (ApiError e) {
						out.addProperty("code", e.code);
						out.addProperty("message", e.getMessage());
					}
				}
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] page = Pages.get(path);
			if (page != null) {
				send(ex, 200, Pages.type(path), page);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON body, or a form body's fields as strings. */
	private static JsonObject body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		try (InputStream in = ex.getRequestBody()) {
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
		}
		String text = buf.toString("UTF-8");
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		JsonObject body = new JsonObject();
		if (type.startsWith("application/x-www-form-urlencoded")) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					body.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} else if (!text.trim().isEmpty()) {
			JsonElement json = JsonParser.parseString(text);
			if (json.isJsonObject()) {
				body = json.getAsJsonObject();
			}
		}
		return body;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
