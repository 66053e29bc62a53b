package com.eltevel.yiso;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * 设置页弹窗显示分发器。
 */
public final class SettingsShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final SettingsActivity activity;
    public final View view;
    public final AlertDialog alertDialog;

    /**
     * The activity, view and alertDialog are stored unchanged and handed to the binder once the dialog is
     * shown.
     */
    public SettingsShowListener(SettingsActivity activity, View view, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.alertDialog = alertDialog;
    }

    /**
     * 弹窗显示后绑定按钮事件。
     * @param dialog 弹窗
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // Buttons are bound in onShow, once the dialog is showing. Kind 0 binds the agreement
        // buttons and every other kind the confirm buttons.
        switch (kind) {
            case 0:
                SettingsActivity.onAgreementDialogShow(this.activity, this.view, this.alertDialog, dialog);
                return;
            default:
                SettingsActivity.onConfirmDialogShow(this.activity, this.view, this.alertDialog, dialog);
        }
    }
}
