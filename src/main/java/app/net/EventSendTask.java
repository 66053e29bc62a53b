/*
 * Adds one event to the shared in-memory batch when run, and first writes the batch out if the new
 * event would push it past a byte limit. Nothing happens unless the tracker's session has a start
 * time. Page and view records become path strings through short aliases from RuntimeConfig or
 * KeyRegistry, event and title names are mapped to KeyRegistry keys, and EventTracker builds the
 * event JSON. To write a batch out, the code saves it, packs it with the registry mappings into
 * one JSON written by LogWriter, and replaces its contents with fresh arrays; the event is merged
 * afterwards.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventSendTask implements Runnable {
    /**
     * Shared batch state that run reads and rewrites; its arrays and header are replaced whenever
     * the batch is written out.
     */
    public final EventBatch batch;
    public final Context context;
    public final String appId;
    public final String sessionId;
    public final long timestamp;
    public final String events;
    public final JSONArray pageRecords;
    public final String title;
    public final JSONArray sessionViews;
    public final String sourceName;
    public final Map extraParams;
    public final boolean isDebug;
    public final JSONObject deviceInfo;
    public final String userId;
    public final JSONArray errorRecords;

    public EventSendTask(EventBatch batch, Context context, String appId, String sessionId, long timestamp, String events, JSONArray pageRecords, String title, JSONArray sessionViews, String sourceName, Map extraParams, boolean isDebug, JSONObject deviceInfo, String userId, JSONArray errorRecords) {
        this.batch = batch;
        this.context = context;
        this.appId = appId;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.events = events;
        this.pageRecords = pageRecords;
        this.title = title;
        this.sessionViews = sessionViews;
        this.sourceName = sourceName;
        this.extraParams = extraParams;
        this.isDebug = isDebug;
        this.deviceInfo = deviceInfo;
        this.userId = userId;
        this.errorRecords = errorRecords;
    }

    @Override
    public final void run() {
        String viewValue;
        JSONObject event;
        JSONObject jsonObject;
        long sessionStart = StatsManager.getInstance().sessionState.record.startTime;
        // A start time of zero or less means no session is active, so the event is dropped.
        if (sessionStart <= 0L) {
            return;
        }
        String pagePath;
        viewValue = "";
        if (pageRecords.length() == 0) {
            pagePath = "";
        } else {
            final StringBuilder sb = new StringBuilder();
            try {
                // Each page record becomes "/key[i]"; for example, p "Home" with alias "h0" and i
                // 2 gives "/h0[2]". Any malformed record discards the whole path and leaves "".
                for (int i = 0; i < pageRecords.length(); i++) {
                    final JSONObject record = (JSONObject) pageRecords.get(i);
                    final String name = record.getString("p");
                    // A RuntimeConfig alias wins; otherwise KeyRegistry type 0 returns a short
                    // key, creating one if needed.
                    String key = (String) RuntimeConfig.shared.aliases.get(name);

                    if (TextUtils.isEmpty(key)) {
                        key = KeyRegistry.instance.getKey(0, name);
                    }

                    if (key == null) {
                        key = "";
                    }
                    sb.append("/" + key + "[" + record.getString("i") + "]");
                }
                pagePath = sb.toString();
            } catch (Exception ex) {
                pagePath = "";
            }
        }

        if (sessionViews != null && sessionViews.length() != 0) {
            final StringBuilder sb = new StringBuilder();
            int i = 0;
            // Uses the same path format as the pages, plus an optional "#d" suffix. viewValue is
            // set only once the loop completes, so a bad record breaks out and leaves it "".
            while (true) {
                try {
                    if (i >= sessionViews.length()) {
                        viewValue = sb.toString();
                        break;
                    }
                    final JSONObject record = (JSONObject) sessionViews.get(i);
                    final String name = record.getString("p");
                    String key = (String) RuntimeConfig.shared.aliases.get(name);

                    if (TextUtils.isEmpty(key)) {
                        key = KeyRegistry.instance.getKey(0, name);
                    }

                    if (key == null) {
                        key = "";
                    }
                    sb.append("/" + key + "[" + record.getString("i") + "]");
                    final String detail = record.optString("d");
                    if (!TextUtils.isEmpty(detail)) {
                        sb.append("#" + detail);
                    }
                } catch (Exception ex) {
                    break;
                }
                i++;
            }
        }

        final KeyRegistry instance = KeyRegistry.instance;
        // Event and title names use the type 1 table; getKey returns null for a null or empty
        // name, and that null is turned into "" here.
        String key = instance.getKey(1, events);
        if (key == null) {
            key = "";
        }

        String key2 = instance.getKey(1, title);
        if (key2 == null) {
            key2 = "";
        }
        event = EventTracker.buildEventJson(sessionStart, "", appId, sessionId, 1, timestamp, 0L, null, null, key, key2, sourceName, 3, extraParams, pagePath, viewValue, isDebug, deviceInfo, userId, errorRecords);

        final String eventJson = event.toString();
        int eventLength = 0;
        if (eventJson != null) {
            // The length is counted in bytes of the platform default charset; the limit 184320
            // equals 180 × 1024.
            eventLength = eventJson.getBytes().length;
        }
        // the pending batch is written out first when this event would push it past the size limit
        if (eventLength + batch.byteCount > 184320) {
            // Rebuilds the page records to hold at most one entry: a copy of the current session
            // record. Its "p" array comes from the first existing page record, or is empty if the
            // batch had none.
            final JSONObject sessionRecord = StatsManager.getInstance().sessionState.record.toJson();
            JSONArray pageRecord = batch.pageRecords;
            JSONArray pageRecord2 = null;
            // When the page records are null or the session record has no positive "s", they are
            // left as they are.
            if (pageRecord != null && sessionRecord.optLong("s") > 0L) {
                final JSONArray pageRecords1 = new JSONArray();
                if (pageRecord.length() == 0) {
                    jsonObject = null;
                    try {
                        // The string round trip produces a separate object, so the put below edits
                        // a copy and not sessionRecord.
                        jsonObject = new JSONObject(sessionRecord.toString());
                        jsonObject.put("p", new JSONArray());
                    } catch (Exception e) {
                    }
                    if (jsonObject != null) {
                        pageRecords1.put(jsonObject);
                    }
                } else {
                    jsonObject = null;
                    try {
                        jsonObject = pageRecord.getJSONObject(0);
                    } catch (Exception e) {
                    }

                    if (jsonObject != null) {
                        try {
                            pageRecord2 = jsonObject.getJSONArray("p");
                        } catch (Exception e) {
                            pageRecord2 = null;
                        }
                    } else {
                        pageRecord2 = null;
                    }

                    jsonObject = null;
                    try {
                        jsonObject = new JSONObject(sessionRecord.toString());
                        if (pageRecord2 != null) {
                            jsonObject.put("p", pageRecord2);
                        }
                    } catch (Exception e) {
                    }

                    if (jsonObject != null) {
                        pageRecords1.put(jsonObject);
                    }
                }
                pageRecord = pageRecords1;
            }
            batch.pageRecords = pageRecord;
            // write out the current batch and start a new one; nothing is reset when the batch is empty
            send:
            {
                try {
                    // batchCount is raised here and again after the labelled block, and the
                    // empty-batch break still reaches the second increment, so each write-out adds
                    // two.
                    batch.batchCount++;
                    try {
                        batch.save(context, batch.deviceInfo);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // This check runs after save, so an empty batch is still saved before the
                    // branch exits.
                    if (batch.events.length() == 0 && batch.pageRecords.length() == 0 && batch.title.length() == 0 && batch.sessionViews.length() == 0) {
                        break send;
                    }
                    final JSONObject batchJson = new JSONObject();
                    try {
                        // Each put is guarded on its own so that one failing field does not drop
                        // the others from the written record.
                        batchJson.put("he", batch.deviceInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        batchJson.put("pr", batch.pageRecords);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        batchJson.put("ev", batch.events);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        batchJson.put("ti", batch.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        batchJson.put("sv", batch.sessionViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The registry tables are exported as key-to-name maps so the short keys
                        // in the records can be read back: pd uses type 1, ed type 0 and sd type
                        // 2.
                        batchJson.put("pd", KeyRegistry.instance.exportMapping(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        batchJson.put("ed", KeyRegistry.instance.exportMapping(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        batchJson.put("sd", KeyRegistry.instance.exportMapping(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        batchJson.put("pyd", EventBatch.pyVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final JSONObject traceInfo = new JSONObject();
                    try {
                        traceInfo.put("failed_cnt", 0);
                    } catch (Exception e) {
                    }

                    try {
                        batchJson.put("trace", traceInfo);
                    } catch (Exception e) {
                    }

                    LogWriter.write(context, batchJson.toString(), true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The new header is filled by the locator's delegate; the four arrays are then
                // replaced, and the emptied batch is flushed.
                batch.deviceInfo = new JSONObject();
                ((StorageWriter) ServiceLocator.getInstance().delegate).fillHeader(context, batch.deviceInfo);
                batch.pageRecords = new JSONArray();
                batch.events = new JSONArray();
                batch.title = new JSONArray();
                batch.sessionViews = new JSONArray();
                batch.flush(context);
            }
            batch.batchCount++;
        }

        try {
            event.put("np", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is merged into batch.events only after any write-out, so it always starts the
        // new batch rather than the one just written.
        EventTracker.mergeIntoCache(batch.events, event);
        batch.flush(context);
    }
}
