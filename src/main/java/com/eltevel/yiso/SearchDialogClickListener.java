package com.eltevel.yiso;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * SearchResultActivity 对话框点击事件
 */
public final class SearchDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchResultActivity activity;
    public final Object firstArg;
    public final Object secondArg;
    
    public SearchDialogClickListener(SearchResultActivity activity, Object firstArg, Object secondArg, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
    
    @Override
    public final void onClick(View view) {
        // The types of firstArg and secondArg depend on mode. Mode 0 needs two Strings (from,
        // url); any other mode needs an EditText and an AlertDialog. A mismatch throws
        // ClassCastException on click.
        switch (mode) {
            case 0:
                String from = (String) firstArg;
                String url = (String) secondArg;
                SearchResultActivity.openShareWithApp(activity, from, url, view);
                break;
            default:
                EditText codeInput = (EditText) firstArg;
                AlertDialog dialog = (AlertDialog) secondArg;
                SearchResultActivity.onVerifySubmit(activity, codeInput, dialog, view);
                break;
        }
    }
}
