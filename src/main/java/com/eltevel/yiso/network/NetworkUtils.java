/*
 * Requests the hot search terms and the announcement for an app version, and hands each outcome to
 * a callback supplied by the caller. Both methods build a GET request on a URL passed through
 * ApiUtils.apiUrl and give it to ApiUtils.enqueue along with the class the JSON body is read into.
 * enqueue then answers either onParsed with that body or onFailure with a message. A parsed body
 * whose code is not 200 is also reported as a failure, carrying the body's msg.
 */
package com.eltevel.yiso.network;

import com.eltevel.yiso.model.HotSearchResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 网络工具类：热搜和公告
 */
public class NetworkUtils {

    /**
     * 热搜回调，在主线程调用
     */
    public interface HotSearchCallback {
        void onSuccess(List<HotSearchResponse.HotSearchItem> items);
        void onFailure(String error);
    }

    /**
     * 公告回调，在主线程调用；公告为空时announcement为null或空串
     */
    public interface AnnouncementCallback {
        void onSuccess(String announcement);
        void onFailure(String error);
    }

    /**
     * 公告响应：{code, msg, data}，data为公告文本
     */
    private static class AnnouncementResponse {
        /**
         * Filled from the JSON body by ApiUtils.enqueue. Only code 200 counts as success, and data
         * then goes to the caller unchanged, so it may be null or empty.
         */
        private int code;
        private String msg;
        private String data;
    }

    /**
     * 获取热搜词，最多size条
     */
    public static void getHotSearchData(int size, HotSearchCallback callback) {
        // size is an int, so it goes into the query as its decimal text and needs no encoding.
        Request request = new Request.Builder()
                .url(ApiUtils.apiUrl("https://api.yiso.eu.org/api/app/hot?size=" + size))
                .build();
        ApiUtils.enqueue(request, HotSearchResponse.class, new ApiUtils.Parsed<HotSearchResponse>() {
            @Override
            public void onParsed(HotSearchResponse body) {
                if (body.getCode() != 200) {
                    callback.onFailure(body.getMsg());
                    return;
                }
                // A missing list counts as no hot terms.
                callback.onSuccess(body.getData() != null ? body.getData() : new ArrayList<>());
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 获取当前版本的公告。versionName "2.0" is sent as "v2.0", like the version check; MainActivity's
     * default "v2.0" already has the prefix.
     */
    public static void getAnnouncement(AnnouncementCallback callback, String version) {
        // String.valueOf keeps startsWith from throwing on a null version; "2.0" becomes "v2.0",
        // while "v2.0" is sent unchanged.
        String v = String.valueOf(version).startsWith("v") ? version : "v" + version;
        Request request = new Request.Builder()
                .url(ApiUtils.apiUrl("https://api.yiso.eu.org/api/app/announcement?version="
                        + ApiUtils.encode(v)))
                .build();
        ApiUtils.enqueue(request, AnnouncementResponse.class, new ApiUtils.Parsed<AnnouncementResponse>() {
            @Override
            public void onParsed(AnnouncementResponse body) {
                if (body.code != 200) {
                    callback.onFailure(body.msg);
                    return;
                }
                callback.onSuccess(body.data);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
}
