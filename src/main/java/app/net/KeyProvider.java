package app.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key bytes for CryptoUtil.getCryptoKey: the MD5 digest (16 bytes) of CryptoUtil's preset strings
 * joined in order.
 */
public final class KeyProvider {

    public static byte[] getKeyBytes() {
        final StringBuilder sb = new StringBuilder();
        for (String s : CryptoUtil.presetStrings) {
            sb.append(s);
        }
        try {
            return MessageDigest.getInstance("MD5").digest(sb.toString().getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
