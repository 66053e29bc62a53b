package app.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches clicked views: keeps the last click (page, view path, time) that ViewMonitorTask
 * records. Paused while no tracked page is in front.
 */
public final class ViewMonitor {
    public static final ViewMonitor instance = new ViewMonitor();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public volatile boolean paused = false;
    public String lastPage;
    public String lastPath;
    public long lastTime;

    public boolean isPaused() {
        return paused;
    }

    /**
     * Path of a list item: page class, the list's path, then the item with its adapter position,
     * e.g. "pkg.MainActivity/LinearLayout[0]/RecyclerView[2]/LinearLayout[5]". "" when the item
     * has no position.
     */
    public static String getViewPath(Activity activity, View target, View parent) {
        int position = -1;
        if (parent instanceof RecyclerView) {
            position = ((RecyclerView) parent).getChildAdapterPosition(target);
        } else if (parent instanceof AdapterView) {
            position = ((AdapterView) parent).getPositionForView(target);
        }
        if (position < 0) {
            return "";
        }
        return activity.getClass().getName() + ActivityViews.getViewPath(parent) + "/" + target.getClass().getSimpleName() + "[" + position + "]";
    }
}
