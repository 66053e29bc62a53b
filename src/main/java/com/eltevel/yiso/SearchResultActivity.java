/*
 * Shows paged search results for a keyword, either typed here or passed in the launching intent,
 * narrowed by an optional source filter, and turns a tapped result into a share link that can be
 * copied or opened in a matching app. Each new search or filter change resets the paging fields
 * and the shared result list, then performSearch sends page 1, and scrolling near the end asks for
 * the next page. SearchCallback receives the HTTP result on OkHttp's worker thread and posts every
 * UI step to the main-thread handler, where a cancelled flag drops stale results. A share-link
 * answer of 205 opens a four-digit code dialog, and the token it returns is saved and sent as a
 * header on later searches. Submitted keywords are kept as a most-recent-first history in shared
 * preferences.
 */
package com.eltevel.yiso;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevel.yiso.adapter.FilterButtonAdapter;
import com.eltevel.yiso.adapter.SearchResultAdapter;
import com.eltevel.yiso.model.GetUrlResponse;
import com.eltevel.yiso.model.LoginResponse;
import com.eltevel.yiso.model.SearchResponse;
import com.eltevel.yiso.network.ApiUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.net.PageSessionTracker;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchResultActivity extends AppCompatActivity {
    
    private static final String TAG = "SearchResultActivity";
    private static final String PREFS_NAME = "yiso_prefs";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    
    private RecyclerView recyclerView;
    private RecyclerView filterRecyclerView;
    private ProgressBar progressBar;
    private TextView resultCountText;
    private EditText searchEditText;
    private ImageView searchButton;
    
    private SearchResultAdapter adapter;
    private FilterButtonAdapter filterAdapter;
    /**
     * The same list instance is handed to the adapter in initData, so it is cleared and appended
     * to in place rather than reassigned, and changes are announced with notifyDataSetChanged.
     */
    private List<SearchResponse.SearchItem> searchItems;
    private List<FilterButtonAdapter.FilterItem> filterItems;
    
    private OkHttpClient httpClient;
    private Gson gson;
    private Handler mainHandler;
    /**
     * Created on first use and reused for every share-link request; it is not cancelable, so each
     * outcome of that request has to hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * The request in flight, kept so that a new page-1 search can mark it cancelled; it is null
     * until the first request is enqueued.
     */
    private SearchCallback searchCallback;
    
    private String searchKeyword;
    private String currentFrom = null; // null表示全部
    /**
     * Last page that loaded successfully; it is set only in handleSearchResponse, or reset to 1 by
     * a new search or filter.
     */
    private int currentPage = 1;
    /**
     * True from the moment a request is started until its callback or the request-build failure
     * clears it; it gates both the scroll trigger and loadNextPage.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once the list holds totalCount items or a page comes back empty, and is set
     * true again by each new search or filter.
     */
    private boolean hasMoreData = true;
    /**
     * Total reported by the server with page 1 and compared against the list size to decide
     * whether more pages exist; later pages do not update it.
     */
    private int totalCount = 0;
    /**
     * Wall-clock start of the latest request, read on the callback thread to keep the loading
     * indicator up for at least 500 ms.
     */
    private long searchStartTime = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        
        // 获取传递的搜索关键词
        searchKeyword = getIntent().getStringExtra("search_keyword");
        // A missing extra becomes an empty keyword, and the first search in onCreate still runs
        // with it, unlike performSearchAction, which refuses blank input.
        if (searchKeyword == null) {
            searchKeyword = "";
        }
        
        // Views must exist before initData attaches the adapter, and the adapter, client and
        // handler must exist before performSearch(1) uses them.
        initViews();
        initData();
        performSearch(1);
    }
    
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        filterRecyclerView = findViewById(R.id.filterRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        resultCountText = findViewById(R.id.resultCountText);
        searchEditText = findViewById(R.id.searchEditText);
        searchButton = findViewById(R.id.searchButton);
        
        // 禁止EditText显示滚动条
        searchEditText.setVerticalScrollBarEnabled(false);
        searchEditText.setHorizontalScrollBarEnabled(false);
        searchEditText.setScroller(null);
        
        // 设置搜索框文本
        searchEditText.setText(searchKeyword);
        
        // 设置返回按钮
        findViewById(R.id.backButton).setOnClickListener(new SearchResultClickListener(this, 0));
        
        // 搜索按钮点击事件
        searchButton.setOnClickListener(new SearchResultClickListener(this, 1));
        
        // 搜索框回车事件
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The listener returns true for every editor action, so the default handling of that
            // action does not run; the search goes through the same checks as the button.
            performSearchAction();
            return true;
        });
        
        // 设置列表结果RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        // 设置过滤按钮RecyclerView
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        
        // 初始化过滤按钮
        initFilterButtons();
        
        // 滚动监听，接近列表底部时加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                
                // getItemCount returns the number of rows in the bound adapter, not only the rows
                // on screen.
                int visibleItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findLastVisibleItemPosition();
                
                // Example: with 20 rows and the last visible at position 18, 18 >= 20 - 2 calls
                // loadNextPage; onScrolled fires repeatedly while scrolling, so the isLoading
                // check is what keeps it to one request per page.
                if (!isLoading && hasMoreData) {
                    // 滚动到倒数第2项附近时加载下一页
                    if (pastVisibleItems >= visibleItemCount - 2) {
                        loadNextPage();
                    }
                }
            }
        });
    }
    
    /**
     * 初始化过滤按钮
     */
    private void initFilterButtons() {
        // Arrays.asList gives a fixed-size list; the first entry's null key means no source
        // filter, and the other keys are the values sent as the from parameter and matched in
        // getFromDisplayName and openWithApp.
        filterItems = Arrays.asList(
            new FilterButtonAdapter.FilterItem("全部", null),
            new FilterButtonAdapter.FilterItem("夸克", "quark"),
            new FilterButtonAdapter.FilterItem("阿里", "ali"),
            new FilterButtonAdapter.FilterItem("百度", "baidu"),
            new FilterButtonAdapter.FilterItem("迅雷", "xunlei")
        );
        
        filterAdapter = new FilterButtonAdapter(filterItems);
        filterRecyclerView.setAdapter(filterAdapter);
        filterAdapter.setOnFilterClickListener(new SearchResultListeners(this));
    }
    
    private void initData() {
        searchItems = new ArrayList<>();
        adapter = new SearchResultAdapter(searchItems);
        recyclerView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(new SearchResultListeners(this));
        
        // One client and one Gson instance serve every request of this screen, and mainHandler
        // carries callback work back to the UI thread.
        httpClient = new OkHttpClient();
        gson = new Gson();
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    // 供监听器类调用的静态入口
    public static void onBackClick(SearchResultActivity activity, View view) {
        activity.closeActivity(view);
    }
    
    public static void onSearchClick(SearchResultActivity activity, View view) {
        activity.handleSearchClick(view);
    }
    
    public static void onFilterSelected(SearchResultActivity activity, String from) {
        activity.applyFilter(from);
    }
    
    public static void onSearchItemClick(SearchResultActivity activity, SearchResponse.SearchItem item) {
        activity.handleSearchItemClick(item);
    }
    
    public static void copyShareLink(SearchResultActivity activity, String shareUrl, View view) {
        activity.copyLinkToClipboard(shareUrl, view);
    }
    
    public static void openShareWithApp(SearchResultActivity activity, String from, String shareUrl, View view) {
        activity.openShareLink(from, shareUrl, view);
    }
    
    public static void onVerifySubmit(SearchResultActivity activity, EditText codeInput, AlertDialog dialog, View view) {
        activity.verifyCode(codeInput, dialog, view);
    }
    
    public static void dismissShareDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    
    public static void dismissVerificationDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    
    private void handleSearchClick(View v) {
        performSearchAction();
    }
    
    private void performSearchAction() {
        // Blank or whitespace-only input stops here with a toast and leaves the current results
        // and paging untouched.
        String text = searchEditText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // currentFrom is not reset, so a new keyword is searched within the source filter already
        // selected.
        searchKeyword = text;
        saveSearchHistory(text);
        
        // 重新搜索
        currentPage = 1;
        hasMoreData = true;
        // The list is emptied before the request so old results vanish while page 1 loads;
        // performSearch(1) also cancels any request still running.
        searchItems.clear();
        adapter.notifyDataSetChanged();
        performSearch(1);
    }
    
    private void applyFilter(String from) {
        // The keyword used is the last submitted one in searchKeyword, not whatever text is
        // currently typed in the box.
        currentFrom = from;
        currentPage = 1;
        hasMoreData = true;
        searchItems.clear();
        adapter.notifyDataSetChanged();
        performSearch(1);
    }
    
    private void closeActivity(View v) {
        finish();
    }
    
    private void handleSearchItemClick(SearchResponse.SearchItem item) {
        handleItemClick(item);
    }
    
    /**
     * 执行搜索
     * @param pageNum 页码
     */
    private void performSearch(int pageNum) {
        // A call for a later page made while isLoading is set does nothing and sends no request. A
        // new search (page 1) replaces the running request instead: its callback is cancelled and
        // does nothing more, so its loading row is removed here. isLoading is cleared only by the
        // exception path below or by the response callback.
        if (isLoading) {
            if (pageNum > 1) {
                return;
            }
            searchCallback.canceled = true;
            adapter.setLoading(false);
        }
        
        isLoading = true;
        // Overwritten by every request and read by SearchCallback.onResponse to work out how much
        // of the minimum display time is left.
        searchStartTime = System.currentTimeMillis();
        
        // 显示加载状态
        if (pageNum == 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            adapter.setLoading(true);
        }
        
        try {
            // 构建请求URL
            String encodedKeyword = java.net.URLEncoder.encode(searchKeyword, "UTF-8");
            // URLEncoder uses form encoding, so a keyword "a b" is sent as "a+b"; pageNum is
            // appended as a plain number.
            String url = ApiUtils.apiUrl("https://api.yiso.eu.org/api/app/search?name=" + encodedKeyword + "&pageNum=" + pageNum);
            
            // 如果有from参数，添加到URL中
            if (currentFrom != null && !currentFrom.isEmpty()) {
                // The from value is appended without encoding; the filter keys in
                // initFilterButtons are plain lowercase words, and a null or empty key sends no
                // parameter, which means all sources.
                url += "&from=" + currentFrom;
            }
            
            Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10; SM-G975F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36")
                .addHeader("Accept", "application/json, text/plain, */*")
                .addHeader("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
                .addHeader("Referer", "https://yiso.fun/");
            
            // 添加satoken请求头（如果已保存）
            String savedToken = ApiUtils.getToken(this);
            // The token is sent only when one was saved, so searches made before any code
            // verification go without it.
            if (savedToken != null && !savedToken.isEmpty()) {
                requestBuilder.addHeader("satoken", savedToken);
            }
            
            Request request = requestBuilder.build();

            // The field is replaced before enqueue so that a later page-1 search cancels this
            // request rather than the previous one.
            searchCallback = new SearchCallback(this, pageNum);
            httpClient.newCall(request).enqueue(searchCallback);
        } catch (Exception e) {
            // Reached when encoding fails or the request builder rejects the URL; nothing was
            // enqueued, so the loading state is undone here and currentPage stays as it was.
            Log.e(TAG, "构建请求失败", e);
            isLoading = false;
            if (pageNum == 1) {
                progressBar.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
            }
            Toast.makeText(this, "构建请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void handleSearchResponse(SearchResponse response, int pageNum) {
        // A body without code 200 or without data falls to the error toast and leaves currentPage,
        // hasMoreData and the list unchanged, so the next scroll can ask for the same page again.
        if (response.getCode() == 200 && response.getData() != null) {
            currentPage = pageNum;
            List<SearchResponse.SearchItem> items = response.getData().getList();
            
            if (pageNum == 1) {
                searchItems.clear();
                // totalCount is taken only from page 1 and kept for later pages.
                totalCount = response.getData().getTotal();
                updateResultCount();
            }
            
            if (items != null && !items.isEmpty()) {
                searchItems.addAll(items);
                adapter.notifyDataSetChanged();
                
                // 判断是否还有更多数据
                int currentTotal = searchItems.size();
                // Example with pages of 20 and a total of 45: 20 < 45 and 40 < 45 keep paging on,
                // then 45 < 45 is false after the third page and scrolling stops requesting.
                hasMoreData = currentTotal < totalCount;
                
                Log.d(TAG, "当前页: " + pageNum + ", 当前数据量: " + currentTotal + ", 总数据量: " + totalCount);
            } else {
                // An empty or missing list ends paging even while the list is still below
                // totalCount.
                hasMoreData = false;
                if (pageNum == 1) {
                    Toast.makeText(this, "没有找到相关结果", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A missing message shows a fixed fallback text instead of the word null.
            String msg = response.getMsg() != null ? response.getMsg() : "未知错误";
            Toast.makeText(this, "搜索失败: " + msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * These public accessors let SearchCallback reach activity state from the network
     * callback.
     */
    public void setLoading(boolean loading) {
        // Called from SearchCallback's main-thread tasks; the activity's own paths assign
        // isLoading directly.
        isLoading = loading;
    }
    
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    
    public SearchResultAdapter getAdapter() {
        return adapter;
    }
    
    public Handler getMainHandler() {
        return mainHandler;
    }
    
    public long getSearchStartTime() {
        return searchStartTime;
    }
    
    public Gson getGson() {
        return gson;
    }
    
    /**
     * Entry point for SearchCallback into the private response handling; it changes the adapter's
     * list, so it has to run on the main thread.
     */
    public void onSearchResponse(SearchResponse response, int pageNum) {
        handleSearchResponse(response, pageNum);
    }
    
    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        if (hasMoreData && !isLoading) {
            // currentPage names the last page that loaded, so a page that fails is asked for again.
            // Pages start at 1.
            performSearch(currentPage + 1);
        }
    }
    
    private void updateResultCount() {
        // Called only for page 1, so the text shows the server total, not how many rows have
        // loaded.
        resultCountText.setText("共找到 " + totalCount + " 个结果");
    }
    
    private void handleItemClick(SearchResponse.SearchItem item) {
        String url = item.getUrl();
        // Items without a URL are refused before any dialog or network call.
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "链接无效", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 显示加载指示器
        showProgressDialog("正在获取分享链接...");
        
        // clickedItem keeps the item's source key so the share dialog can label the open button
        // and pick the app.
        final SearchResponse.SearchItem clickedItem = item;
        // Both callback methods hide the progress dialog before anything else, because the user
        // cannot dismiss it.
        ApiUtils.getShareUrlWithContext(url, new ApiUtils.GetUrlCallback() {
            @Override
            public void onResponse(GetUrlResponse response) {
                hideProgressDialog();
                // Code 205 only opens the verification dialog; after a successful code the item
                // has to be tapped again, since nothing here repeats the link request.
                if (response.getCode() == 200) {
                    // 成功获取分享链接，显示分享弹窗
                    showShareDialog(response.getData(), clickedItem.getFrom());
                } else if (response.getCode() == 205) {
                    // 需要验证码
                    showVerificationDialog();
                } else {
                    // 其他错误
                    Toast.makeText(SearchResultActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                Toast.makeText(SearchResultActivity.this, "获取链接失败: " + error, Toast.LENGTH_SHORT).show();
            }
        }, this);
    }
    
    private void showProgressDialog(String message) {
        // Built once, with its message replaced on each call, so repeated requests reuse one
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    
    private void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so onDestroy can
        // call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    private String getFromDisplayName(String from) {
        if (from == null || from.isEmpty()) {
            return "未知";
        }
        
        // Matching is case-insensitive through toLowerCase; an unknown key is returned as it is,
        // and null or empty gives a fixed placeholder.
        switch (from.toLowerCase()) {
            case "quark":
                return "夸克";
            case "ali":
                return "阿里";
            case "baidu":
                return "百度";
            case "xunlei":
                return "迅雷";
            default:
                return from;
        }
    }
    
    private void showShareDialog(String shareUrl, String from) {
        // 加载自定义布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_share_link, null);
        
        TextView shareUrlText = dialogView.findViewById(R.id.shareUrlText);
        Button copyButton = dialogView.findViewById(R.id.copyButton);
        Button openButton = dialogView.findViewById(R.id.openButton);
        Button closeButton = dialogView.findViewById(R.id.closeButton);
        
        // 设置链接文本
        shareUrlText.setText(shareUrl);
        
        // 设置打开按钮文本
        String displayName = getFromDisplayName(from);
        // An unknown source key appears verbatim in the button text, because getFromDisplayName
        // returns it unchanged.
        openButton.setText("打开" + displayName + "网盘");

        // 创建对话框（设置不可点击外部关闭和不可返回键关闭）
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create();

        // 复制链接按钮点击事件
        copyButton.setOnClickListener(new ItemClickListener(this, shareUrl, 2));

        // 打开按钮点击事件
        openButton.setOnClickListener(new SearchDialogClickListener(this, from, shareUrl, 0));

        // 关闭按钮点击事件
        closeButton.setOnClickListener(new AlertDialogClickListener(dialog, 0));

        // Back and outside touches do not close it; the copy and open listeners are not given the
        // dialog, so it stays open after either, and only the close listener receives it.
        dialog.show();
    }
    
    private void copyLinkToClipboard(String shareUrl, View v) {
        android.content.ClipboardManager clipboard = 
            (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        android.content.ClipData clip = 
            android.content.ClipData.newPlainText("分享链接", shareUrl);
        // The toast confirms the copy on every call, and the clip carries a fixed label.
        clipboard.setPrimaryClip(clip);
        Toast.makeText(SearchResultActivity.this, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
    
    private void openShareLink(String from, String shareUrl, View v) {
        openWithApp(from, shareUrl);
    }
    
    private void openWithApp(String from, String url) {
        // Without a source key the link goes straight to the browser and is not copied to the
        // clipboard, unlike the app path below.
        if (from == null || from.isEmpty()) {
            openWithBrowser(url);
            return;
        }
        
        // 复制链接到剪贴板
        android.content.ClipboardManager clipboard = 
            (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("分享链接", url);
        // The link is copied first because the launch intent used below opens the app's start
        // screen without the URL; an unknown key is copied too before falling back to the browser.
        clipboard.setPrimaryClip(clip);
        
        // 根据来源映射到网盘App的包名
        String packageName = null;
        String displayName = getFromDisplayName(from);
        
        switch (from.toLowerCase()) {
            case "quark":
                packageName = "com.quark.browser";
                break;
            case "ali":
                packageName = "com.alicloud.databox";
                break;
            case "baidu":
                packageName = "com.baidu.netdisk";
                break;
            case "xunlei":
                packageName = "com.xunlei.downloadprovider";
                break;
            default:
                // 未知来源，使用浏览器打开
                openWithBrowser(url);
                return;
        }
        
        // 尝试打开对应的App
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry, which leads to the browser fallback.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK starts the other app in its own task rather than on this activity's
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(this, "正在打开" + displayName + "网盘，链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "未检测到" + displayName + "网盘App，将使用浏览器打开", Toast.LENGTH_SHORT).show();
                openWithBrowser(url);
            }
        } catch (Exception e) {
            Log.e(TAG, "打开App失败", e);
            // Any launch error also falls back to the browser, which has its own catch and only
            // shows a toast.
            openWithBrowser(url);
        }
    }
    
    private void openWithBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse does not validate; when no app can handle the link, startActivity throws
            // and the catch below shows the message.
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开链接: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showVerificationDialog() {
        // 使用自定义布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_verification, null);
        
        EditText codeInput = dialogView.findViewById(R.id.codeInput);
        Button submitButton = dialogView.findViewById(R.id.submitButton);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create();

        // 提交按钮
        submitButton.setOnClickListener(new SearchDialogClickListener(this, codeInput, dialog, 1));

        // 取消按钮
        cancelButton.setOnClickListener(new AlertDialogClickListener(dialog, 1));

        // Not cancelable, so it closes through the cancel listener or a successful verification; a
        // wrong code keeps it open for another try.
        dialog.show();
    }
    
    private void verifyCode(EditText codeInput, AlertDialog dialog, View v) {
        String code = codeInput.getText().toString().trim();
        // Only input that passes validateCode reaches the server; anything else shows a toast and
        // leaves the dialog open.
        if (validateCode(code)) {
            submitVerificationCode(code, dialog);
        } else {
            Toast.makeText(SearchResultActivity.this, "请输入4位数字验证码", Toast.LENGTH_SHORT).show();
        }
    }
    
    private boolean validateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // 判断4位数字
        Pattern pattern = Pattern.compile("^\\d{4}$");
        // The pattern is compiled on each call, and matches() needs the whole string to fit:
        // "0123" passes, while "123", "12345" and "12a4" fail.
        Matcher matcher = pattern.matcher(code);
        return matcher.matches();
    }
    
    private void submitVerificationCode(String code, AlertDialog dialog) {
        // 显示加载提示
        Toast.makeText(this, "正在验证...", Toast.LENGTH_SHORT).show();

        ApiUtils.loginByCode(code, new ApiUtils.LoginCallback() {
            @Override
            public void onResponse(LoginResponse response) {
                // Code 200 without a token value counts as failure: the server message is shown
                // and the dialog stays open.
                if (response.getCode() == 200) {
                    // 验证成功，保存tokenValue
                    if (response.getData() != null && response.getData().getTokenValue() != null) {
                        // The saved token is what performSearch reads back through
                        // ApiUtils.getToken and sends as the satoken header.
                        ApiUtils.saveToken(SearchResultActivity.this, response.getData().getTokenValue());
                        Toast.makeText(SearchResultActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(SearchResultActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 验证失败
                    Toast.makeText(SearchResultActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(SearchResultActivity.this, "验证失败: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void saveSearchHistory(String keyword) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The history is stored as a JSON array of strings; a missing key starts from an empty
        // array.
        String historyJson = prefs.getString(KEY_SEARCH_HISTORY, "[]");
        
        try {
            Type type = new TypeToken<List<String>>(){}.getType();
            // Gson returns null for input such as an empty string, hence the check; malformed JSON
            // throws and is caught below, leaving the stored history unchanged.
            List<String> history = gson.fromJson(historyJson, type);
            if (history == null) {
                history = new ArrayList<>();
            }
            
            // 移除重复项
            history.remove(keyword);
            // 添加到列表开头
            history.add(0, keyword);
            // 只保留最新的20条
            if (history.size() > 20) {
                // Example: with 20 stored entries a new keyword makes 21, and the oldest entry at
                // index 20 is dropped; a repeated keyword is removed first, so it moves to the
                // front instead of appearing twice.
                history = history.subList(0, 20);
            }
            
            String newHistoryJson = gson.toJson(history);
            // apply writes in the background, so saving does not block the click that started the
            // search.
            prefs.edit().putString(KEY_SEARCH_HISTORY, newHistoryJson).apply();
        } catch (Exception e) {
            Log.e(TAG, "保存搜索历史失败", e);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pause reporting runs while holding the tracker's class lock, and resume below is called
        // without it.
        synchronized (PageSessionTracker.class) {
            PageSessionTracker.onPagePause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PageSessionTracker.onPageResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the non-cancelable progress dialog so it is not left on a destroyed activity
        // while a share-link request is still out.
        hideProgressDialog();
    }

    /**
     * One instance is created per request in performSearch; its static entry points are called
     * from main-thread tasks and do nothing once canceled is set.
     */
    static class SearchCallback implements Callback {
        final SearchResultActivity activity;
        final int pageNum;
        // Set on the main thread when a new search replaces this request; its results are then ignored.
        boolean canceled;

        public SearchCallback(SearchResultActivity activity, int pageNum) {
            this.activity = activity;
            this.pageNum = pageNum;
        }

        // 供主线程任务调用的静态入口
        public static void handleParsedResponse(SearchCallback callback, SearchResponse searchResponse, int pageNum) {
            // canceled is written and read on the main thread, so cancelling and these checks need
            // no synchronization.
            if (!callback.canceled) callback.handleParsedResponseImpl(searchResponse, pageNum);
        }

        public static void handleNetworkFailure(SearchCallback callback, int pageNum, IOException exception) {
            if (!callback.canceled) callback.handleNetworkFailureImpl(pageNum, exception);
        }

        public static void resetLoadingNow(SearchCallback callback, int pageNum) {
            if (!callback.canceled) callback.resetLoadingNowImpl(pageNum);
        }

        public static void resetLoadingAfterDelay(SearchCallback callback, int pageNum) {
            if (!callback.canceled) callback.resetLoadingAfterDelayImpl(pageNum);
        }

        public static void showHttpError(SearchCallback callback, Response response) {
            if (!callback.canceled) callback.showHttpErrorImpl(response);
        }

        public static void showParseError(SearchCallback callback) {
            if (!callback.canceled) callback.showParseErrorImpl();
        }

        private void handleNetworkFailureImpl(int pageNum, IOException exception) {
            // currentPage is left alone, so the failed page is requested again on the next scroll.
            this.activity.setLoading(false);
            if (pageNum == 1) {
                this.activity.getProgressBar().setVisibility(View.GONE);
            } else {
                this.activity.getAdapter().setLoading(false);
            }

            Toast.makeText(this.activity, "网络请求失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }

        private void resetLoadingNowImpl(int pageNum) {
            // Both reset methods do the same work; pageNum picks whether the full-screen bar or
            // the adapter's loading row is hidden.
            this.activity.setLoading(false);
            if (pageNum == 1) {
                this.activity.getProgressBar().setVisibility(View.GONE);
            } else {
                this.activity.getAdapter().setLoading(false);
            }
        }

        private void resetLoadingAfterDelayImpl(int pageNum) {
            this.activity.setLoading(false);
            if (pageNum == 1) {
                this.activity.getProgressBar().setVisibility(View.GONE);
            } else {
                this.activity.getAdapter().setLoading(false);
            }
        }

        private void handleParsedResponseImpl(SearchResponse searchResponse, int pageNum) {
            this.activity.onSearchResponse(searchResponse, pageNum);
        }

        private void showParseErrorImpl() {
            Toast.makeText(this.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
        }

        private void showHttpErrorImpl(Response response) {
            Toast.makeText(this.activity, "请求失败，状态码: " + response.code(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp calls this on its own worker thread, so all UI work is posted to the main
            // handler.
            Log.e(TAG, "网络请求失败", e);
            this.activity.getMainHandler().post(new SearchResultCallbackRunnable(this, this.pageNum, e));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // 保证加载提示最少显示500ms
            long elapsed = System.currentTimeMillis() - this.activity.getSearchStartTime();
            // Example: 200 ms after the start the delay is 300 ms; at 650 ms it is max(0, -150) =
            // 0 and the task is posted at once. This task is scheduled before the body is read.
            long delay = Math.max(0L, 500L - elapsed);
            if (delay > 0L) {
                this.activity.getMainHandler().postDelayed(new SearchResultPageRunnable(this, this.pageNum, 1), delay);
            } else {
                this.activity.getMainHandler().post(new SearchResultPageRunnable(this, this.pageNum, 0));
            }

            if (response.isSuccessful()) {
                // string() reads the whole body and closes it; this runs on the worker thread, so
                // the main thread never waits on the network.
                String responseData = response.body().string();
                Log.d(TAG, "响应数据: " + responseData);

                try {
                    // Parsing also runs off the main thread; a JSON syntax or type mismatch throws
                    // and is reported as a parse error, while the task scheduled above still runs.
                    SearchResponse searchResponse = this.activity.getGson().fromJson(responseData, SearchResponse.class);
                    this.activity.getMainHandler().post(new SearchResultCallbackRunnable(this, searchResponse, this.pageNum));
                } catch (Exception e) {
                    Log.e(TAG, "解析响应数据失败", e);
                    this.activity.getMainHandler().post(new CallbackTask(this, 2));
                }
            } else {
                Log.e(TAG, "请求失败，状态码: " + response.code());
                // The response is closed before being handed on; later only its status code is
                // read, and that value stays available after close.
                response.close();
                this.activity.getMainHandler().post(new ResponseRunnable(this, response, 0));
            }
        }
    }
}
