/*
 * Records view clicks, then builds, merges and caches the JSON event records they produce.
 * trackClick reads the clicked view's resource id suffix, a tag-held attribute map, view paths and
 * text. It then posts tasks carrying these values to the handlers of the view monitor, stats
 * manager and event batch instead of doing that work inline. buildEventJson lays one event out
 * under short keys, and mergeIntoCache folds such an event into a JSONArray cache, using hasData
 * and mergePoints to decide and combine. The logging helpers all route to log, whose body is
 * empty.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as a logger carrying a level and as a holder of static event helpers; only toString
 * and the logging methods use an instance.
 */
public final class EventTracker {

    public static String sessionId = "";

    /**
     * Checked only in toString, where Log.ASSERT yields an empty string.
     */
    public final int level;

    /**
     * Shared logger at level 0, which toString treats as the default case.
     */
    public static final EventTracker instance = new EventTracker(0);

    public EventTracker(int level)
    {
        this.level = level;
    }

    /**
     * 上报点击事件
     *
     * @param clickedView  点击的View
     * @param enableStats  是否启用统计功能
     * @param activity     当前Activity
     */
    public static void trackClick(final View clickedView,
                                  final boolean enableStats,
                                  final Activity activity) {
        // A null view ends tracking before any task is posted or any id is read.
        if (clickedView == null) {
            return;
        }
        String text = null;
        String elementId = null;
        String elementContent = "";
        String path = "";

        // The monitor task is posted only while monitoring is enabled in config and the monitor is
        // not paused; the click time is captured now, so the task carries the moment of the click
        // rather than the moment it runs.
        if (!AppConfig.current.disabled) {
            ViewMonitor viewMonitor = ViewMonitor.instance;
            if (!viewMonitor.isPaused()) {
                final long tempMonitorTime = System.currentTimeMillis();
                // The activity and view are wrapped in weak references for the task, while the
                // view is also passed as a plain reference.
                WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
                WeakReference<View> viewWeakRef = new WeakReference<>(clickedView);

                ViewMonitorTask task = new ViewMonitorTask(viewMonitor, activityWeakRef, viewWeakRef, clickedView, tempMonitorTime);

                viewMonitor.handler.post(task);
            }
        }

        // The action stack is built once and shared by both the stats task and the send task.
        JSONArray actionStack = ActivityViews.collectViewStack(activity, clickedView);

        // 取View资源名中 ":id/" 之后的部分
        try {
            // An id of 0 means no id is set, so no resource name lookup happens; a lookup failure
            // is swallowed and leaves elementId null.
            if (clickedView.getId() != 0) {
                elementId = clickedView.getResources().getResourceName(clickedView.getId());
            }
        } catch (Exception ignored) {
        }
        // Keeps only the entry name after the last ":id/", e.g. "pkg:id/btn_ok" becomes "btn_ok";
        // a name ending in ":id/" is left whole because start then equals the length.
        if (!TextUtils.isEmpty(elementId) && elementId.contains(":id/")) {
            int start = elementId.lastIndexOf(":id/");
            if (start != -1) {
                start += 4;
                if (start < elementId.length()) {
                    elementId = elementId.substring(start);
                }
            }
        }
        // From here elementId is never null, so tasks get an empty string when the view has no
        // usable id.
        if (elementId == null) {
            elementId = "";
        }

        Map<String, String> viewAttributes = null;
        // Attributes come from a Map stored on the view under tag key -96000; an empty map is
        // treated like no map, so tasks receive null.
        Object tagValue = clickedView.getTag(-96000);
        if ((tagValue != null) && (tagValue instanceof Map)) {
            try {
                viewAttributes = (Map<String, String>) tagValue;
            } catch (Exception ignored) {
            }
            if (viewAttributes != null && viewAttributes.size() == 0) {
                viewAttributes = null;
            }
        }

        path = ActivityViews.getViewPath(clickedView);

        // activity is dereferenced here, so it must be non-null even though only clickedView is
        // checked; the application context and class name identify the page for both tasks.
        Context context = activity.getApplicationContext();
        long currentTime = System.currentTimeMillis();
        String resName = activity.getClass().getName();
        // This empty array goes to both the stats task and the send task as one shared instance.
        JSONArray viewTree = new JSONArray();

        // 记录Activity与View的信息
        if (enableStats) {
            StatsManager statsManager = StatsManager.getInstance();
            if (context != null) {
                // The stats manager is initialised with the application context before its task is
                // posted, and nothing is posted when the context is null.
                statsManager.init(context);

                StatsTask task = new StatsTask(statsManager, path, context, currentTime, viewAttributes, actionStack, viewTree,
                        resName, "", elementId, false);
                statsManager.handler.post(task);
            }
        }


        // 寻找目标View节点
        View targetView = ActivityViews.findTargetView(activity, clickedView);

        // 检查目标View的父节点是否合法
        View parentView = null;

        if (targetView != null) {
            ViewParent parent = targetView.getParent();
            if (parent instanceof View) {
                View candidate = (View) parent;
                // parentView is set only when the target view's parent is a View that passes
                // isValidContainer; otherwise viewPath stays empty.
                if (ActivityViews.isValidContainer(candidate)) {
                    parentView = candidate;
                }
            }
        }

        String viewPath = "";
        if (parentView != null) {
            // A null path is turned into "" so the send task never receives null.
            viewPath = ViewMonitor.getViewPath(activity, targetView, parentView);
            if (TextUtils.isEmpty(viewPath)) {
                viewPath = "";
            }
        }

        // 获取节点文本内容
        try {
            // Text lookup failures, including Errors, are swallowed, and a null or empty result
            // becomes "".
            text = ActivityViews.getViewText(clickedView);
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        // 初始化节点文本列表
        JSONArray textList = new JSONArray();

        // 获取目标节点文本
        HashMap<String, String> textResult = ActivityViews.getViewContent(ActivityViews.findTargetView(activity, clickedView), false);
        // elementContent stays "" unless a valid parent container produced a non-empty viewPath
        // and the target's content map holds a non-empty "content" value.
        if (!TextUtils.isEmpty(viewPath)) {
            if (textResult.size() > 0) {
                if (!TextUtils.isEmpty(textResult.get("content"))) {
                    elementContent = textResult.get("content");
                }
            }
        }

        // 发送事件
        EventBatch eventBatch = EventBatch.instance;
        // The returned instance is discarded; the static flag TrackConfig.enabled alone decides
        // whether the send task is posted.
        TrackConfig.getInstance();
        if (TrackConfig.enabled) {
            // The send task receives the same actionStack and viewTree as the stats task, plus the
            // text, content, id, attributes and viewPath gathered above.
            EventSendTask eventSendTask = new EventSendTask(eventBatch, context, text, elementContent, currentTime,
                    resName, actionStack, "", viewTree, elementId, viewAttributes, false, null, viewPath, textList);
            eventBatch.handler.post(eventSendTask);
        }

    }

    /**
     * The body is empty and the class is final, so error and errorWithException produce no output.
     */
    public void log(int logLevel, String message) {}

    /**
     * Short-hand for error logging.
     *
     * @param message The verbose message to log
     */
    public void error(String message) {
        log(Log.ERROR, message);
    }

    /**
     * Logs a {@link #error(String)} message with the content of the provided exception's stack trace.
     *
     * @param message The message to pad with the exception's stack trace
     * @param e The exception whose stack trace should be appended to the provided message
     */
    public void errorWithException(String message, Exception e) {
        // The stack trace is still rendered even though log discards it; an UnknownHostException
        // anywhere in the cause chain reduces the suffix to an empty string.
        log(Log.ERROR, message + "\n" + stackTraceToString(e));
    }

    /**
     * @param e Exception
     * @return 将异常的StackTrace转化成字符串；由UnknownHostException引起时返回空串
     */
    public static String stackTraceToString(Exception e) {
        // Walks the whole cause chain, so an UnknownHostException wrapped in other exceptions
        // still yields ""; e must be non-null, since printStackTrace is called on it when no such
        // cause is found.
        Throwable t = e;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        // Otherwise the full printStackTrace output, including causes, is captured into a string.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    @Override
    public String toString() {
        // Log.ASSERT gives an empty string; every other level, including the shared instance's 0,
        // falls back to Object.toString.
        switch (level) {
            case Log.ASSERT:
                return "";
            default:
                return super.toString();
        }
    }

    /**
     * Combines the "point" arrays of a cached event and a new event into the cached one. Cached
     * points are copied first; the new event's points are appended only when fewer than 10 cached
     * points exist, and then all of them, so 9 cached plus 5 new gives 14. Entries that are not
     * JSONObjects are skipped silently, and the cache is left untouched when nothing was
     * collected.
     */
    public static void mergePoints(JSONObject jsonCache, JSONObject event)
    {
        JSONArray toArray = new JSONArray();
        JSONArray cacheArray = jsonCache.optJSONArray("point");
        if (cacheArray != null && cacheArray.length() != 0)
        {
            for (int i = 0; i < cacheArray.length(); i ++)
            {
                try
                {
                    toArray.put(cacheArray.getJSONObject(i));
                }
                catch (Exception e)
                {

                }
            }
        }
        int all = toArray.length();
        if (all < 10)
        {
            JSONArray array = event.optJSONArray("point");
            if (array != null && array.length() != 0)
            {
                for (int i = 0; i < array.length(); i ++)
                {
                    try
                    {
                        toArray.put(array.getJSONObject(i));
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }
        if (toArray.length() != 0)
        {
            try
            {
                jsonCache.put("point", toArray);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Returns true when ext holds anything other than an empty object, or attr holds anything
     * other than an empty array. For example ext "{}" with attr "[]" gives false, while ext ""
     * with attr "[1]" gives true. mergeIntoCache uses it to keep events carrying such data out of
     * count merging.
     */
    public static boolean hasData(String ext, String attr)
    {
        if (!TextUtils.isEmpty(ext))
        {
            // The empty-object text "{}" is compared as a plain string, not parsed.
            String empJson = new JSONObject().toString();
            if (!empJson.equals(ext))
            {
                return true;
            }
        }
        if (TextUtils.isEmpty(attr))
        {
            return false;
        }
        // Likewise attr equal to "[]" counts as no data, while null or "" is caught just above.
        String empArrayJson = new JSONArray().toString();
        if (empArrayJson.equals(attr))
        {
            return false;
        }
        return true;
    }

    /**
     * Adds the event's count to a matching cached event of the same hour, or appends the event to the cache.
     */
    public  static void mergeIntoCache(JSONArray jsonCache, JSONObject event)
    {
        // Fields of the incoming event that together form the merge key; optString yields "" for
        // absent keys, so missing string fields compare equal to other missing ones.
        String page = null;
        String path = null;
        String path2 = null;
        String routeName = null;
        int VTaskId = 0;
        String attr = null;
        String ext = null;
        String h2 = "";
        String h3 = "";
        int h5 = 0;
        String pyName = null;
        String sign = null;

        String s = "";
        long times = 0;
        long hours = 0;
        String eventId = null;
        String orientation = null;
        int appType = 0;
        int duration = 0;
        JSONArray h2a = null;
        JSONArray h3a = null;
        try
        {
            pyName = event.optString("py");
            times = event.optLong("ss");
            // i, l and t are required: if any is missing or mistyped, the outer catch ends the
            // method and the event is neither merged nor appended.
            eventId = event.getString("i");
            orientation = event.getString("l");
            // Events are bucketed by whole hour of t in milliseconds, e.g. 7,199,999 gives 1 and
            // 7,200,000 gives 2, so events on either side of an hour boundary never merge.
            hours = event.getLong("t") / (60*60*1000);

            s = event.optString("s");
            appType = event.optInt("at");
            path = event.optString("h");
            // For appType 3, h2 and h3 are read as strings and the array forms stay null; other
            // types read arrays and leave the strings "".
            if (appType != 3)
            {
                h2a = event.optJSONArray("h2");
                h3a = event.optJSONArray("h3");
            }
            else
            {
                h2 = event.optString("h2");
                h3 = event.optString("h3");
            }
            page = event.optString("p");
            path2 = event.optString("p2");

            routeName = event.optString("rn");
            VTaskId = event.optInt("v");
            ext = event.optString("ext");
            attr = event.optString("attribute");
            h5 = event.optInt("h5");
            sign = event.optString("sign");
            // A missing or non-integer d leaves duration at 0, which counts as no duration.
            try
            {
                duration = event.getInt("d");
            }
            catch (JSONException e)
            {

            }
            // Only events with zero duration and no ext or attribute data are merge candidates;
            // all others go to the else branch.
            if (duration == 0 && !hasData(ext, attr))
            {
                int length = jsonCache.length();
                // A blank s is set to "0|" so an appended event starts in the same interval list
                // format that merges extend.
                if (s == null || s.equals(""))
                {
                    try {
                        event.put("s", "0|");
                    }
                    catch (JSONException e) {}
                }

                // index of a matched entry whose update failed; such an event is not appended
                int failedIndex = length;
                // i is declared outside the loop so its final value shows whether the loop broke
                // on a merge.
                int i;
                for (i = 0; i < length; i++) {
                    try {
                        // Any JSONException for this entry, such as a missing i, l or t, or a
                        // missing c on either side, skips it and moves to the next one.
                        JSONObject obj = jsonCache.getJSONObject(i);
                        long cacheTimes = obj.optLong("ss");
                        String cacheEventId = obj.getString("i");
                        String cacheOrientation = obj.getString("l");
                        long cacheTimes1 = obj.getLong("t") / (60*60*1000);
                        int cacheDuration = 0;
                        try {
                            cacheDuration = obj.getInt("d");
                        }
                        catch (JSONException e1) {}
                        String cachePath = obj.optString("h");
                        String cachePage = obj.optString("p");
                        String cachePath2 = obj.optString("p2");
                        String cacheRouteName = obj.optString("rn");
                        int cacheVTaskId = obj.optInt("v");
                        int cacheAppType = obj.optInt("at");
                        JSONArray cacheH2a = null;
                        JSONArray cacheH3a = null;
                        String cacheH2 = "";
                        String cacheH3 = "";
                        if (cacheAppType != 3)
                        {
                            cacheH2a = obj.optJSONArray("h2");
                            cacheH3a = obj.optJSONArray("h3");
                        }
                        else
                        {
                            cacheH2 = obj.optString("h2");
                            cacheH3 = obj.optString("h3");
                        }
                        String cacheExt = obj.optString("ext");
                        String cacheAttr = obj.optString("attribute");
                        int cacheH5 = obj.optInt("h5");

                        String cacheSign = obj.optString("sign");
                        // A cached entry is a candidate only if it falls in the same hour and is
                        // itself mergeable by the same duration and data test.
                        if (cacheTimes1 == hours && cacheDuration == 0 && !hasData(cacheExt, cacheAttr))
                        {
                            String pyNameC = obj.optString("py");
                            // The rest of the key must match exactly: ss, i and l here, then h, p,
                            // p2, the h3 and h2 arrays, rn, v, at, the h2 and h3 strings, h5, sign
                            // and py.
                            if (cacheTimes == times &&
                                    cacheEventId.equals(eventId) &&
                                    cacheOrientation.equals(orientation))
                            {
                                if (cachePath.equals(path) &&
                                    cachePage.equals(page) &&
                                    cachePath2.equals(path2))
                                {
                                    boolean coreSame = false;
                                    // The h3 arrays match when both are absent or both serialise
                                    // to the same text; one present and one absent is a mismatch.
                                    if (h3a != null || cacheH3a != null)
                                    {
                                        if (h3a == null || cacheH3a == null)
                                        {
                                            coreSame = false;
                                        }
                                        else
                                        {
                                            String js1 = h3a.toString();
                                            String js2 = cacheH3a.toString();
                                            if (js1.equals(js2))
                                            {
                                                coreSame = true;
                                            }
                                            else
                                            {
                                                coreSame = false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        coreSame = true;
                                    }

                                    if (coreSame)
                                    {
                                        boolean htmlSame = false;
                                        // Same rule as for h3: both absent counts as equal.
                                        if (cacheH2a != null || h2a != null)
                                        {
                                            if (cacheH2a == null || h2a == null)
                                            {
                                                htmlSame = false;
                                            }
                                            else
                                            {
                                                String js1 = cacheH2a.toString();
                                                String js2 = h2a.toString();
                                                if (js1.equals(js2))
                                                {
                                                    htmlSame = true;
                                                }
                                                else
                                                {
                                                    htmlSame = false;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            htmlSame = true;
                                        }

                                        if (htmlSame)
                                        {
                                            if (cacheRouteName.equals(routeName))
                                            {
                                                if (cacheVTaskId == VTaskId)
                                                {
                                                    if (cacheAppType == appType)
                                                    {
                                                        if (cacheH2.equals(h2))
                                                        {
                                                            if (cacheH3.equals(h3))
                                                            {
                                                                if (cacheH5 == h5)
                                                                {
                                                                    if (cacheSign.equals(sign))
                                                                    {
                                                                        if (pyNameC.equals(pyName))
                                                                        {
                                                                            // The merged count is the sum of both c values, e.g.
                                                                            // 2 cached plus 1 new gives 3.
                                                                            int c = event.getInt("c") + obj.getInt("c");
                                                                            String sNew = obj.optString("s");
                                                                            if (sNew == null || sNew.equalsIgnoreCase(""))
                                                                            {
                                                                                sNew = "0|";
                                                                            }
                                                                            // sub is the gap in milliseconds from the cached t
                                                                            // to the new t, clamped at 0 when the new event is
                                                                            // older.
                                                                            long sub = event.getLong("t") - obj.getLong("t");
                                                                            if (sub < 0)
                                                                            {
                                                                                sub = 0;
                                                                            }
                                                                            // Appends the gap to the cached s, e.g. "0|" with a
                                                                            // 30000 ms gap becomes "0|30000|"; the new event's
                                                                            // own s is not kept.
                                                                            sNew = sNew + sub + "|";
                                                                            try
                                                                            {
                                                                                // Only the cached object is updated and the new
                                                                                // event is absorbed into it; break stops at the
                                                                                // first match, so at most one cached entry grows.
                                                                                obj.remove("c");
                                                                                obj.put("c", c);
                                                                                obj.put("s", sNew);
                                                                                mergePoints(obj, event);
                                                                                break;
                                                                            }
                                                                            catch (JSONException e1)
                                                                            {
                                                                                // A failed update records the match and the loop
                                                                                // continues, so the event is still not appended even
                                                                                // if no later entry merges it.
                                                                                failedIndex = i;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e1) {}
                }

                // The event is appended only when the loop ran to the end without a merge and no
                // matched update failed.
                if (i >= length && failedIndex >= length) {
                    try {
                        jsonCache.put(length, event);
                    }
                    catch (JSONException e1) {}
                }
            }
            else {
                int length = jsonCache.length();
                try {
                    // Events with a duration or extra data are never merged; they are appended
                    // with s set to "0", without the trailing separator.
                    event.put("s", "0");
                    jsonCache.put(length, event);
                }
                catch (JSONException e1) {
                }
            }
        }
        catch (JSONException e) {}
    }

    /**
     * Builds one event record under the short keys that mergeIntoCache reads. Any exception stops
     * filling, and the partly filled object is still returned.
     */
    public static JSONObject buildEventJson(long sessionStart, String eventId,
                                    String label, String path, int count,
                                    long time, long duration, JSONArray path2, JSONArray path3,
                                    String page, String page2, String routeName,
                                    int appType, Map<String, String> attributes,
                                    String ext, String sign,
                                    boolean h5, JSONObject points, String key, JSONArray value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ss", sessionStart);
            obj.put("i", eventId);
            obj.put("l", label);
            obj.put("c", count);
            obj.put("t", time);
            obj.put("d", duration);
            // h is always written as "", so records built here always match one another on h when
            // merged.
            obj.put("h", "");
            // For appType 3 the h2 and h3 keys hold the ext and sign strings, path goes under
            // content, and py comes from PageInfo; other types store the two path arrays.
            if (appType != 3) {
                obj.put("h2", path2);
                obj.put("h3", path3);
            }
            else {
                obj.put("h2", ext);
                obj.put("h3", sign);
                obj.put("content", path);
                obj.put("py", PageInfo.instance.getPy());
            }
            obj.put("p", page);
            obj.put("p2", page2);
            obj.put("rn", routeName);
            // v is always 0 for records built here.
            obj.put("v", 0);
            obj.put("at", appType);
            // The boolean h5 is stored as 1 or 0, matching the optInt comparison in
            // mergeIntoCache.
            obj.put("h5", h5 ? 1 : 0);
            if (attributes != null) {
                Iterator iterator = attributes.entrySet().iterator();
                JSONArray array = new JSONArray();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry)iterator.next();
                    String key1 = entry.getKey();
                    String value1 = entry.getValue();
                    // Entries with an empty key or value are dropped, and so are values over 1024
                    // bytes in the platform default charset; e.g. 400 three-byte characters make
                    // 1200 bytes and are skipped.
                    if (!TextUtils.isEmpty(key1) &&
                        !TextUtils.isEmpty(value1)) {
                        boolean ignore = false;
                        if (value1 != null) {
                            int length;
                            try {
                                length = value1.getBytes().length;
                            }
                            catch (Exception e) {
                                length = 0;
                            }
                            if (length > 1024) {
                                ignore = true;
                            }
                        }
                        if (ignore) {
                            continue;
                        }
                        JSONObject obj2 = new JSONObject();
                        obj2.put("k", key1);
                        obj2.put("v", value1);
                        array.put(obj2);
                    }
                }
                // attribute is written only when at least one entry survives, so hasData sees no
                // attribute when the map was null, empty or fully filtered.
                if (array.length() != 0) {
                    obj.put("attribute", array);
                }
            }
            // A single points object is wrapped in a one-element array, the same "point" shape
            // that mergePoints combines.
            if (points != null && points.length() != 0) {
                JSONArray array = new JSONArray();
                array.put(points);
                obj.put("point", array);
            }
            // sign holds key, or "" when key is null or empty; the sign parameter itself appears
            // only under h3 for appType 3.
            obj.put("sign", TextUtils.isEmpty(key) ? "" : key);
            // v5 holds the array only when it has elements; null or empty becomes "".
            obj.put("v5", value == null ? "" : (value.length() == 0 ? "" : value));
        }
        catch (Exception e) {}

        return obj;
    }

}
