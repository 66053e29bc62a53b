/*
 * Holds one device session record. It converts to JSON with the short field names that
 * DeviceIdentity.parseSession reads back, builds a text key from its fields, and defines equality
 * over them.
 */
package app.net;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionInfo {
    public boolean hasRecord = true;
    public boolean flag;
    public long createTime;
    public String channel;
    public String deviceId;
    public int versionCode = 1;
    public String versionTag;
    public String pageMark;
    public String extra;
    public String ockValue;
    /**
     * Version tags for which DeviceIdentity.parseRecord keeps no extra text.
     */
    public static final String[] typeMarkers = new String[]{"V", "O", "0"};

    public final String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("dik", this.deviceId);
            json.put("v270fk", this.versionTag);
            json.put("cck", this.channel);
            json.put("vsk", this.versionCode);
            json.put("ctk", this.createTime);
            json.put("csk", this.flag);
            // pmk and ock are written only when non-empty; on reading, the parser gives "" for a
            // missing pmk and null for a missing ock.
            if (!TextUtils.isEmpty(this.pageMark)) {
                json.put("pmk", this.pageMark);
            }
            if (!TextUtils.isEmpty(this.ockValue)) {
                json.put("ock", this.ockValue);
            }
            json.put("hrk", this.hasRecord);
            json.put("ek", this.extra);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Joins the device id, "|", the tag (default "0"), the channel only when the tag is "V", and
     * any extra. For example, id "A1", tag "V" and channel "XY" give "A1|VXY".
     */
    public final String buildKey() {
        String tag = this.versionTag;
        if (TextUtils.isEmpty(tag)) {
            tag = "0";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.deviceId);
        sb.append("|");
        sb.append(tag);
        if ("V".equals(tag)) {
            sb.append(this.channel);
        }
        if (!TextUtils.isEmpty(this.extra)) {
            sb.append(this.extra);
        }
        return sb.toString().trim();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SessionInfo other = (SessionInfo) obj;
        // createTime, hasRecord and ockValue are not compared, and hashCode also leaves them out;
        // extra is the only field compared null-safely.
        if ((this.versionCode != other.versionCode || !this.deviceId.equals(other.deviceId)) || !this.versionTag.equals(other.versionTag) || !this.channel.equals(other.channel) || this.flag != other.flag || !this.pageMark.equals(other.pageMark)) {
            return false;
        }
        return this.extra == other.extra || (this.extra != null && this.extra.equals(other.extra));
    }

    @Override
    public final int hashCode() {
        // Hashes the same seven fields that equals compares, so equal records hash alike.
        return Arrays.hashCode(new Object[]{this.deviceId, this.versionTag, this.channel, this.flag, this.pageMark, this.extra, this.versionCode});
    }
}
