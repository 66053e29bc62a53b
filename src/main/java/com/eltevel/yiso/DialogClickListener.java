/*
 * Routes a dialog button press to a static handler chosen by the integer kind, so one listener
 * class serves dialogs on two different screens.
 */
package com.eltevel.yiso;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 弹窗点击分发器。
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppCompatActivity target;

    public DialogClickListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * 点击分发。
     * @param dialog 弹窗
     * @param which 被点击的按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SettingsActivity.onMustAgreeExitClick((SettingsActivity) target, dialog, which);
                return;
            // Every kind except 0 lands here and casts the target to SplashActivity, so a
            // mismatched target throws ClassCastException.
            default:
                SplashActivity.onDeclineUpdateClick((SplashActivity) target, dialog, which);
        }
    }
}
