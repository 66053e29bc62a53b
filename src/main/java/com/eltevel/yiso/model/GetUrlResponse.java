package com.eltevel.yiso.model;

/**
 * 获取分享链接响应
 */
public class GetUrlResponse {
    /**
     * Gson fills these fields by JSON key: {code, msg, data}. Code 200 carries the share link in
     * data; 205 means a verification code is needed.
     */
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
