package com.eltevel.yiso;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 选项点击分发器。
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity target;
    public final Object payload;

    /**
     * The target and payload types depend on the kind. Kinds 0 and 1 need a SettingsActivity with
     * an AlertDialog payload. Any other kind needs a SearchResultActivity with a String payload.
     */
    public ItemClickListener(AppCompatActivity target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * 点击。
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                SettingsActivity.onFallbackOpenClick((SettingsActivity) target, (AlertDialog) payload, view);
                return;
            case 1:
                SettingsActivity.onAgreementDisagreeClick((SettingsActivity) target, (AlertDialog) payload, view);
                return;
            default:
                SearchResultActivity.copyShareLink((SearchResultActivity) target, (String) payload, view);
        }
    }
}
