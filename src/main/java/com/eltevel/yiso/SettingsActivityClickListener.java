/*
 * Dispatches clicks from the settings-screen buttons to static handlers on SettingsActivity,
 * chosen by the kind fixed at construction. The activity is stored once and passed with the
 * clicked view, so the same class serves every button on the screen.
 */
package com.eltevel.yiso;

import android.view.View;

/**
 * 设置页按钮分发器。
 */
public final class SettingsActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsActivityClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * 按钮点击分发。
     * @param view 被点击的按钮
     */
    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                SettingsActivity.onBackButtonClick(activity, view);
                return;
            case 1:
                SettingsActivity.onConfirmCancelClick(activity, view);
                return;
            case 2:
                SettingsActivity.onShareItemClick(activity, view);
                return;
            case 3:
                SettingsActivity.onFangmiluItemClick(activity, view);
                return;
            case 4:
                SettingsActivity.onAgreementItemClick(activity, view);
                return;
            // Catch-all: any kind outside 0 to 4, including negatives, reaches the about handler
            // instead of throwing.
            default:
                SettingsActivity.onAboutItemClick(activity, view);
        }
    }
}
