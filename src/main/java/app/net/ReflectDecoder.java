package app.net;

/**
 * Reverses, in every byte, the order of width bits starting at bit start (0 = lowest): (8, 0)
 * reverses the whole byte, (7, 1) bits 1..7. Applying it twice gives the input back.
 */
public final class ReflectDecoder extends BaseCodec {
    public final int width;
    public final int start;

    public ReflectDecoder(int width, int start) {
        this.width = width;
        this.start = start;
    }

    @Override
    public byte[] apply(byte[] data) {
        final byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            int result = b;
            for (int bit = 0; bit < width; bit++) {
                final int from = start + bit;
                final int to = start + width - 1 - bit;
                result = (result & ~(1 << to)) | (((b >> from) & 1) << to);
            }
            out[i] = (byte) result;
        }
        return out;
    }
}
