package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pending batch of events with its header; EventSendTask adds to it on handler (the main
 * looper) and writes it out when full.
 */
public final class EventBatch {
    public static final EventBatch instance = new EventBatch();

    /** Version of the "py" values, sent with each batch as "pyd". */
    public static final String pyVersion = "1";

    public final Handler handler = new Handler(Looper.getMainLooper());

    public int byteCount;
    public int batchCount;
    public JSONObject deviceInfo = new JSONObject();
    public JSONArray pageRecords = new JSONArray();
    public JSONArray events = new JSONArray();
    public JSONArray title = new JSONArray();
    public JSONArray sessionViews = new JSONArray();

    /**
     * Readies the header of the batch about to go out: an empty header is filled by the
     * StorageWriter (app key included), and the header gets the batch number as "sq".
     */
    public void save(Context context, JSONObject header) throws JSONException {
        if (header.length() == 0) {
            ((StorageWriter) ServiceLocator.getInstance().delegate).fillHeader(context, header);
        }
        header.put("sq", batchCount);
    }

    /**
     * Sets byteCount to the encoded size of the pending batch and records the cache time on the
     * stats handler.
     */
    public void flush(Context context) {
        final JSONObject pending = new JSONObject();
        try {
            pending.put("he", deviceInfo);
            pending.put("pr", pageRecords);
            pending.put("ev", events);
            pending.put("ti", title);
            pending.put("sv", sessionViews);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byteCount = pending.toString().getBytes().length;

        final StatsManager manager = StatsManager.getInstance();
        manager.handler.post(new CacheTimeTask(manager, context, System.currentTimeMillis()));
    }
}
