package app.net;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page visits: a page that comes to front is remembered with its time (the first one starts the
 * session); when it leaves, the visit is added to the session record, which then becomes the
 * pending batch's page record.
 */
public final class PageSessionTracker {

    public static synchronized void onPageResume(Activity activity) {
        final StatsManager manager = StatsManager.getInstance();
        manager.init(activity.getApplicationContext());
        final SessionState state = manager.sessionState;
        final long now = System.currentTimeMillis();
        if (state.record.startTime <= 0) {
            state.record.startTime = now;
        }
        state.pageName = activity.getClass().getName();
        state.pageStart = now;
        PageInfo.instance.py = state.pageName;
        ViewMonitor.instance.paused = false;
    }

    /**
     * Only the page that resumed last is recorded: {"n": name, "s": start, "e": end, "d": duration}.
     */
    public static synchronized void onPagePause(Activity activity) {
        final SessionState state = StatsManager.getInstance().sessionState;
        ViewMonitor.instance.paused = true;
        if (!activity.getClass().getName().equals(state.pageName)) {
            return;
        }
        final long now = System.currentTimeMillis();
        final JSONObject page = new JSONObject();
        try {
            page.put("n", state.pageName);
            page.put("s", state.pageStart);
            page.put("e", now);
            page.put("d", now - state.pageStart);
        } catch (JSONException e) {
            return;
        }
        state.record.pages.put(page);
        state.record.endTime = now;
        state.pageName = null;

        final EventBatch batch = EventBatch.instance;
        final Context context = activity.getApplicationContext();
        batch.pageRecords = new JSONArray().put(state.record.toJson());
        batch.flush(context);
    }

    public static void onPageStart(Activity activity) {
        onPageResume(activity);
    }

    public static void onPageEnd(Activity activity) {
        onPagePause(activity);
    }
}
