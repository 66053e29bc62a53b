/*
 * Checked exception that carries an integer code beside the usual message or cause; each
 * constructor sets the code once, as a final field.
 */
package app.net;

public class CodedException extends Exception {
    public final int code;

    public CodedException(int code) {
        this.code = code;
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(int code, Exception cause) {
        super(cause);
        this.code = code;
    }
}
