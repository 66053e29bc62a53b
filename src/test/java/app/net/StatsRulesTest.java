/*
 * Unit-tests the statistics helpers one at a time: key codes and their export, session records and
 * their keys, device hashing and base32, the lock release, the hex, MD5 and AES helpers, coded
 * exceptions, and the rules for merging events, capping points and filtering attributes. Inputs
 * are built by hand and outputs are compared exactly. The event helper holds every argument
 * constant except the time and the attributes, so the merge and filter tests vary only those.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stats helpers, then the rules click events rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsRulesTest {

    // A code is the first letter plus a per-letter counter; export inverts the table, sorted by code.
    @Test
    public void keyRegistryCodesAndExport() throws Exception {
        // The registry's four tables are assigned directly before getKey runs; codes 0 and 2 use
        // separate tables, as the results below show.
        KeyRegistry registry = new KeyRegistry();
        registry.primaryKeys = new HashMap();
        registry.primaryCounters = new HashMap();
        registry.tertiaryKeys = new HashMap();
        registry.tertiaryCounters = new HashMap();
        // Codes start from the lowercased first letter. Home gets h0, and help then gets h1
        // because h's counter has moved on, while about starts a's counter at a0.
        assertEquals("h0", registry.getKey(0, "Home"));
        assertEquals("h1", registry.getKey(0, "help"));
        assertEquals("a0", registry.getKey(0, "about"));
        assertEquals("h0", registry.getKey(0, "Home"));
        assertNull(registry.getKey(0, ""));
        // Table 2 counts on its own, so home starts again at h0 there.
        assertEquals("h0", registry.getKey(2, "home"));

        JSONObject map = registry.exportMapping(0);
        // Codes are the keys and names keep their original case; a0 sorts before h0 and h1.
        assertEquals("{\"a0\":\"about\",\"h0\":\"Home\",\"h1\":\"help\"}", map.toString());
        assertEquals("{\"h0\":\"home\"}", registry.exportMapping(2).toString());
    }

    // A session survives its JSON; buildKey and parseRecord follow the tag.
    @Test
    public void sessionRecords() {
        SessionInfo info = new SessionInfo();
        info.deviceId = "abc";
        info.versionTag = "V";
        info.channel = "XY";
        info.pageMark = "pm";
        info.extra = "";
        info.createTime = 42;
        SessionInfo back = DeviceIdentity.parseSession(info.toJsonString());
        // Equality and the hash code must both survive the JSON round trip, and ockValue, which is
        // never set, comes back null.
        assertEquals(info, back);
        assertEquals(info.hashCode(), back.hashCode());
        assertEquals(42, back.createTime);
        assertNull(back.ockValue);
        // The key is the device id, a bar, then the version tag and the channel: abc, V and XY
        // give abc|VXY.
        assertEquals("abc|VXY", info.buildKey());
        info.versionTag = "";
        info.extra = "ex";
        // With an empty tag the key carries 0 in the tag's place, followed by the extra text
        // rather than the channel.
        assertEquals("abc|0ex", info.buildKey());
        assertNull(DeviceIdentity.parseSession("{\"cck\":\"c\"}"));
        assertNull(DeviceIdentity.parseSession("not json"));
        SessionInfo defaults = DeviceIdentity.parseSession("{\"dik\":\"d\"}");
        assertEquals("V", defaults.versionTag);
        assertEquals(1, defaults.versionCode);

        RawRecord raw = new RawRecord();
        raw.identifier = "dev";
        raw.marker = "Vzz";
        // The marker's first character selects the case. V yields tag V, no extra, and a channel
        // that is the base32 of the identifier; with X first, the rest of the marker becomes the
        // extra text.
        SessionInfo v = DeviceIdentity.parseRecord(raw);
        assertEquals("V", v.versionTag);
        assertNull(v.extra);
        assertEquals(DeviceIdentity.encodeBase32("dev"), v.channel);
        raw.marker = "Xabc";
        assertEquals("abc", DeviceIdentity.parseRecord(raw).extra);
        raw.marker = "";
        assertNull(DeviceIdentity.parseRecord(raw));
    }

    // Model hash, base32 of the stepped bytes, and the lock release.
    @Test
    public void deviceHelpers() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Build.MODEL.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        // The model hash is 12 characters: positions 3 through 14 of the lowercase hex MD5 of
        // Build.MODEL.
        assertEquals(hex.substring(3, 15), DeviceIdentity.getModelHash());

        // 'A' = 0x41: reflect 8 -> 0x82, shift 0 -> 0x82, shift 1 -> 0x05, reflect bits 1..7 -> 0x41
        assertEquals("IE======", DeviceIdentity.encodeBase32("A"));
        String longer = DeviceIdentity.encodeBase32("device-1234");
        // Eleven input bytes are 88 bits, which need 18 five-bit characters; padding to the next
        // multiple of 8 adds six equals signs, for 24 in all.
        assertEquals(24, longer.length());
        assertTrue(longer.matches("[A-Z2-7]{18}={6}"));
        assertFalse(longer.equals(DeviceIdentity.encodeBase32("device-1235")));

        File file = File.createTempFile("lock", null);
        DeviceIdentity identity = new DeviceIdentity();
        identity.lockFile = new RandomAccessFile(file, "rw");
        identity.fileLock = identity.lockFile.getChannel().lock();
        java.nio.channels.FileLock lock = identity.fileLock;
        identity.releaseLock();
        assertFalse(lock.isValid());
        assertFalse(lock.channel().isOpen());
        assertNull(identity.fileLock);
        assertNull(identity.lockFile);
        file.delete();
    }

    // Hex and md5, the AES key made from the preset strings, decryption, the edit view switch.
    @Test
    public void cryptoHelpers() throws Exception {
        // false selects lowercase, and each byte becomes two digits: 10 gives 0a and 255 gives ff.
        assertEquals("0aff", CryptoUtil.toHex(new byte[]{10, (byte) 255}, false));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtil.md5Hex("abc".getBytes(), false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptoUtil.md5Hex("abc".getBytes(), true));

        byte[] seed = Arrays.copyOf(KeyProvider.getKeyBytes(), 16);
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seed, "AES"), new IvParameterSpec(seed));
        byte[] key = CryptoUtil.getCryptoKey();
        // The expected key comes from decrypting 32 zero bytes without padding, using the first 16
        // of the key provider's bytes as both the AES key and the IV. The key is therefore 32
        // bytes long.
        assertArrayEquals(jdk.doFinal(new byte[32]), key);
        assertSame(key, CryptoUtil.getCryptoKey());

        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        // The message is exactly 16 bytes because NoPadding accepts only whole 16-byte blocks. The
        // IV is the key's first 16 bytes, and decryptBytes is expected to use the same IV.
        byte[] secret = jdk.doFinal("sixteen byte msg".getBytes());
        assertEquals("sixteen byte msg", CryptoUtil.decryptBytes(secret));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView edit = new TextView(activity);
        // The edit view has no id and is known only by its tag, stored under key -5000 with the
        // marker text.
        edit.setTag(-5000, "baidu_mtj_edit_txtview");
        activity.setContentView(new TextView(activity));
        activity.addContentView(edit, new android.view.ViewGroup.LayoutParams(10, 10));
        CryptoUtil.setEditViewVisible(activity, false);
        assertEquals(View.INVISIBLE, edit.getVisibility());
        CryptoUtil.setEditViewVisible(activity, true);
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    // The coded exceptions keep their code; a message alone means 1002.
    @Test
    public void codedExceptions() {
        assertEquals(5, new CodedException(5).code);
        ParamException p = new ParamException("bad");
        assertEquals(1002, p.code);
        assertEquals("bad", p.getMessage());
        Exception cause = new Exception();
        ParamException wrapped = new ParamException(7, cause);
        assertEquals(7, wrapped.code);
        assertSame(cause, wrapped.getCause());
    }

    private static JSONObject event(long t, Map<String, String> attributes) {
        return EventTracker.buildEventJson(1L, "", "label", "", 1, t, 0L, null, null, "p0", "p1", "rn", 3,
                attributes, "/a[0]", "", false, null, "", null);
    }

    // Same hour and fields merge (count, offsets); another hour or attributes append.
    @Test
    public void mergeIntoCache() throws Exception {
        JSONArray cache = new JSONArray();
        // Hour 5 starts at 18,000,000 ms, and the first two events fall 1,000 and 2,500 ms into
        // it.
        long hour = 5 * 3600000L;
        EventTracker.mergeIntoCache(cache, event(hour + 1000, null));
        EventTracker.mergeIntoCache(cache, event(hour + 2500, null));
        assertEquals(1, cache.length());
        assertEquals(2, cache.getJSONObject(0).getInt("c"));
        // The merged entry counts 2, and its s field holds offsets from the first event: 0, then
        // 2500 - 1000 = 1500, ending in a bar.
        assertEquals("0|1500|", cache.getJSONObject(0).getString("s"));

        EventTracker.mergeIntoCache(cache, event(hour + 3600000L, null));
        assertEquals(2, cache.length());
        EventTracker.mergeIntoCache(cache, event(hour + 3000, java.util.Collections.singletonMap("k", "v")));
        assertEquals(3, cache.length());
        // An event in the same hour that carries attributes still appends a new entry, and a lone
        // entry's s is just 0 with no bar.
        assertEquals("0", cache.getJSONObject(2).getString("s"));
    }

    // Event points are added only while the cache holds fewer than 10.
    @Test
    public void mergePointsCap() throws Exception {
        // Nine cached is under ten, so all five are added, 14 in all; the cap is checked once
        // before adding, not for each point. Ten cached is not fewer than ten, so none are added.
        assertEquals(14, merged(9, 5));
        assertEquals(10, merged(10, 5));
    }

    private static int merged(int cached, int added) throws Exception {
        JSONObject cache = new JSONObject().put("point", points(cached));
        EventTracker.mergePoints(cache, new JSONObject().put("point", points(added)));
        return cache.getJSONArray("point").length();
    }

    private static JSONArray points(int n) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < n; i++) {
            array.put(new JSONObject().put("x", i));
        }
        return array;
    }

    @Test
    public void hasData() {
        assertFalse(EventTracker.hasData("{}", "[]"));
        assertFalse(EventTracker.hasData("", ""));
        assertTrue(EventTracker.hasData("{\"a\":1}", ""));
        assertTrue(EventTracker.hasData("", "[{}]"));
    }

    // Pairs with an empty key or value, or a value over 1024 bytes, are dropped.
    @Test
    public void attributeFilter() throws Exception {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("", "v");
        attributes.put("empty", "");
        // 1025 x characters is one past the limit, while exactly 1024 y characters is kept, so the
        // limit is inclusive. With ASCII, characters and bytes have the same count.
        attributes.put("long", new String(new char[1025]).replace('\0', 'x'));
        attributes.put("edge", new String(new char[1024]).replace('\0', 'y'));
        attributes.put("ok", "1");
        JSONArray kept = event(0, attributes).getJSONArray("attribute");
        assertEquals(2, kept.length());
        assertEquals("edge", kept.getJSONObject(0).getString("k"));
        assertEquals("ok", kept.getJSONObject(1).getString("k"));
        Map<String, String> dropped = new HashMap<>();
        dropped.put("empty", "");
        // When no pair survives, the event has no attribute key at all.
        assertFalse(event(0, dropped).has("attribute"));
    }
}
