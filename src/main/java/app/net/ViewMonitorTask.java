/*
 * Captures a click for later, holding the activity and view through weak references so a queued
 * task does not keep them alive. On run it overwrites the monitor's last page (the activity class
 * name), last path and time together.
 */
package app.net;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Records a click in the view monitor, unless the page or view is gone by the time it runs.
 */
public final class ViewMonitorTask implements Runnable {
    public final ViewMonitor monitor;
    public final WeakReference<Activity> activityRef;
    public final WeakReference<View> viewRef;
    public final long time;

    public ViewMonitorTask(ViewMonitor monitor, WeakReference<Activity> activityRef, WeakReference<View> viewRef, View view, long time) {
        this.monitor = monitor;
        this.activityRef = activityRef;
        this.viewRef = viewRef;
        this.time = time;
    }

    @Override
    public final void run() {
        final Activity activity = activityRef.get();
        final View view = viewRef.get();
        // If either reference was cleared, the page or view is gone, so the previous click stays
        // in the monitor unchanged.
        if (activity == null || view == null) {
            return;
        }
        monitor.lastPage = activity.getClass().getName();
        // The path comes from ActivityViews.getViewPath.
        monitor.lastPath = ActivityViews.getViewPath(view);
        monitor.lastTime = time;
    }
}
