package app.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stats session: when it started, the pages visited with their times, the clicks seen, when
 * the last page ended and when data was first cached.
 */
public final class SessionRecord {
    public long startTime;
    public long endTime;
    public long firstTime;
    public final JSONArray pages = new JSONArray();
    public final JSONArray clicks = new JSONArray();

    /**
     * "s" start, "e" end, "f" first cache time, "p" pages, "c" clicks.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("s", startTime);
            json.put("e", endTime);
            json.put("f", firstTime);
            json.put("p", pages);
            json.put("c", clicks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
