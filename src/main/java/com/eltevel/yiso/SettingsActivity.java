/*
 * Runs the settings screen. It shows the installed version name and attaches
 * SettingsActivityClickListener instances to four setting rows and an optional back button. The
 * public static on... methods expose the private handlers to those listener classes. The handlers
 * share text, show an about dialog, show a fallback dialog that can open the official site, or
 * show the agreement. Declining the agreement replaces it with a strict confirmation dialog that
 * offers exiting through finishAffinity.
 */
package com.eltevel.yiso;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 设置页面Activity
 */
public class SettingsActivity extends AppCompatActivity {
    
    /**
     * Used in three places: the share text, the about dialog message and the ACTION_VIEW target in
     * openBrowser.
     */
    private static final String OFFICIAL_URL = "https://www.app-site.example";
    /**
     * Built once at class load by appending OFFICIAL_URL, so changing the URL also changes the
     * shared text.
     */
    private static final String SHARE_TEXT = "易搜最好用的云盘搜索引擎，永久免费，下载地址：" + OFFICIAL_URL;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // Must run after setContentView, otherwise findViewById returns null for every view.
        initViews();
    }
    
    private void initViews() {
        // 设置项点击事件
        LinearLayout itemShare = findViewById(R.id.item_share);
        LinearLayout itemFangmilu = findViewById(R.id.item_fangmilu);
        LinearLayout itemAgreement = findViewById(R.id.item_agreement);
        LinearLayout itemAbout = findViewById(R.id.item_about);
        
        // 设置版本号
        TextView tvVersion = findViewById(R.id.tvVersion);
        // getPackageInfo for this package can throw NameNotFoundException. Any exception falls
        // back to the label without a number instead of crashing onCreate.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // For example, a versionName of 2.1 produces the label followed by V 2.1.
            tvVersion.setText("当前版本 V " + versionName);
        } catch (Exception e) {
            tvVersion.setText("当前版本");
        }
        
        // 分享到朋友
        itemShare.setOnClickListener(new SettingsActivityClickListener(this, 2));
        
        // 防迷路
        itemFangmilu.setOnClickListener(new SettingsActivityClickListener(this, 3));
        
        // 用户协议
        itemAgreement.setOnClickListener(new SettingsActivityClickListener(this, 4));
        
        // 关于我们
        itemAbout.setOnClickListener(new SettingsActivityClickListener(this, 5));
        
        // 返回按钮
        ImageView backButton = findViewById(R.id.backButton);
        // The back button is null-checked as optional in the layout. The four rows are not
        // checked, and would throw NullPointerException if missing.
        if (backButton != null) {
            backButton.setOnClickListener(new SettingsActivityClickListener(this, 0));
        }
    }
    
    // 供监听器类调用的静态入口
    public static void onFallbackCloseClick(AlertDialog dialog, View view) {
        // Static and dialog-only, so a listener holding just the dialog can close it.
        dismissFallbackDialog(dialog, view);
    }
    
    public static void onMustAgreeAcceptClick(DialogInterface dialog, int which) {
        dismissMustAgreeDialog(dialog, which);
    }
    
    public static void onBackButtonClick(SettingsActivity activity, View view) {
        // The view argument passed into these private helpers is ignored; it only matches the
        // click-listener shape.
        activity.finishFromClick(view);
    }
    
    public static void onAboutItemClick(SettingsActivity activity, View view) {
        activity.showAboutFromClick(view);
    }
    
    public static boolean onConfirmDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return blockConfirmDialogKey(dialog, keyCode, event);
    }
    
    public static void onMustAgreeExitClick(SettingsActivity activity, DialogInterface dialog, int which) {
        activity.exitFromMustAgreeDialog(dialog, which);
    }
    
    public static void onConfirmOkClick(AlertDialog dialog, View view) {
        dismissConfirmDialog(dialog, view);
    }
    
    public static void onFallbackOpenClick(SettingsActivity activity, AlertDialog dialog, View view) {
        activity.openBrowser(dialog, view);
    }
    
    public static void onShareItemClick(SettingsActivity activity, View view) {
        activity.shareFromClick(view);
    }
    
    public static void onAgreementItemClick(SettingsActivity activity, View view) {
        activity.showAgreementFromClick(view);
    }
    
    public static void onConfirmDialogShow(SettingsActivity activity, View view, AlertDialog dialog, DialogInterface dialogInterface) {
        activity.bindConfirmButtons(view, dialog, dialogInterface);
    }
    
    public static void onAgreementDialogShow(SettingsActivity activity, View view, AlertDialog dialog, DialogInterface dialogInterface) {
        activity.bindAgreementButtons(view, dialog, dialogInterface);
    }
    
    public static void onAgreementDisagreeClick(SettingsActivity activity, AlertDialog dialog, View view) {
        activity.rejectAgreement(dialog, view);
    }
    
    public static void onFangmiluItemClick(SettingsActivity activity, View view) {
        activity.showFallbackFromClick(view);
    }
    
    public static void onConfirmCancelClick(SettingsActivity activity, View view) {
        activity.exitFromConfirmDialog(view);
    }
    
    public static void onAgreementAgreeClick(AlertDialog dialog, View view) {
        dismissAgreementDialog(dialog, view);
    }
    
    public static boolean onAgreementDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return blockAgreementDialogKey(dialog, keyCode, event);
    }
    
    private void shareFromClick(View view) {
        shareToFriends();
    }
    
    private void showFallbackFromClick(View view) {
        showFallbackDialog();
    }
    
    private void showAgreementFromClick(View view) {
        showAgreementDialogFlow();
    }
    
    private void showAboutFromClick(View view) {
        showAboutDialog();
    }
    
    private void finishFromClick(View view) {
        finish();
    }
    
    // 拦截协议弹窗的所有按键
    private static boolean blockAgreementDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true from a DialogInterface key listener marks the event as consumed. Every
        // key, Back included, is swallowed and cannot dismiss the dialog.
        return true;
    }
    
    private static void dismissAgreementDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    
    /**
     * The agreement dialog is dismissed first, so only the strict confirmation remains on screen.
     */
    private void rejectAgreement(AlertDialog dialog, View view) {
        dialog.dismiss();
        // This is the strict variant, so the user cannot leave the follow-up with Back or an
        // outside touch.
        showMustAgreeDialogStrict();
    }
    
    private static void dismissFallbackDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    
    private static void dismissMustAgreeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
    private void exitFromMustAgreeDialog(DialogInterface dialog, int which) {
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity, leaving the app.
        finishAffinity();
    }
    
    private static void dismissConfirmDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    
    private void exitFromConfirmDialog(View view) {
        // Same exit as the must-agree dialog, reached from the strict confirm dialog's view-click
        // path.
        finishAffinity();
    }
    
    // 拦截确认弹窗的所有按键
    private static boolean blockConfirmDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Like blockAgreementDialogKey, consumes every key so Back cannot close the confirm
        // dialog.
        return true;
    }
    
    /**
     * 分享到朋友
     */
    private void shareToFriends() {
        // ACTION_SEND with only EXTRA_TEXT and a text/plain type. Wrapping it in a chooser asks
        // the user to pick a target each time instead of using a saved default.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_friends)));
    }
    
    /**
     * 显示关于我们对话框
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("关于我们");
        builder.setMessage("易搜是一款专注于网盘资源搜索的应用，致力于为用户提供便捷的资源查找体验。\n官方网站：" + OFFICIAL_URL);
        // A null listener still gets the standard behavior of dismissing the dialog on click.
        builder.setPositiveButton("知道了", null);
        builder.create().show();
    }
    
    /**
     * 显示用户协议对话框
     */
    private void showAgreementDialogFlow() {
        // The same text source as UserAgreementActivity, so both screens show identical terms.
        String agreementText = AgreementUtils.getAgreementText(this);
        
        // Inflated with a null root because the dialog supplies its own container through setView.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_agreement, null);
        TextView dialogContent = contentView.findViewById(R.id.dialogContent);
        
        dialogContent.setText(agreementText);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentView);
        // Combined with setCanceledOnTouchOutside(false) and the key listener below, only the
        // layout's own buttons can close this dialog.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // 强制点击按钮才能关闭
        
        // 显示后绑定按钮
        dialog.setOnShowListener(new SettingsShowListener(this, contentView, dialog, 0));
        
        // 拦截返回键事件
        dialog.setOnKeyListener(new SettingsKeyListener(0));
        
        // The listeners must be attached before show(), or the show event fires without the button
        // binding.
        dialog.show();
    }
    
    /**
     * 绑定协议对话框按钮
     */
    private void bindAgreementButtons(View contentView, AlertDialog dialog, DialogInterface dialogInterface) {
        // The buttons are looked up in contentView, which already holds the inflated layout, so
        // the lookup does not depend on the dialog window.
        final Button btnAgree = contentView.findViewById(R.id.btnAgree);
        final Button btnDisagree = contentView.findViewById(R.id.btnDisagree);
        
        // 同意按钮：正常关闭
        btnAgree.setOnClickListener(new SettingsClickListener(dialog, 0));
        
        // 不同意按钮：关闭当前协议弹窗，并弹出提示信息弹窗
        btnDisagree.setOnClickListener(new ItemClickListener(this, dialog, 1));
    }
    
    /**
     * 打开浏览器
     */
    private void openBrowser(AlertDialog dialog, View view) {
        // startActivity throws ActivityNotFoundException when no app can handle the view intent.
        // The catch turns that into a short toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OFFICIAL_URL));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开浏览器", Toast.LENGTH_SHORT).show();
        }
        // Placed after the try/catch, so the fallback dialog closes whether or not a browser
        // opened.
        dialog.dismiss();
    }
    
    /**
     * 显示备用方案对话框
     */
    private void showFallbackDialog() {
        // The buttons are bound directly here rather than in a show listener, because the inflated
        // view is already available.
        View view = getLayoutInflater().inflate(R.layout.dialog_fallback, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        
        // The dialog must exist before the buttons are wired, because both listeners hold a
        // reference to it.
        final AlertDialog dialog = builder.create();
        
        Button btnOpen = view.findViewById(R.id.btnOpen);
        Button btnClose = view.findViewById(R.id.btnClose);
        
        btnOpen.setOnClickListener(new ItemClickListener(this, dialog, 0));
        btnClose.setOnClickListener(new SettingsClickListener(dialog, 1));
        
        // Unlike the agreement and confirm dialogs, this one stays cancelable by Back or an
        // outside touch.
        dialog.show();
    }
    
    /**
     * 显示必须同意对话框
     */
    private void showMustAgreeDialog() {
        // Uses the builder's own buttons and default cancelability, so Back can still dismiss it,
        // unlike showMustAgreeDialogStrict.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您需要同意并接受全部条款后才能开始使用");
        SettingsDialogClickListener agreeListener = new SettingsDialogClickListener();
        builder.setPositiveButton("同意", agreeListener);
        DialogClickListener exitListener = new DialogClickListener(this, 0);
        builder.setNegativeButton("退出", exitListener);
        builder.create().show();
    }
    
    /**
     * 显示严格的确认弹窗（点击其他地方不关闭，返回键禁用）
     */
    private void showMustAgreeDialogStrict() {
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Non-cancelable, with outside touches and all keys blocked, so the user must press one of
        // the layout's two buttons.
        builder.setCancelable(false);
        
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // 点击对话框外部不关闭
        
        // 显示后绑定按钮
        dialog.setOnShowListener(new SettingsShowListener(this, view, dialog, 1));
        
        // 拦截返回键事件
        dialog.setOnKeyListener(new SettingsKeyListener(1));

        dialog.show();
    }
    
    /**
     * 绑定确认弹窗按钮
     */
    private void bindConfirmButtons(View view, AlertDialog dialog, DialogInterface dialogInterface) {
        // The buttons come from the view passed in, which must be the dialog_confirm layout given
        // to setView.
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        
        // 确定按钮：关闭弹窗
        btnOk.setOnClickListener(new SettingsClickListener(dialog, 2));
        
        // 取消按钮：退出应用
        btnCancel.setOnClickListener(new SettingsActivityClickListener(this, 1));
    }
}
