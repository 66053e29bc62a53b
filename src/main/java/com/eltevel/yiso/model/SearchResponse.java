/*
 * Gson model of the search reply: a code and message, plus data holding the current page's items
 * and the total count. Each item carries its display name, link, source, creator and share time.
 * Gson fills the fields by reflection, and callers read them only through the getters.
 */
package com.eltevel.yiso.model;

import java.util.List;

/**
 * 搜索响应
 */
public class SearchResponse {
    /**
     * Gson fills these fields by JSON key: {code, msg, data:{list, total}}.
     */
    private int code;
    private String msg;
    private SearchData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Gson leaves this null when the reply has no data key, so check it before calling getList or
     * getTotal.
     */
    public SearchData getData() {
        return data;
    }

    /**
     * 搜索数据（当前页列表和总数）
     */
    public static class SearchData {
        private List<SearchItem> list;
        /**
         * total counts all matches, so it can be larger than the size of list.
         */
        private int total;

        public List<SearchItem> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * 搜索结果条目
     */
    public static class SearchItem {
        /**
         * name may carry HTML such as <font color="red">关键词</font>; from is quark/ali/baidu/xunlei.
         */
        private String name;
        private String url;
        private String from;
        private String creatorName;
        private String gmtShare;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getFrom() {
            return from;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public String getGmtShare() {
            return gmtShare;
        }
    }
}
