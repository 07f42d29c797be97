/*
 * Stands in for the game server: one JDK HttpServer for the whole process, on the port of the
 * app's server setting, shared by every test. start clears the canned answers and recorded
 * requests so that tests don't see each other's. answer and last run on the test thread while
 * handle runs on the server's threads, so all three guard the shared map and list with the
 * instance's lock.
 */
package biz.syleria.seep;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's requests on the port of the server setting with canned bodies by path prefix,
 * and records each request. A null body closes the connection without an answer.
 */
class FakeServer {
	static class Request {
		String method, path;
		Map<String, String> form = new LinkedHashMap<>();
	}

	/**
	 * Made once; a later start with another port still returns the first server on its first port.
	 */
	private static FakeServer instance;
	/**
	 * Kept in insertion order, so in handle a later matching prefix overrides an earlier one;
	 * putting an existing key again keeps its old place.
	 */
	private final Map<String, String> answers = new LinkedHashMap<>();
	final List<Request> requests = new ArrayList<>();

	static synchronized FakeServer start(int port) throws IOException {
		if (instance == null) {
			instance = new FakeServer();
			HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
			server.createContext("/", instance::handle);
			server.start();
		}
		synchronized (instance) {
			instance.answers.clear();
			instance.requests.clear();
		}
		return instance;
	}

	synchronized FakeServer answer(String pathPrefix, String body) {
		answers.put(pathPrefix, body);
		return this;
	}

	synchronized Request last(String pathPrefix) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.startsWith(pathPrefix)) return requests.get(i);
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getRawPath();
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 drops pairs with no '=' or an empty key: a body of "a=1&&=2&b" gives only
			// {a=1}.
			if (eq > 0) {
				request.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		// Sent when no prefix matches, so a path nobody set up gets an error answer.
		String answer = "{\"result\":\"error\",\"message\":\"not served\"}";
		synchronized (this) {
			requests.add(request);
			for (Map.Entry<String, String> entry : answers.entrySet()) {
				if (request.path.startsWith(entry.getKey())) answer = entry.getValue();
			}
		}
		if (answer == null) {
			exchange.close();
			return;
		}
		// ISO-8859-1 writes each char as one byte, so bodies that hold raw bytes, such as a
		// picture, reach the app unchanged.
		byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
