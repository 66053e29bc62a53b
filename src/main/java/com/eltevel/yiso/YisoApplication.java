/*
 * At process start, if ServiceLocator reports it is not yet initialized, sets the app key on its
 * delegate. The delegate must be a StorageWriter or the cast throws ClassCastException. The log
 * line runs either way.
 */
package com.eltevel.yiso;

import android.app.Application;
import android.util.Log;

import app.net.ServiceLocator;
import app.net.StorageWriter;

/**
 * Application类 - 初始化百度移动统计SDK
 */
public class YisoApplication extends Application {

    private static final String TAG = "YisoApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        
        // 初始化百度移动统计SDK
        if (!ServiceLocator.getInstance().initialized) {
            ((StorageWriter) ServiceLocator.getInstance().delegate).appKey = "YOUR_APP_KEY";
        }
        Log.d(TAG, "百度移动统计初始化完成");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "应用退出");
    }
}
