package codec;

import app.net.BaseCodec;

/**
 * Kind 5 runs the BaseCodec steps in config over the bytes, in order. Kind 7 writes base32 with
 * config as the alphabet: 32 symbols then the padding char, e.g.
 * "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=".
 */
public final class Base32Codec {
    public final int kind;
    public Object config;

    public Base32Codec(int kind) {
        this.kind = kind;
    }

    public byte[] encodeBytes(byte[] data) {
        byte[] out = data;
        for (BaseCodec step : (BaseCodec[]) config) {
            out = step.apply(out);
        }
        return out;
    }

    /**
     * Every 5 bytes give 8 symbols; a short last group is padded to 8 with the padding char.
     */
    public String encodeToString(byte[] data) {
        final String alphabet = (String) config;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 5) {
            long group = 0;
            final int n = Math.min(5, data.length - i);
            for (int j = 0; j < 5; j++) {
                group = (group << 8) | (j < n ? data[i + j] & 0xff : 0);
            }
            final int symbols = (n * 8 + 4) / 5;
            for (int j = 0; j < 8; j++) {
                sb.append(j < symbols ? alphabet.charAt((int) (group >>> (35 - 5 * j)) & 31) : alphabet.charAt(32));
            }
        }
        return sb.toString();
    }
}
