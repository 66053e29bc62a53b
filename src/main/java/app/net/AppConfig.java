package app.net;

/**
 * Switches for the stats module; the view monitor runs unless disabled is set.
 */
public final class AppConfig {
    public static final AppConfig current = new AppConfig();

    public volatile boolean disabled = false;
}
