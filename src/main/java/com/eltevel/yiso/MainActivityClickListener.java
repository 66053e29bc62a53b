/*
 * Routes a click to one of three static MainActivity handlers, chosen by the mode given at
 * construction. It passes the stored activity and the clicked view so the handler can act on that
 * activity.
 */
package com.eltevel.yiso;

import android.view.View;

/**
 * MainActivity 统一点击事件处理器
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    
    public MainActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        // Mode 0 clears history and 1 expands it; any other value, negative ones included, opens
        // settings.
        switch (mode) {
            case 0:
                MainActivity.handleClearHistoryClick(activity, view);
                break;
            case 1:
                MainActivity.handleExpandHistoryClick(activity, view);
                break;
            default:
                MainActivity.openSettingsFromClick(activity, view);
                break;
        }
    }
}
