/*
 * Routes a click on an AlertDialog's view to one of two static SearchResultActivity handlers. The
 * mode fixed at construction picks the handler, and the dialog and clicked view are passed along.
 */
package com.eltevel.yiso;

import android.app.AlertDialog;
import android.view.View;

/**
 * AlertDialog统一点击事件
 */
public final class AlertDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;
    
    public AlertDialogClickListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view) {
        // Only mode 0 reaches the share-dialog handler. Every other value, not just 1, falls
        // through to the verification-dialog handler.
        switch (mode) {
            case 0:
                SearchResultActivity.dismissShareDialog(dialog, view);
                break;
            default:
                SearchResultActivity.dismissVerificationDialog(dialog, view);
                break;
        }
    }
}
