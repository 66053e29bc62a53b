/*
 * Records a supplied timestamp in the shared tracker's session state when run: it becomes the
 * cache time, and also the first time if no positive first time is set yet.
 */
package app.net;

import android.content.Context;

public final class CacheTimeTask implements Runnable {
    public final long time;

    public final StatsManager tracker;

    public CacheTimeTask(StatsManager tracker, Context context, long time) {
        this.tracker = tracker;
        this.time = time;
    }

    @Override
    public final void run() {
        final SessionState sessionState = this.tracker.sessionState;
        if (sessionState.record.firstTime <= 0) {
            sessionState.record.firstTime = time;
        }
        sessionState.cacheTime = time;
    }
}
