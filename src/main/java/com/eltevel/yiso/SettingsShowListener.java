package com.eltevel.yiso;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * 设置页弹窗显示分发器。
 */
public final class SettingsShowListener implements android.content.DialogInterface.OnShowListener {
    public final int kind;
    public final SettingsActivity activity;
    public final View view;
    public final AlertDialog args;

    /**
     * The activity, view and args are stored unchanged and handed to the binder once the dialog is
     * shown.
     */
    public SettingsShowListener(SettingsActivity activity, View view, AlertDialog args, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.args = args;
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
                SettingsActivity.onAgreementDialogShow(this.activity, this.view, this.args, dialog);
                return;
            default:
                SettingsActivity.onConfirmDialogShow(this.activity, this.view, this.args, dialog);
        }
    }
}
