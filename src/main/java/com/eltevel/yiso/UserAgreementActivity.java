/*
 * Shows the agreement text and records the user's choice. Agreeing writes a flag into the
 * yiso_prefs SharedPreferences, opens MainActivity and finishes this screen. Disagreeing finishes
 * the task through finishAffinity. isAgreementAccepted lets other code read the flag back.
 * onResume and onPause bracket each visible period with PageSessionTracker start and end calls.
 */
package com.eltevel.yiso;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.net.PageSessionTracker;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 用户协议页面Activity
 */
public class UserAgreementActivity extends AppCompatActivity {
    
    private static final String PREFS_NAME = "yiso_prefs";
    private static final String KEY_AGREEMENT_ACCEPTED = "agreement_accepted";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        
        initViews();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Only the end call is serialized on the tracker class's lock; the start call in onResume
        // is not.
        synchronized (PageSessionTracker.class) {
            PageSessionTracker.onPageEnd(this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each resume-to-pause span is reported once.
        PageSessionTracker.onPageStart(this);
    }
    
    // 供监听器类调用的静态入口
    public static void onDisagreeClick(UserAgreementActivity activity, View view) {
        activity.exitFromClick(view);
    }
    
    public static void onAgreeClick(UserAgreementActivity activity, View view) {
        activity.acceptFromClick(view);
    }
    
    private void initViews() {
        TextView agreementText = findViewById(R.id.agreementText);
        
        Button agreeButton = findViewById(R.id.agreeButton);
        Button disagreeButton = findViewById(R.id.disagreeButton);
        
        // 设置协议内容
        agreementText.setText(AgreementUtils.getAgreementText(this));
        
        // 同意按钮 - 保存同意状态并启动主页面
        agreeButton.setOnClickListener(new UserAgreementClickListener(this, 0));
        
        // 不同意按钮 - 退出应用
        disagreeButton.setOnClickListener(new UserAgreementClickListener(this, 1));
    }
    
    private void acceptFromClick(View view) {
        // Saved before navigating. apply() writes to disk asynchronously, but reads through the
        // same SharedPreferences instance see the new value immediately.
        saveAgreementStatus(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    
    private void exitFromClick(View view) {
        // Finishes this activity and those below it with the same affinity, leaving the app
        // without saving any flag.
        finishAffinity();
    }
    
    /**
     * 保存同意状态
     */
    private void saveAgreementStatus(boolean accepted) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_AGREEMENT_ACCEPTED, accepted).apply();
    }
    
    /**
     * 检查是否已同意协议
     */
    public static boolean isAgreementAccepted(SharedPreferences prefs) {
        // Returns false when the key was never written. The caller must pass the yiso_prefs file,
        // because that is the only place the flag is stored.
        return prefs.getBoolean(KEY_AGREEMENT_ACCEPTED, false);
    }
}
