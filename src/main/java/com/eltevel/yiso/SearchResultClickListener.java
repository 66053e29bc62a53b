/*
 * Routes a view click to SearchResultActivity's static back handler or search handler, according
 * to the mode given at construction, passing the activity and clicked view.
 */
package com.eltevel.yiso;

import android.view.View;

/**
 * SearchResultActivity 点击事件分发器
 */
public final class SearchResultClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchResultActivity activity;
    
    public SearchResultClickListener(SearchResultActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        // Only mode 0 means back; any other value triggers a search.
        switch (mode) {
            case 0:
                SearchResultActivity.onBackClick(activity, view);
                break;
            default:
                SearchResultActivity.onSearchClick(activity, view);
                break;
        }
    }
}
