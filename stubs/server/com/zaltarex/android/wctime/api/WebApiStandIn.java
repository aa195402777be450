/*
 * Stand-in for the WCTime web API (c.php on api.example, api.feedservice.example and
 * api.service.example), which can't be had here: a small HTTP server on this machine that serves
 * the feed, counts votes and shares, keeps reports, answers the update check and the app
 * configuration from the data file data/feed.json, and serves the images beside it. The app
 * reaches it as its HTTP and HTTPS proxy (http.proxyHost/http.proxyPort, https.proxyHost/
 * https.proxyPort), so the URLs in the code stay.
 */
package com.zaltarex.android.wctime.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WebApiStandIn {

	/** Where the data file and the images are on the class path. */
	private static final String DATA = "/wctime-api/";

	/** lastVersionCode, forceUpdate, adsEnable, adsIntEnable, adsIntInterval. */
	public JsonObject settings;
	private List<JsonObject> elements;
	/** One line a report: idE, t and d as received. */
	public final File reports;
	private HttpServer server;
	private int port;
	/** c.php calls that came as plain HTTP, not through HTTPS. */
	public int callsInClear;

	public WebApiStandIn() throws IOException {
		reports = File.createTempFile("wctime-reports", ".txt");
		load();
	}

	/** (Re)loads the data file: the settings and the elements with their counts. */
	public synchronized void load() throws IOException {
		try (InputStream in = WebApiStandIn.class.getResourceAsStream(DATA + "feed.json")) {
			JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			settings = data.getAsJsonObject("settings");
			elements = new ArrayList<>();
			for (JsonElement element : data.getAsJsonArray("elements")) {
				elements.add(element.getAsJsonObject());
			}
		}
		Files.write(reports.toPath(), new byte[0]);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		this.port = port;
		System.out.println("WCTime web API stand-in on 127.0.0.1:" + port + ", reports in " + reports);
	}

	/**
	 * HTTPS, as the app's HTTPS proxy on the port: answers CONNECT, speaks TLS with the key in the
	 * PKCS12 key store, and passes what comes through on to the server above.
	 */
	public void startTls(int tlsPort, String keyStore, char[] password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		ServerSocket proxy = new ServerSocket(tlsPort, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("WCTime web API stand-in, HTTPS, on 127.0.0.1:" + tlsPort);
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> tunnel(client, tls));
			}
		});
	}

	private interface Work {
		void run() throws IOException;
	}

	private static void daemon(Work work) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (IOException e) {
				// The connection is closed.
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void tunnel(Socket client, SSLContext tls) throws IOException {
		InputStream in = client.getInputStream();
		// The CONNECT request ends with an empty line.
		for (int matched = 0; matched < 4;) {
			int b = in.read();
			if (b == -1) {
				client.close();
				return;
			}
			matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
		}
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
		secure.setUseClientMode(false);
		Socket plain = new Socket("127.0.0.1", port);
		daemon(() -> pipe(secure, plain));
		pipe(plain, secure);
	}

	private static void pipe(Socket from, Socket to) throws IOException {
		try (Socket a = from; Socket b = to) {
			from.getInputStream().transferTo(to.getOutputStream());
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		if (path.endsWith("/c.php")) {
			if ("http".equals(exchange.getRequestURI().getScheme())) {
				callsInClear++;
			}
			body = call(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
		} else {
			try (InputStream in = WebApiStandIn.class.getResourceAsStream(DATA + path.substring(1))) {
				if (in == null || !path.startsWith("/img/")) {
					status = 404;
					body = new byte[0];
				} else {
					body = in.readAllBytes();
					type = "image/" + path.substring(path.lastIndexOf('.') + 1).replace("jpg", "jpeg");
				}
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private synchronized JsonElement call(Map<String, String> params) throws IOException {
		String call = String.valueOf(params.get("call"));
		switch (call) {
		case "getElementsNext":
			return elementsNext(Integer.parseInt(params.get("t")), params.containsKey("idE") ? Integer.parseInt(params.get("idE")) : 0,
					Integer.parseInt(params.get("n")));
		case "like":
		case "dislike":
		case "share":
			JsonObject element = find(Integer.parseInt(params.get("idElement")));
			if (element == null) {
				return result("-1", "Unknown element");
			}
			String counter = call + "s";
			element.addProperty(counter, element.get(counter).getAsInt() + 1);
			return result("0", null);
		case "reportEvent":
			if (find(Integer.parseInt(params.get("idE"))) == null) {
				return result("-1", "Unknown element");
			}
			String line = "idE=" + params.get("idE") + " t=" + params.get("t") + " d=" + params.get("d") + "\n";
			Files.write(reports.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			return result("0", null);
		case "lastAppVersion":
			return result("0", settings.get("lastVersionCode").getAsInt() + ":" + settings.get("forceUpdate").getAsInt());
		case "getAppConfiguration":
			JsonObject config = new JsonObject();
			for (String key : new String[] { "adsEnable", "adsIntEnable", "adsIntInterval" }) {
				config.add(key, settings.get(key));
			}
			return config;
		default:
			return result("-1", "Unknown call: " + call);
		}
	}

	/** Up to n elements of the type after the element afterId, in id order; "-4" when none is left. */
	private JsonElement elementsNext(int type, int afterId, int n) {
		JsonArray page = new JsonArray();
		for (JsonObject element : elements) {
			if (page.size() < n && element.get("type").getAsInt() == type && element.get("id").getAsInt() > afterId) {
				JsonObject sent = element.deepCopy();
				sent.remove("type");
				for (String field : new String[] { "title", "feedName", "content", "tsAdded" }) {
					sent.addProperty(field, Base64.getEncoder().encodeToString(element.get(field).getAsString().getBytes(StandardCharsets.UTF_8)));
				}
				page.add(sent);
			}
		}
		return page.size() > 0 ? page : result("-4", "No more items");
	}

	/** The element with the id, as it stands now (its counts included), or null. */
	public synchronized JsonObject find(int id) {
		for (JsonObject element : elements) {
			if (element.get("id").getAsInt() == id) {
				return element;
			}
		}
		return null;
	}

	private static JsonObject result(String code, String description) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		if (description != null) {
			result.addProperty("description", description);
		}
		return result;
	}
}
