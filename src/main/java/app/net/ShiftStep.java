package app.net;

/**
 * Rotates each byte left by (its index + offset) mod 8 bits; rotating right by as much undoes it.
 */
public final class ShiftStep extends BaseCodec {
    public final int offset;

    public ShiftStep(int offset) {
        this.offset = offset;
    }

    @Override
    public byte[] apply(byte[] data) {
        final byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            final int n = (i + offset) % 8;
            final int b = data[i] & 0xff;
            out[i] = (byte) ((b << n) | (b >>> (8 - n)));
        }
        return out;
    }
}
