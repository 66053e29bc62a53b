/*
 * Assigns short, stable keys to names in three independent tables chosen by an integer type, and
 * exports each table as a key-to-name JSON map. A key is the name's lower-cased first letter plus
 * a per-letter counter, so the first two names starting with "H" get "h0" and "h1". All state
 * lives in the single static instance.
 */
package app.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class KeyRegistry {

    /**
     * Each table pairs a counters map, from letter to the last number used, with a keys map, from
     * name to assigned key.
     */
    public HashMap primaryCounters;
    public HashMap primaryKeys;
    public HashMap secondaryCounters;
    public HashMap secondaryKeys;
    public HashMap tertiaryCounters;
    public HashMap tertiaryKeys;

    public static final KeyRegistry instance;

    static {
        KeyRegistry keyRegistry = new KeyRegistry();
        keyRegistry.primaryKeys = new HashMap();
        keyRegistry.primaryCounters = new HashMap();
        keyRegistry.secondaryKeys = new HashMap();
        keyRegistry.secondaryCounters = new HashMap();
        keyRegistry.tertiaryKeys = new HashMap();
        keyRegistry.tertiaryCounters = new HashMap();
        instance = keyRegistry;
    }

    /**
     * Reads the letter's last number, or starts at 0, then stores the new number and records
     * letter plus number. For example, with "h" at 1, "Help" gets "h2". charAt(0) throws on an
     * empty name.
     */
    public static void assignKey(String key, HashMap counters, HashMap keys) {
        int valCount = 0;
        char c = Character.toLowerCase(key.charAt(0));

        Integer newval = (Integer) counters.get(c);
        if (newval != null) {
            valCount = newval + 1;
        }
        
        String value = Character.toString(c) + valCount;
        counters.put(c, valCount);
        keys.put(key, value);
    }

    /**
     * Type 0 and type 2 have their own tables, and any other value uses the secondary table. An
     * existing key is returned as it is; otherwise a key is assigned and read back. Null or empty
     * input returns null.
     */
    public final String getKey(int type, String str) {
        HashMap keys;
        HashMap counters;
        String key;
        if (!TextUtils.isEmpty(str)) {
            if (type == 0) {
                keys = this.primaryKeys;
                counters = this.primaryCounters;
                key = (String) keys.get(str);
                if (TextUtils.isEmpty(key)) {
                    assignKey(str, counters, keys);
                    key = (String) keys.get(str);
                } else {
                    return key;
                }
            } else if (type == 2) {
                keys = this.tertiaryKeys;
                counters = this.tertiaryCounters;
                key = (String) keys.get(str);
                if (TextUtils.isEmpty(key)) {
                    assignKey(str, counters, keys);
                    key = (String) keys.get(str);
                } else {
                    return key;
                }
            } else {
                keys = this.secondaryKeys;
                counters = this.secondaryCounters;
                key = (String) keys.get(str);
                if (TextUtils.isEmpty(key)) {
                    assignKey(str, counters, keys);
                    key = (String) keys.get(str);
                } else {
                    return key;
                }
            }
            return key;
        }
        return null;
    }

    public final JSONObject exportMapping(int type) {
        ArrayList entries;
        JSONObject mapping;
        HashMap keys;
        String key;
        String value;
        if (type == 0) {
            keys = this.primaryKeys;
        } else if (type == 2) {
            keys = this.tertiaryKeys;
        } else {
            keys = this.secondaryKeys;
        }
        mapping = new JSONObject();
        if (keys != null) {
            // The entries are copied before sorting; if the sort throws, the failure is ignored
            // and the unsorted copy is used.
            entries = new ArrayList(keys.entrySet());

            try {
                Collections.sort(entries, new SortComparator(3));
            } catch (Exception ex) {
            }

            for (Object item : entries) {
                key = (String) ((Map.Entry) item).getKey();
                value = (String) ((Map.Entry) item).getValue();
                try {
                    // Reversed on output: the short key becomes the JSON name and the original
                    // name becomes its value.
                    mapping.put(value, key);
                } catch (Exception ex) {
                }
            }

        }
        return mapping;
    }

}
