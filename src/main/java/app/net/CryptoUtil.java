/*
 * Static helpers for key handling, hashing, hex encoding and view lookup, plus instance helpers
 * over a SharedPreferences store that subclasses supply. decryptBytes depends on getCryptoKey,
 * which builds its key once under a class lock and caches it in a volatile field for all later
 * callers. md5Hex passes its digest through toHex. setEditViewVisible finds the activity's content
 * view and passes it to findMtjEditView, which scans only direct children for a string tag stored
 * under key -5000.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public abstract class CryptoUtil {
    public static final String[] presetStrings = new String[]{
            "h9YLQoINGWyOBYYk",
            "30212102dicudiab",
            "dm1VEmW651QTz4MD"
    };
    public static volatile byte[] cachedKey = null;

    /**
     * Returns the first direct child whose tag under key -5000 is the fixed string, or null.
     * Nested descendants are not searched, so a tagged view inside a child layout is not found.
     */
    public static View findMtjEditView(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            final View child = root.getChildAt(i);
            if (child != null) {
                final Object tag = child.getTag(-5000);
                if (tag != null && tag instanceof String && ((String) tag).equals("baidu_mtj_edit_txtview")) {
                    return child;
                }
            }
        }
        return null;
    }

    public static String decryptBytes(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The same cached bytes serve as both the key and the init parameter of AesCipher, and the
        // plaintext is decoded with the platform default charset.
        final byte[] key = getCryptoKey();

        final AesCipher cipher = new AesCipher();
        cipher.init(key, Cipher.DECRYPT_MODE, key);

        return new String(cipher.doFinal(data));
    }

    /**
     * upperCase selects upper-case hex; the 16-byte digest always yields 32 characters.
     */
    public static String md5Hex(byte[] data, boolean upperCase) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            return toHex(digest.digest(), upperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static void setEditViewVisible(Activity activity, boolean visible) {
        final View decorView = ActivityViews.getRootView(activity);
        ViewGroup viewGroup = null;
        // If the lookup throws, viewGroup stays null and the method changes nothing.
        try {
            viewGroup = decorView.findViewById(android.R.id.content);
        } catch (Exception ignored) {
        }

        if (viewGroup != null) {
            final View editView = findMtjEditView(viewGroup);
            if (editView != null) {
                // Hiding uses INVISIBLE rather than GONE, so the view keeps its layout space.
                editView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public static byte[] getCryptoKey() throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built array, and the second check inside the lock stops two threads from both building
        // the key.
        if (cachedKey == null) {
            synchronized (CryptoUtil.class) {
                if (cachedKey == null) {
                    byte[] keyBytes = KeyProvider.getKeyBytes();
                    byte[] key = new byte[16];
                    // Only the first 16 bytes of the provider's output are used, which gives a
                    // 128-bit AES key; arraycopy throws if the provider returns fewer bytes.
                    System.arraycopy(keyBytes, 0, key, 0, 16);
                    AesCipher cipher = new AesCipher();
                    cipher.init(key, Cipher.DECRYPT_MODE, key);
                    // placeholder for the wrapped key bytes
                    cachedKey = cipher.doFinal(new byte[32]);
                }
            }
        }

        return cachedKey;
    }

    public static String toHex(byte[] bytes, boolean upperCase) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 255 maps a signed byte to 0 to 255, so -1 gives "ff" rather than
            // "ffffffff"; a single digit gets a leading zero, so 10 becomes "0a".
            String hex = Integer.toHexString(b & 255);
            if (upperCase) {
                hex = hex.toUpperCase();
            }
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    public String getStringPref(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public void putLongPref(Context context, String key, long value) {
        // commit writes synchronously, so this call blocks until the preference file is written;
        // the same holds for removePref.
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public void removePref(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }

    public abstract SharedPreferences getPreferences(Context context);
}
