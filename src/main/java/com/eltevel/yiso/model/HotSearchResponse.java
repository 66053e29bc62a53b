package com.eltevel.yiso.model;

import java.util.List;

/**
 * 热搜响应
 */
public class HotSearchResponse {
    /**
     * Gson fills these fields by JSON key: {code, msg, data:[{value}]}.
     */
    private int code;
    private String msg;
    private List<HotSearchItem> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<HotSearchItem> getData() {
        return data;
    }

    /**
     * 热搜词条
     */
    public static class HotSearchItem {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
