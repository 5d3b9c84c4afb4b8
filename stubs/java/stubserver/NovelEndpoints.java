package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** Novel server stand-in: the "novel" endpoints used by the engine. */
public class NovelEndpoints {
    public static JSONObject handle(NovelServer server, String func, JSONObject data) throws JSONException {
        return NovelServer.result(1, "unknown func novel." + func);
    }
}
