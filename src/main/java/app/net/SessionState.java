package app.net;

/**
 * State of the running stats session: its record, the page in front (with the time it came to
 * front) and when data was last cached.
 */
public final class SessionState {
    public final SessionRecord record = new SessionRecord();
    public String pageName;
    public long pageStart;
    public long cacheTime;
}
