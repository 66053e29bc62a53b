/*
 * Builds one click record from values taken at construction. When run, it appends the record as
 * {"n": page, "v": path, "id": elementId, "t": time} to the clicks array of the tracker's session
 * record. SessionRecord.toJson later emits that array as "c".
 */
package app.net;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one click (page, view path, element id, time) to the session record.
 */
public final class StatsTask implements Runnable {
    public final StatsManager tracker;
    public final String path;
    public final long time;
    public final String page;
    public final String elementId;

    public StatsTask(StatsManager tracker, String path, Context context, long time, Map attributes, JSONArray viewStack, JSONArray viewTree, String page, String title, String elementId, boolean isDebug) {
        this.tracker = tracker;
        this.path = path;
        this.time = time;
        this.page = page;
        this.elementId = elementId;
    }

    @Override
    public final void run() {
        final JSONObject click = new JSONObject();
        try {
            click.put("n", page);
            click.put("v", path);
            click.put("id", elementId);
            click.put("t", time);
        } catch (JSONException e) {
            // A failed put drops the whole click instead of adding a partial record.
            return;
        }
        tracker.sessionState.record.clicks.put(click);
    }
}
