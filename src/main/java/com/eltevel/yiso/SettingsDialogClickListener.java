package com.eltevel.yiso;

import android.content.DialogInterface;

/**
 * 协议二次确认弹窗点击分发器。
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 点击分发。
     * @param dialog 弹窗
     * @param which 被点击的按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every click, whichever button was pressed, goes to one handler along with which.
        SettingsActivity.onMustAgreeAcceptClick(dialog, which);
    }
}
