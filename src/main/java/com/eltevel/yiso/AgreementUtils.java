/*
 * Reads the bundled user agreement from a raw resource into one string, and returns a fixed
 * fallback message if anything fails.
 */
package com.eltevel.yiso;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 用户协议工具类
 */
public final class AgreementUtils {

    private AgreementUtils() {
    }

    public static String getAgreementText(Context context) {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.user_agreement);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' appended and the result
                // ends with a newline.
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Exception e) {
            return "易搜用户协议内容加载失败，请稍后重试。";
        } finally {
            // Runs on both the normal and fallback return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
