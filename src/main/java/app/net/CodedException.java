package app.net;

/**
 * Carries a numeric code alongside the usual message or cause.
 */
public class CodedException extends Exception {
    public final int code;

    public CodedException(int i) {
        this.code = i;
    }

    public CodedException(int i, String str) {
        super(str);
        this.code = i;
    }

    public CodedException(int i, Exception e) {
        super(e);
        this.code = i;
    }
}
