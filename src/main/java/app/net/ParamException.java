/*
 * Coded exception whose message-only constructor fixes the code at 1002, while the other
 * constructors take the code from the caller.
 */
package app.net;

public final class ParamException extends CodedException {

    public ParamException(String message) {
        super(1002, message);
    }

    public ParamException(int code, Exception cause) {
        super(code, cause);
    }

    public ParamException(int code, String message) {
        super(code, message);
    }
}
