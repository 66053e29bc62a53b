package app.net;

/**
 * One reversible byte transform, a step of codec.Base32Codec(5).
 */
public abstract class BaseCodec {
    public abstract byte[] apply(byte[] data);
}
