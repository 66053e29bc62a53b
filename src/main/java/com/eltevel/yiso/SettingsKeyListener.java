/*
 * Routes key events from settings dialogs to a static SettingsActivity handler picked by kind. It
 * returns that handler's result, which tells the dialog whether the key was consumed. Kind 0 uses
 * the agreement dialog handler and all others use the confirm dialog handler.
 */
package com.eltevel.yiso;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 设置页弹窗按键分发器。
 */
public final class SettingsKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public SettingsKeyListener(int kind) {
        this.kind = kind;
    }

    /**
     * 按键分发。
     * @param dialog 弹窗
     * @param keyCode 按键码
     * @param event 按键事件
     * @return 是否拦截
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
                return SettingsActivity.onAgreementDialogKey(dialog, keyCode, event);
            default:
                return SettingsActivity.onConfirmDialogKey(dialog, keyCode, event);
        }
    }
}
