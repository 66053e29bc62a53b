package com.eltevel.yiso.model;

/**
 * 验证码登录响应
 */
public class LoginResponse {
    /**
     * Gson fills these fields by JSON key: {code, msg, data:{tokenValue}}.
     */
    private int code;
    private String msg;
    private LoginData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginData getData() {
        return data;
    }

    /**
     * 登录数据
     */
    public static class LoginData {
        private String tokenValue;

        public String getTokenValue() {
            return tokenValue;
        }
    }
}
