package app.net;

/**
 * Holds the stats storage (a StorageWriter) that fills batch headers; initialized turns true when
 * the stats module starts, after which the app key stays as it is.
 */
public final class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    public volatile boolean initialized = false;

    public final Object delegate = new StorageWriter();

    public static ServiceLocator getInstance() {
        return instance;
    }
}
