package com.eltevel.yiso;

import okhttp3.Callback;

/**
 * 网络回调任务。
 */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final Callback target;

    public CallbackTask(Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    /**
     * 按类型调用对应回调类的静态处理方法。
     */
    @Override
    public void run() {
        // Kinds 0 and 1 expect a VersionCheckCallback. Every other kind casts the target to a
        // SearchResultActivity.SearchCallback and reports a parse error.
        switch (kind) {
            case 0:
                VersionCheckCallback.dispatchFailure((VersionCheckCallback) target);
                break;
            case 1:
                VersionCheckCallback.dispatchParseFailure((VersionCheckCallback) target);
                break;
            default:
                SearchResultActivity.SearchCallback.showParseError((SearchResultActivity.SearchCallback) target);
                break;
        }
    }
}
