package app.net;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View helpers for click tracking: paths, list items and texts.
 */
public final class ActivityViews {

    /**
     * The window's decor view, or null when the activity has no window.
     */
    public static View getRootView(Activity activity) {
        final Window window = activity.getWindow();
        return window == null ? null : window.getDecorView();
    }

    /**
     * The views from the top (below the activity's root view) down to view, each as
     * {"p": class simple name, "i": index in its parent}. A null activity walks to the top.
     */
    public static JSONArray collectViewStack(Activity activity, View view) {
        final View root = activity == null ? null : getRootView(activity);
        final ArrayList<JSONObject> stack = new ArrayList<>();
        View current = view;
        while (current != null && current != root && current.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) current.getParent();
            final JSONObject item = new JSONObject();
            try {
                item.put("p", current.getClass().getSimpleName());
                item.put("i", String.valueOf(parent.indexOfChild(current)));
            } catch (JSONException ignored) {
            }
            stack.add(0, item);
            current = parent;
        }
        return new JSONArray(stack);
    }

    /**
     * The same stack as a string, e.g. "/LinearLayout[0]/Button[1]".
     */
    public static String getViewPath(View view) {
        final JSONArray stack = collectViewStack(null, view);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stack.length(); i++) {
            final JSONObject item = stack.optJSONObject(i);
            sb.append("/").append(item.optString("p")).append("[").append(item.optString("i")).append("]");
        }
        return sb.toString();
    }

    /**
     * A list is a valid container: an AdapterView or a RecyclerView.
     */
    public static boolean isValidContainer(View view) {
        return view instanceof AdapterView || view instanceof RecyclerView;
    }

    /**
     * The list item holding view (view itself or an ancestor whose parent is a list); view itself
     * when it is in no list.
     */
    public static View findTargetView(Activity activity, View view) {
        final View root = getRootView(activity);
        View current = view;
        while (current != null && current != root) {
            final ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            if (isValidContainer((View) parent)) {
                return current;
            }
            current = (View) parent;
        }
        return view;
    }

    /**
     * A TextView's text, else the content description, else "".
     */
    public static String getViewText(View view) {
        CharSequence text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText();
        }
        if (text == null || text.length() == 0) {
            text = view.getContentDescription();
        }
        return text == null ? "" : text.toString();
    }

    /**
     * "content": the texts of the TextViews in view's subtree, space-separated. Views that are
     * not visible are skipped unless includeHidden. A null view gives an empty map.
     */
    public static HashMap<String, String> getViewContent(View view, boolean includeHidden) {
        final HashMap<String, String> result = new HashMap<>();
        if (view == null) {
            return result;
        }
        final StringBuilder sb = new StringBuilder();
        appendTexts(view, includeHidden, sb);
        result.put("content", sb.toString().trim());
        return result;
    }

    private static void appendTexts(View view, boolean includeHidden, StringBuilder sb) {
        if (!includeHidden && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append(" ");
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), includeHidden, sb);
            }
        }
    }
}
