package app.net;

/**
 * Whether click events are sent; on unless something turns it off.
 */
public final class TrackConfig {
    public static volatile boolean enabled = true;

    private static final TrackConfig instance = new TrackConfig();

    public static TrackConfig getInstance() {
        return instance;
    }
}
