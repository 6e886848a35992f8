// Stand-in for the media-request server (its REST API v1) that SeerrAvailableWorker and
// AvailabilityWatchWorker call: a small HTTP server on 127.0.0.1 that answers GET /api/v1/request,
// /api/v1/movie/{id} and /api/v1/tv/{id} from the requests and titles given to it, and refuses
// (403) any request without the connect.sid session cookie it was given.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaRequestServer {
	private final String sessionCookie;
	private final List<JSONObject> requests = new ArrayList<>();
	private final Map<String, JSONObject> titles = new HashMap<>();
	private HttpServer server;

	public MediaRequestServer(final String sessionCookie) {
		this.sessionCookie = sessionCookie;
	}

	/** A request by user requestedBy for the title type/tmdbId whose media has the given status; modified orders it. */
	public MediaRequestServer request(final int requestedBy, final String type, final int tmdbId, final int status,
			final String modified) throws JSONException {
		requests.add(new JSONObject().put("requestedBy", new JSONObject().put("id", requestedBy))
				.put("updatedAt", modified)
				.put("media", new JSONObject().put("mediaType", type).put("tmdbId", tmdbId).put("status", status)));
		return this;
	}

	/** The detail of /api/v1/{type}/{tmdbId}, such as {"title": ..., "mediaInfo": {"status": 5}}. */
	public MediaRequestServer title(final String type, final int tmdbId, final JSONObject detail) {
		titles.put(type + "/" + tmdbId, detail);
		return this;
	}

	/** Starts on a free port of 127.0.0.1 and returns the base URL to store as the "baseUrl" setting. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/v1/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		String body = null;
		int status = 404;
		final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !Arrays.asList(cookie.split(";\\s*")).contains("connect.sid=" + sessionCookie)) {
			status = 403;
		} else if ("GET".equals(exchange.getRequestMethod())) {
			final String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
			try {
				if (path.equals("request")) {
					body = listRequests(query(exchange.getRequestURI().getRawQuery()));
				} else if (titles.containsKey(path)) {
					body = titles.get(path).toString();
				}
			} catch (final JSONException | RuntimeException e) {
				status = 400;
			}
			if (body != null) status = 200;
		}
		final byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String listRequests(final Map<String, String> query) throws JSONException {
		final List<JSONObject> found = new ArrayList<>();
		for (final JSONObject request : requests) {
			final String by = query.get("requestedBy");
			if (by != null && request.getJSONObject("requestedBy").getInt("id") != Integer.parseInt(by)) continue;
			if ("available".equals(query.get("filter")) && request.getJSONObject("media").getInt("status") != 5) continue;
			found.add(request);
		}
		if ("modified".equals(query.get("sort"))) {
			found.sort((a, b) -> b.optString("updatedAt").compareTo(a.optString("updatedAt")));
		}
		final int skip = Math.min(found.size(), Integer.parseInt(query.getOrDefault("skip", "0")));
		final int take = Integer.parseInt(query.getOrDefault("take", "10"));
		final JSONArray results = new JSONArray(found.subList(skip, Math.min(found.size(), skip + take)));
		return new JSONObject().put("pageInfo", new JSONObject().put("results", found.size())).put("results", results)
				.toString();
	}

	private static Map<String, String> query(final String raw) {
		final Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (final String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
