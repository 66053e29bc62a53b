package app.net;

/**
 * Defaults to code 1002 when only a message is given.
 */
public final class ParamException extends CodedException {

    public ParamException(String str) {
        super(1002, str);
    }

    public ParamException(int i, Exception e) {
        super(i, e);
    }

    public ParamException(int i, String str) {
        super(i, str);
    }
}
