/*
 * Stand-in for the game's score server (www.scores.example/backend), which can't be had here: the
 * game's score submission and global scorecard talk to it through the JVM's http proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It keeps each player's best score per game
 * and series in memory and answers the scorecard from what was submitted.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {
	/** Best entries, highest score first. */
	private final List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/", new ScoreServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Score server stand-in on 127.0.0.1:" + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		synchronized (entries) {
			if (path.endsWith("/scoresubmission.asp")) {
				submit(query);
				body = "OK";
			} else if (path.endsWith("/globalhighscore1.asp")) {
				body = scorecard(query);
			} else {
				status = 404;
				body = "Not found";
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Keeps the entry if it beats the player's best for that game and series. */
	private void submit(Map<String, String> query) {
		int score = Integer.parseInt(query.get("score"));
		Map<String, String> old = find(query);
		if (old != null) {
			if (Integer.parseInt(old.get("score")) >= score) {
				return;
			}
			entries.remove(old);
		}
		int at = 0;
		while (at < entries.size() && Integer.parseInt(entries.get(at).get("score")) >= score) {
			at++;
		}
		entries.add(at, query);
	}

	/**
	 * Rows "name,country-score" each followed by "~~", then "{" and the count of rows. A known
	 * player gets "your rank is:N" and their own row before the top five.
	 */
	private String scorecard(Map<String, String> query) {
		List<Map<String, String>> board = new ArrayList<Map<String, String>>();
		for (Map<String, String> entry : entries) {
			if (sameBoard(entry, query)) {
				board.add(entry);
			}
		}
		StringBuilder body = new StringBuilder();
		int rows = 0;
		Map<String, String> own = find(query);
		if (own != null) {
			body.append("your rank is:").append(board.indexOf(own) + 1).append("~~").append(row(own));
			rows = 2;
		}
		for (int i = 0; i < board.size() && i < 5; i++, rows++) {
			body.append(row(board.get(i)));
		}
		return body.append('{').append(rows).toString();
	}

	private static String row(Map<String, String> entry) {
		return entry.get("name") + "," + entry.get("country") + "-" + entry.get("score") + "~~";
	}

	/** The entry of the same player (name, as the game submits it, and e-mail), game and series. */
	private Map<String, String> find(Map<String, String> query) {
		String name = String.valueOf(query.get("name")).replace(' ', '_');
		for (Map<String, String> entry : entries) {
			if (entry.get("name").equals(name) && entry.get("email").equals(query.get("email")) && sameBoard(entry, query)) {
				return entry;
			}
		}
		return null;
	}

	private static boolean sameBoard(Map<String, String> entry, Map<String, String> query) {
		return entry.get("game").equals(query.get("game")) && entry.get("series").equals(query.get("series"));
	}

	private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}
}
