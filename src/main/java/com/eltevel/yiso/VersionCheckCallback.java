/*
 * Handles the OkHttp reply to the splash screen's version check. Network failures and parse errors
 * each post a CallbackTask to the UI thread. A parsed body is posted as a ResponseRunnable.
 * handleVersionResponse then chooses between the update prompt and the main screen. OkHttp calls
 * onFailure and onResponse on a background thread, so work touching the activity goes through
 * runOnUiThread. The static dispatch methods expose the private handlers to other classes.
 */
package com.eltevel.yiso;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 版本检查请求回调
 */
class VersionCheckCallback implements Callback {
    final SplashActivity activity;

    public VersionCheckCallback(SplashActivity activity) {
        this.activity = activity;
    }

    // 供主线程任务调用的静态入口
    public static void dispatchFailure(VersionCheckCallback callback) {
        // Both failure helpers start MainActivity and finish the splash; they differ only in which
        // path reached them.
        callback.startMainOnFailure();
    }

    public static void dispatchVersionResponse(VersionCheckCallback callback, SplashActivity.VersionResponse versionResponse) {
        callback.handleVersionResponse(versionResponse);
    }

    public static void dispatchParseFailure(VersionCheckCallback callback) {
        callback.startMainOnParseFailure();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("SplashActivity", "版本检查失败", e);
        // 网络失败，直接进入主页面
        activity.runOnUiThread(new CallbackTask(this, 0));
    }
    
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // string() reads the whole body into memory. The HTTP status is not checked; the JSON
            // code field is used instead.
            String responseData = response.body().string();
            Log.d("SplashActivity", "版本检查响应: " + responseData);
            
            // 解析JSON
            SplashActivity.VersionResponse versionResponse = SplashActivity.getGson(activity)
                    .fromJson(responseData, SplashActivity.VersionResponse.class);
            
            // 在主线程中处理结果
            activity.runOnUiThread(new ResponseRunnable(this, versionResponse, 1));
            
        } catch (Exception e) {
            // Catches malformed JSON and body-read errors, so a bad reply still leads to the main
            // screen instead of leaving the splash stuck.
            Log.e("SplashActivity", "解析版本信息失败", e);
            activity.runOnUiThread(new CallbackTask(this, 1));
        }
    }
    
    /**
     * 处理版本更新响应
     */
    private void handleVersionResponse(SplashActivity.VersionResponse versionResponse) {
        // For example, code 200 with isUpdate true prompts an update. Code 200 with isUpdate
        // false, code 500, or missing data all open the main screen.
        if (versionResponse != null && versionResponse.getCode() == 200) {
            SplashActivity.VersionResponse.VersionData data = versionResponse.getData();
            if (data != null && data.isUpdate()) {
                // 有新版本，显示更新对话框
                SplashActivity.promptUpdate(activity, data.getUrl(), data.getVersion());
            } else {
                // 无需更新，直接进入主页面
                SplashActivity.openMain(activity);
            }
        } else {
            // 响应异常，直接进入主页面
            SplashActivity.openMain(activity);
        }
    }
    
    /**
     * 失败时进入主页面
     */
    private void startMainOnFailure() {
        // Starts the main screen and finishes the splash, so the user never lands on a blank
        // splash after a failure.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
    
    /**
     * 解析失败后进入主页面
     */
    private void startMainOnParseFailure() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
