/*
 * Forwards clicks on views inside a settings dialog to static SettingsActivity handlers, passing
 * the stored AlertDialog instead of an activity. Kind 0 goes to the agree handler and 1 to the
 * fallback close handler. Any other value goes to the confirm OK handler.
 */
package com.eltevel.yiso;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * 设置页弹窗点击分发器。
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog target;

    public SettingsClickListener(AlertDialog target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * 点击分发。
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                SettingsActivity.onAgreementAgreeClick(target, view);
                return;
            case 1:
                SettingsActivity.onFallbackCloseClick(target, view);
                return;
            default:
                SettingsActivity.onConfirmOkClick(target, view);
        }
    }
}
