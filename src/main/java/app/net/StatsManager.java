package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Owns the stats session; its tasks run on handler (the main looper).
 */
public final class StatsManager {
    private static final StatsManager instance = new StatsManager();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SessionState sessionState = new SessionState();
    public Context context;

    public static StatsManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context on first call and marks the stats module started, so the app
     * key is no longer replaced.
     */
    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            ServiceLocator.getInstance().initialized = true;
        }
    }
}
