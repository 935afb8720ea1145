/*
 * Stand-in for the AdStir API (api.sdk-server.example: initial/, weight/ and report/), for the tests
 * and the start only; it is not the real service. It answers from the "adstir" key of the data:
 * "apps" maps an app id to its spot numbers, each with "networks" (the networks the spot uses, each
 * an sdk_id with its settings) and "weights" (sdk_id, weight, priority); initial/ answers the
 * networks and weight/ the weights of the requested app and spot, an unknown one an empty list.
 * Each report it is sent is kept in "reports" (app_id, ad_spot_no, date and the impressions).
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdstirApi implements AdServer.Handler {

	@Override
	public byte[] handle(String host, String path, String query, String body, JSONObject data) throws Exception {
		JSONObject adstir = data.getJSONObject("adstir");
		if (path.startsWith("/report/")) {
			// the form body reaches here already decoded
			Map<String, String> form = params(body, false);
			JSONObject report = new JSONObject().put("app_id", form.get("app_id")).put("ad_spot_no", form.get("ad_spot_no"))
					.put("date", form.get("date")).put("data", new JSONObject(form.get("data")).getJSONArray("data"));
			synchronized (adstir) {
				if (!adstir.has("reports")) {
					adstir.put("reports", new JSONArray());
				}
				adstir.getJSONArray("reports").put(report);
			}
			return report.toString().getBytes(StandardCharsets.UTF_8);
		}
		Map<String, String> q = params(query, true);
		JSONObject app = adstir.getJSONObject("apps").optJSONObject(q.get("app_id"));
		JSONObject spot = app == null ? null : app.optJSONObject(String.valueOf(q.get("ad_spot_no")));
		String list = path.startsWith("/initial/") ? "networks" : path.startsWith("/weight/") ? "weights" : null;
		if (list == null) {
			return null;
		}
		JSONArray items = spot == null ? new JSONArray() : spot.getJSONArray(list);
		return new JSONObject().put("data", items).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String text, boolean decode) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), decode ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : pair.substring(eq + 1));
				}
			}
		}
		return params;
	}
}
