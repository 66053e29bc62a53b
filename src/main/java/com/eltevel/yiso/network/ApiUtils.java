/*
 * Calls the share-link and code-login endpoints with OkHttp and keeps the session token in shared
 * preferences. Each public request method builds its URL through apiUrl and hands the request and
 * model class to enqueue. enqueue parses the body with Gson on OkHttp's worker thread, then posts
 * either the parsed object or an error message to the main looper. The share-link call sends the
 * token saved by saveToken as the satoken header. loginByCode hands back the new token but does
 * not store it, so callers must call saveToken themselves.
 */
package com.eltevel.yiso.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.eltevel.yiso.model.GetUrlResponse;
import com.eltevel.yiso.model.LoginResponse;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口工具类：分享链接、验证码登录和satoken的保存
 */
public class ApiUtils {
    private static final String TAG = "ApiUtils";
    // 与各页面共用的SharedPreferences文件名
    private static final String PREFS_NAME = "yiso_prefs";
    private static final String KEY_TOKEN = "satoken";

    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * 获取分享链接回调
     */
    public interface GetUrlCallback {
        void onResponse(GetUrlResponse response);
        void onFailure(String error);
    }

    /**
     * 验证码登录回调
     */
    public interface LoginCallback {
        void onResponse(LoginResponse response);
        void onFailure(String error);
    }

    /**
     * 解析后的结果，两个方法都在主线程调用
     */
    interface Parsed<T> {
        void onParsed(T body);
        void onFailure(String error);
    }

    /**
     * When the system property "yiso.api" is set (e.g. "http://127.0.0.1:8080"), the url's scheme
     * and host are replaced with it; otherwise the url is returned unchanged.
     */
    public static String apiUrl(String url) {
        String base = System.getProperty("yiso.api");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static String getToken(Context context) {
        // Returns null when no token has been saved yet.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but getToken sees the new value at once.
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * 获取资源的分享链接，已保存的token作为satoken请求头发送
     */
    public static void getShareUrlWithContext(String url, GetUrlCallback callback, Context context) {
        Request.Builder builder = new Request.Builder()
                .url(apiUrl("https://api.yiso.eu.org/api/app/getUrl?url=" + encode(url)));
        String token = getToken(context);
        // An empty token is treated like no token, so no header is sent.
        if (token != null && !token.isEmpty()) {
            builder.addHeader("satoken", token);
        }
        enqueue(builder.build(), GetUrlResponse.class, new Parsed<GetUrlResponse>() {
            @Override
            public void onParsed(GetUrlResponse body) {
                callback.onResponse(body);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 验证码登录，成功时data.tokenValue为新token
     */
    public static void loginByCode(String code, LoginCallback callback) {
        Request request = new Request.Builder()
                .url(apiUrl("https://api.yiso.eu.org/api/app/login?code=" + encode(code)))
                .build();
        enqueue(request, LoginResponse.class, new Parsed<LoginResponse>() {
            @Override
            public void onParsed(LoginResponse body) {
                callback.onResponse(body);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    static String encode(String value) {
        try {
            // Percent-encodes the value as a query parameter so spaces or & do not break the URL.
            // The raw string is used if encoding throws.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * Sends the request and parses the body with Gson. A failed call, a non-2xx status or an
     * unreadable body goes to onFailure; both paths are posted to the main thread.
     */
    static <T> void enqueue(Request request, Class<T> type, Parsed<T> parsed) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败: " + request.url(), e);
                post(() -> parsed.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T body = null;
                String error;
                try {
                    if (response.isSuccessful()) {
                        body = gson.fromJson(response.body().string(), type);
                        // Preset so that a body Gson turns into null, such as an empty body, still
                        // reports a parse failure.
                        error = "数据解析失败";
                    } else {
                        error = "请求失败，状态码: " + response.code();
                    }
                } catch (Exception e) {
                    // Covers a null body, an unreadable stream and malformed JSON alike.
                    error = "数据解析失败: " + e.getMessage();
                } finally {
                    // Closing in finally releases the connection whether parsing succeeded or
                    // threw.
                    response.close();
                }
                // Copied into final locals so the lambda posted to the main thread can capture
                // them.
                final T result = body;
                final String message = error;
                post(() -> {
                    if (result != null) {
                        parsed.onParsed(result);
                    } else {
                        parsed.onFailure(message);
                    }
                });
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
