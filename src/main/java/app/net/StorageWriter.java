package app.net;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app key and fills the header that goes with every written batch.
 */
public final class StorageWriter {
    public volatile String appKey = "";

    /**
     * Puts the app key, package, app version and device into header. A version that cannot be
     * read is left out.
     */
    public void fillHeader(Context context, JSONObject header) {
        try {
            header.put("k", appKey);
            header.put("pn", context.getPackageName());
            header.put("o", "Android");
            header.put("s", Build.VERSION.SDK_INT);
            header.put("m", Build.MODEL);
            header.put("t", System.currentTimeMillis());
            try {
                header.put("v", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception ignored) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
