/*
 * Packs a network callback and its result into a Runnable, so the result can be handled on
 * whichever thread runs the task. There it is handed to a static handler picked by kind.
 */
package com.eltevel.yiso;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络回调结果的分发任务。
 * <p>
 * 按类型把回调对象和结果交给对应回调类的静态处理方法。
 */
public final class ResponseRunnable implements Runnable {
    public final int kind;
    public final Callback callback;
    public final Object payload;

    public ResponseRunnable(Callback callback, Object payload, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * 按类型调用对应的处理方法。
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                SearchResultActivity.SearchCallback.showHttpError((SearchResultActivity.SearchCallback) callback, (Response) payload);
                break;
            // Any kind other than 0 lands here. The callback must then be a VersionCheckCallback
            // and the payload a SplashActivity.VersionResponse, or the casts throw
            // ClassCastException.
            default:
                VersionCheckCallback.dispatchVersionResponse((VersionCheckCallback) callback, (SplashActivity.VersionResponse) payload);
                break;
        }
    }
}
