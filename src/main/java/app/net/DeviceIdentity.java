/*
 * Builds and parses device session records, and releases a held file lock. parseSession reads a
 * JSON string with short keys into a SessionInfo, the reverse of SessionInfo.toJsonString.
 * parseRecord builds a SessionInfo from a raw record and derives the channel from the device id
 * through encodeBase32. getModelHash hashes the device model with md5Hex and caches a 12-character
 * slice in a static field.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.json.JSONObject;

import codec.Base32Codec;

public final class DeviceIdentity {
    public volatile FileLock fileLock = null;
    public volatile RandomAccessFile lockFile = null;
    public Context context;
    public LockState sessionState;
    public Base32Codec codec;
    public FileStore fileStore;

    public static String cachedModelHash = null;

    /**
     * The lock reference is cleared even when release throws. The lock file goes to FileCleaner
     * whether or not a lock was held.
     */
    public final synchronized void releaseLock() {
        if (this.fileLock != null) {
            try {
                this.fileLock.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.fileLock = null;
        }
        FileCleaner.deleteFile(this.lockFile);
        this.lockFile = null;
    }

    public static SessionInfo parseRecord(RawRecord pending) {
        final SessionInfo info = new SessionInfo();
        info.createTime = System.currentTimeMillis();
        info.versionCode = 1;
        try {
            // substring(0, 1) throws on a null or empty marker, and the cast throws on a
            // non-String one; in either case the record is rejected with null.
            info.versionTag = ((String) pending.marker).substring(0, 1);
        } catch (Exception ex) {
            return null;
        }

        info.deviceId = (String) pending.identifier;
        info.channel = encodeBase32(info.deviceId);

        int i = 0;
        // If the first character is one of typeMarkers, the record is returned with no extra.
        // Otherwise the rest of the marker is kept as extra, so "X12" gives extra "12".
        while (i < 3) {
            if (SessionInfo.typeMarkers[i].equals(info.versionTag)) {
                return info;
            }
            i++;
        }

        if (pending.marker != null && ((String) pending.marker).length() >= 2) {
            info.extra = ((String) pending.marker).substring(1);
        }
        return info;
    }

    public static SessionInfo parseSession(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            final JSONObject object = new JSONObject(json);

            // A missing or empty device id rejects the whole record, while the other fields fall
            // back to defaults; for example, a missing v270fk gives tag "V".
            final String deviceId = object.optString("dik", "");
            if (TextUtils.isEmpty(deviceId)) {
                return null;
            }

            final SessionInfo info = new SessionInfo();
            info.deviceId = deviceId;
            info.channel = object.optString("cck", "");
            info.createTime = object.optLong("ctk", 0L);
            info.versionCode = object.optInt("vsk", 1);
            info.extra = object.optString("ek", "");
            info.versionTag = object.optString("v270fk", "V");
            info.flag = object.optBoolean("csk", false);
            info.pageMark = object.optString("pmk", "");
            info.hasRecord = object.optBoolean("hrk", true);
            info.ockValue = object.optString("ock", null);
            return info;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getModelHash() {
        if (cachedModelHash != null) {
            return cachedModelHash;
        }

        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        // Takes characters 3 to 14 of the 32-character lower-case digest, 12 in all. An empty
        // model returns "" without caching, so it is checked again on every call.
        cachedModelHash = CryptoUtil.md5Hex(model.getBytes(), false).substring(3, 15);
        return cachedModelHash;
    }

    public static String encodeBase32(String str) {
        try {
            // Two passes: the UTF-8 bytes first go through a codec configured with a chain of four
            // steps, then the result is written in the standard base32 alphabet with "=" padding.
            // Any failure returns an empty string.
            final Base32Codec base32Codec = new Base32Codec(5);
            base32Codec.config = new BaseCodec[]{new ReflectDecoder(8, 0), new ShiftStep(0), new ShiftStep(1), new ReflectDecoder(7, 1)};
            final byte[] bytes = base32Codec.encodeBytes(str.getBytes("UTF-8"));
            final Base32Codec base32Codec2 = new Base32Codec(7);
            base32Codec2.config = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=";
            return base32Codec2.encodeToString(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
