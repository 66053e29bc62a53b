package app.net;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session record stored as JSON by toJsonString and read back by DeviceIdentity.parseSession with
 * the same short keys.
 */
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
    public static final String[] typeMarkers = new String[]{"V", "O", "0"};

    public final String toJsonString() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("dik", this.deviceId);
            jSONObject.put("v270fk", this.versionTag);
            jSONObject.put("cck", this.channel);
            jSONObject.put("vsk", this.versionCode);
            jSONObject.put("ctk", this.createTime);
            jSONObject.put("csk", this.flag);
            // pmk and ock are left out when empty; parseSession then falls back to "" and null.
            if (!TextUtils.isEmpty(this.pageMark)) {
                jSONObject.put("pmk", this.pageMark);
            }
            if (!TextUtils.isEmpty(this.ockValue)) {
                jSONObject.put("ock", this.ockValue);
            }
            jSONObject.put("hrk", this.hasRecord);
            jSONObject.put("ek", this.extra);
            return jSONObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds deviceId|tag[channel][extra]: deviceId "abc", tag "V", channel "XY" and no extra give
     * "abc|VXY". An empty tag is written as "0", and channel is added only for tag "V".
     */
    public final String buildKey() {
        String str = this.versionTag;
        if (TextUtils.isEmpty(str)) {
            str = "0";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.deviceId);
        sb.append("|");
        sb.append(str);
        if ("V".equals(str)) {
            sb.append(this.channel);
        }
        if (!TextUtils.isEmpty(this.extra)) {
            sb.append(this.extra);
        }
        return sb.toString().trim();
    }

    /**
     * createTime, hasRecord and ockValue do not take part in equality; hashCode uses the same
     * field set.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SessionInfo sessionInfo = (SessionInfo) obj;
        if ((this.versionCode != sessionInfo.versionCode || !this.deviceId.equals(sessionInfo.deviceId)) || !this.versionTag.equals(sessionInfo.versionTag) || !this.channel.equals(sessionInfo.channel) || this.flag != sessionInfo.flag || !this.pageMark.equals(sessionInfo.pageMark)) {
            return false;
        }
        String str = this.extra;
        String str2 = sessionInfo.extra;
        return str == str2 || (str != null && str.equals(str2));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.deviceId, this.versionTag, this.channel, Boolean.valueOf(this.flag), this.pageMark, this.extra, Integer.valueOf(this.versionCode)});
    }
}
