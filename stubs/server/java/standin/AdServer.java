/*
 * Stand-in for the maker's ad servers (session, house ads, banner/icon/push ads, app lists and the
 * report endpoints), for the tests and the start only. It is not the real service: it answers from
 * the data file stubs/adserver.json (or a set a test hands it), serves the images of stubs/images/
 * under /images/ on every host, and keeps each request it is sent. Host names reach it through
 * stubs/hosts (-Djdk.net.hosts.file); it listens on 127.0.0.1 port 80.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

	public static final class Report {
		public final String host, path, query, body;

		Report(String host, String path, String query, String body) {
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString() {
			return host + path + (query == null ? "" : "?" + query) + " " + body;
		}
	}

	public interface Handler {
		byte[] handle(String host, String path, String query, String body, JSONObject data) throws Exception;
	}

	private static final File DIR = new File("stubs");
	private static AdServer running;

	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
	private final AtomicInteger houseAdTurn = new AtomicInteger();
	private volatile JSONObject data;

	public static synchronized AdServer start() {
		if (running == null) {
			try {
				AdServer server = new AdServer();
				HttpServer http = null;
				// Port 80 is one per machine: wait (up to three minutes) while another run holds it.
				for (int tries = 0; http == null; tries++) {
					try {
						http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
					} catch (BindException e) {
						if (tries >= 180) {
							throw e;
						}
						Thread.sleep(1000);
					}
				}
				http.createContext("/", server::serve);
				http.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin-ad-server");
					t.setDaemon(true);
					return t;
				}));
				// Started from a daemon thread, the server's own thread is a daemon too and lets the JVM end.
				Thread starter = new Thread(http::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				running = server;
			} catch (Exception e) {
				throw new IllegalStateException("stand-in ad server cannot start on 127.0.0.1:80", e);
			}
		}
		return running;
	}

	private AdServer() throws Exception {
		resetData();
		handle("ads.example", "/bbmf_boss/application_createSession.action", (h, p, q, b, d) -> session(d));
		handle("ads.bannerhub.example", "/bbmf_boss/application_getAdvertising.action", (h, p, q, b, d) -> houseAd(d));
		handle("ads.banner-server.example", "/ad_server/ad_getAdForBanner.action",
				(h, p, q, b, d) -> adInfo(d, "popupType", new JSONObject(b)));
		handle("ads.example", "/boss/ad_getAdGroupForIcon.action", (h, p, q, b, d) -> adGroup(d, new JSONObject(b)));
		handle("ads.example", "/boss/ad_getAdForIcon.action", (h, p, q, b, d) -> adInfo(d, "adGroupId", new JSONObject(b)));
		handle("ads.example", "/boss/ad_getRecommendAppsForIcon.action",
				(h, p, q, b, d) -> apps(d, new JSONObject(b).getString("adGroupId")));
		handle("ads.service.example", "/bbmf_boss/ad_geAdOrRecommendAppsForPush.action", (h, p, q, b, d) -> push(d, new JSONObject(b)));
		Handler report = (h, p, q, b, d) -> d.getJSONObject("report").toString().getBytes(StandardCharsets.UTF_8);
		handle("ads.bannerhub.example", "/bbmf_boss/application_clickAdvertising.action", report);
		handle("stats.example", "/bbmf_boss/application_clickAdNetwork.action", report);
		handle("stats.example", "/bbmf_boss/application_requestAdNetwork.action", report);
		handle("ads.adserver.example", "/bbmf_boss/application_installApp.action", report);
		handle("ads.sample-host.example", "/bbmf_boss/ad_saveAdLog.action", report);
		// The ad networks' own servers (one line each):
		handle("api.sdk-server.example", "/", new AdstirApi());
		handle("mediation.torroza.example", "/ad", new TorrozaMediation());
	}

	public void useData(String json) {
		try {
			data = new JSONObject(json);
			houseAdTurn.set(0);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void resetData() {
		try {
			useData(new String(Files.readAllBytes(new File(DIR, "adserver.json").toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public JSONObject data() {
		return data;
	}

	public List<Report> reports() {
		synchronized (reports) {
			return new ArrayList<Report>(reports);
		}
	}

	public void clearReports() {
		reports.clear();
	}

	public void handle(String host, String pathPrefix, Handler h) {
		synchronized (handlers) {
			handlers.put(host + pathPrefix, h);
		}
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		byte[] out = new byte[0];
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				body = URLDecoder.decode(body, "UTF-8");
			}
			Report report = new Report(host, path, query, body);
			reports.add(report);
			System.out.println("[ad server] " + report);

			File image = new File(new File(DIR, "images"), path.substring(path.lastIndexOf('/') + 1));
			Handler handler = null;
			int longest = -1;
			synchronized (handlers) {
				for (Map.Entry<String, Handler> e : handlers.entrySet()) {
					if ((host + path).startsWith(e.getKey()) && e.getKey().length() > longest) {
						handler = e.getValue();
						longest = e.getKey().length();
					}
				}
			}
			if (handler != null) {
				out = handler.handle(host, path, query, body, data);
			} else if (path.startsWith("/images/") && image.isFile()) {
				out = Files.readAllBytes(image.toPath());
			} else {
				status = 404;
			}
		} catch (Exception e) {
			// A data set that lacks what an endpoint answers from (or a bad request) is a server error.
			System.out.println("[ad server] " + e);
			status = 500;
		}
		try {
			if (out == null) {
				status = 404;
				out = new byte[0];
			}
			ex.getResponseHeaders().set("Content-Type", contentType(out));
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception ignored) {
		}
		ex.close();
	}

	// createSession: the data's "session" with a new sessionId when it answers resultCode 0.
	private byte[] session(JSONObject d) throws Exception {
		JSONObject session = new JSONObject(d.getJSONObject("session").toString());
		if ("0".equals(session.optString("resultCode"))) {
			session.put("sessionId", UUID.randomUUID().toString());
		}
		return json(session);
	}

	// application_getAdvertising: the "houseAds" in turn, one per request.
	private byte[] houseAd(JSONObject d) throws Exception {
		JSONArray ads = d.getJSONArray("houseAds");
		if (ads.length() == 0) {
			return json(new JSONObject().put("resultCode", "-1"));
		}
		JSONObject ad = new JSONObject(ads.getJSONObject(Math.floorMod(houseAdTurn.getAndIncrement(), ads.length())).toString());
		return json(ad.put("resultCode", "0"));
	}

	// The first of "ads" whose key (popupType or adGroupId) equals the request's, or the first ad
	// when the request leaves it out.
	private byte[] adInfo(JSONObject d, String key, JSONObject request) throws Exception {
		JSONObject ad = first(d.getJSONArray("ads"), key, request.has(key) ? request.getString(key) : null);
		return ad == null ? json(new JSONObject().put("resultCode", "-1"))
				: json(new JSONObject().put("resultCode", "0").put("adInfo", ad));
	}

	// ad_getAdGroupForIcon: the first of "adGroups" of the requested popupType.
	private byte[] adGroup(JSONObject d, JSONObject request) throws Exception {
		JSONObject group = first(d.getJSONArray("adGroups"), "popupType", request.has("popupType") ? request.getString("popupType") : null);
		return group == null ? json(new JSONObject().put("resultCode", "-1"))
				: json(new JSONObject().put("resultCode", "0").put("adGroupInfo", group));
	}

	// ad_getRecommendAppsForIcon: the "apps" of a group.
	private byte[] apps(JSONObject d, String adGroupId) throws Exception {
		return json(new JSONObject().put("resultCode", "0").put("adGroupId", adGroupId).put("recomApps", groupApps(d, adGroupId)));
	}

	// ad_geAdOrRecommendAppsForPush: the first of "push" for the event whose group has the requested
	// popupType; an app-list group (popupType 3) answers its apps, any other its first ad.
	private byte[] push(JSONObject d, JSONObject request) throws Exception {
		JSONArray pushes = d.getJSONArray("push");
		String wanted = request.has("popupType") ? request.getString("popupType") : null;
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject push = pushes.getJSONObject(i);
			JSONObject group = first(d.getJSONArray("adGroups"), "adGroupId", push.getString("adGroupId"));
			if (group == null || !push.getString("eventName").equals(request.optString("eventName"))
					|| (wanted != null && !wanted.equals(group.getString("popupType")))) {
				continue;
			}
			String popupType = group.getString("popupType");
			boolean appList = "3".equals(popupType);
			JSONObject ad = appList ? null : first(d.getJSONArray("ads"), "adGroupId", group.getString("adGroupId"));
			return json(new JSONObject().put("resultCode", "0").put("adGroupId", group.getString("adGroupId"))
					.put("popupType", popupType).put("adInfo", ad == null ? new JSONObject() : ad)
					.put("recomApps", appList ? groupApps(d, group.getString("adGroupId")) : new JSONArray()));
		}
		return json(new JSONObject().put("resultCode", "-1"));
	}

	private static JSONArray groupApps(JSONObject d, String adGroupId) throws Exception {
		JSONArray all = d.getJSONArray("apps"), apps = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (adGroupId.equals(all.getJSONObject(i).getString("adGroupId"))) {
				apps.put(all.getJSONObject(i));
			}
		}
		return apps;
	}

	private static JSONObject first(JSONArray items, String key, String value) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (value == null || value.equals(items.getJSONObject(i).optString(key))) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static byte[] json(JSONObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String contentType(byte[] out) {
		if (out.length > 3 && out[0] == 'G' && out[1] == 'I' && out[2] == 'F') {
			return "image/gif";
		}
		if (out.length > 3 && out[1] == 'P' && out[2] == 'N' && out[3] == 'G') {
			return "image/png";
		}
		return out.length > 0 && (out[0] == '{' || out[0] == '[') ? "application/json;charset=utf-8" : "text/html;charset=utf-8";
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
