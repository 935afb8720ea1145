// Stand-in for Torroza's mediation server (an ad service): answers TORROZA_MEDIATION_URL with the
// ad HTML that the data key "torroza" holds for the requested position; an empty ad when it has none.
package standin;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TorrozaMediation implements AdServer.Handler {
	@Override
	public byte[] handle(String host, String path, String query, String body, JSONObject data) throws Exception {
		String position = "";
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("position=")) {
				position = URLDecoder.decode(pair.substring("position=".length()), "UTF-8");
			}
		}
		JSONObject ads = data.optJSONObject("torroza");
		return (ads == null ? "" : ads.optString(position, "")).getBytes("UTF-8");
	}
}
