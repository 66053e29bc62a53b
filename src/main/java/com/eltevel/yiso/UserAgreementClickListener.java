/*
 * Sends clicks from the user agreement screen's two buttons to UserAgreementActivity's static
 * handlers.
 */
package com.eltevel.yiso;

import android.view.View;

/**
 * 用户协议页按钮分发器。
 */
public final class UserAgreementClickListener implements View.OnClickListener {
    public final int kind;
    public final UserAgreementActivity activity;

    public UserAgreementClickListener(UserAgreementActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * 按钮点击分发。
     * @param view 被点击的按钮
     */
    @Override
    public void onClick(View view) {
        // Only kind 0 counts as agree, so any nonzero kind, including a negative one, is treated
        // as disagree.
        if (kind != 0) {
            UserAgreementActivity.onDisagreeClick(activity, view);
        } else {
            UserAgreementActivity.onAgreeClick(activity, view);
        }
    }
}
