package app.net;

/**
 * A stored record before parsing: marker (a String whose first char is the tag) and identifier
 * (the device id String).
 */
public final class RawRecord {
    public Object marker;
    public Object identifier;
}
