/*
 * Shows the splash screen and asks the server whether a newer version exists before moving on.
 * onCreate creates the OkHttp client and Gson, then checkVersion sends the installed version name
 * asynchronously. VersionCheckCallback parses the reply with this activity's Gson and returns
 * through the public static entries. The result is either MainActivity opening and the splash
 * finishing, or a non-cancelable update dialog. Accepting the update opens the download URL.
 * declineUpdate finishes the splash without starting the main screen.
 */
package com.eltevel.yiso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import androidx.appcompat.app.AppCompatActivity;

import com.eltevel.yiso.network.ApiUtils;

/**
 * 启动页面Activity
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * VersionCheckCallback logs under the same literal tag, so changing this value splits the log
     * output.
     */
    private static final String TAG = "SplashActivity";
    /**
     * Created in onCreate, immediately before checkVersion uses it.
     */
    private OkHttpClient httpClient;
    private Gson gson;
    
    /**
     * 版本检查响应
     */
    public static class VersionResponse {
        /**
         * Gson fills these private fields by name through reflection. handleVersionResponse
         * considers the update data only when code is 200.
         */
        private int code;
        private String msg;
        private VersionData data;
        
        public int getCode() {
            return code;
        }
        
        public String getMsg() {
            return msg;
        }
        
        public VersionData getData() {
            return data;
        }
        
        public void setCode(int code) {
            this.code = code;
        }
        
        public void setMsg(String msg) {
            this.msg = msg;
        }
        
        public void setData(VersionData data) {
            this.data = data;
        }
        
        /**
         * 版本数据
         */
        public static class VersionData {
            private double num;
            private String url;
            private String version;
            /**
             * Gson maps the JSON key isUpdate to this field. A missing key leaves it false, which
             * sends the user to MainActivity.
             */
            private boolean isUpdate;
            
            public double getNum() {
                return num;
            }
            
            public String getUrl() {
                return url;
            }
            
            public String getVersion() {
                return version;
            }
            
            public boolean isUpdate() {
                return isUpdate;
            }
            
            public void setNum(double num) {
                this.num = num;
            }
            
            public void setUrl(String url) {
                this.url = url;
            }
            
            public void setVersion(String version) {
                this.version = version;
            }
            
            public void setUpdate(boolean update) {
                isUpdate = update;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.getDecorView().setBackgroundColor(Color.WHITE); // 白色背景
        // Set on the window before super.onCreate; setStatusBarColor requires API level 21 or
        // higher.
        window.setStatusBarColor(Color.WHITE); // 白色状态栏
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        // 初始化HTTP客户端
        httpClient = new OkHttpClient();
        // Must be assigned before checkVersion, because the callback reads it through getGson on
        // its worker thread.
        gson = new Gson();
        
        // 检查版本更新
        checkVersion();
    }
    
    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // Any exception skips the check and opens the main screen. Examples are
        // NameNotFoundException from getPackageInfo and IllegalArgumentException from a malformed
        // URL in Request.Builder.
        try {
            // 获取当前版本号
            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            
            // 构建请求URL
            String url = ApiUtils.apiUrl("https://api.app-site.example/api/app/new/version?version=v" + currentVersion);
            
            Log.d(TAG, "正在检查版本: " + currentVersion);
            
            // 构建请求
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10; SM-G975F) AppleWebKit/537.36")
                    .build();
            
            // 发送异步请求
            httpClient.newCall(request).enqueue(new VersionCheckCallback(this));
            
        } catch (Exception e) {
            // Runs only if the request could not be built or queued. Failures of the request
            // itself reach the callback's onFailure instead.
            Log.e(TAG, "检查版本失败", e);
            jumpToMain();
        }
    }
    
    // 供监听器类和版本回调调用的静态入口
    public static void onDeclineUpdateClick(SplashActivity activity, DialogInterface dialog, int which) {
        activity.declineUpdate(dialog, which);
    }
    
    public static Gson getGson(SplashActivity activity) {
        // Exposes the private Gson to the callback class without widening the field.
        return activity.gson;
    }
    
    public static void openMain(SplashActivity activity) {
        activity.jumpToMain();
    }
    
    public static void promptUpdate(SplashActivity activity, String url, String version) {
        activity.showUpdateDialog(url, version);
    }
    
    /**
     * 进入主页面
     */
    private void jumpToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish after startActivity, so pressing Back from the main screen does not return to the
        // splash.
        finish();
    }
    
    /**
     * 拒绝更新
     */
    private void declineUpdate(DialogInterface dialog, int which) {
        // Only finishes the splash. MainActivity is not started, so nothing further opens.
        finish();
    }
    
    /**
     * 提示更新
     */
    private void showUpdateDialog(String url, String version) {
        // setCancelable(false) leaves only the two buttons to close the dialog. The message shows
        // the server's version string as is.
        new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage(version)
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    // Opens the server's URL with ACTION_VIEW, then finishes the splash without
                    // starting MainActivity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                })
                .setNegativeButton("暂不更新", new DialogClickListener(this, 1))
                .show();
    }
}
