/*
 * Runs the app's home screen. Users who have not accepted the user agreement are sent to the
 * agreement screen; everyone else gets a search box, a flow-wrapped hot-search list, a collapsible
 * search-history list and an announcement banner. Search history lives in the yiso_prefs
 * SharedPreferences as a JSON array under one key, newest first and at most 20 entries. Saving
 * rewrites that array and reloads it into the UI. Hot searches and the announcement arrive through
 * NetworkUtils callbacks, and every search, whether typed or tapped, goes through performSearch to
 * SearchResultActivity.
 */
package com.eltevel.yiso;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevel.yiso.adapter.HotSearchAdapter;
import com.eltevel.yiso.adapter.SearchHistoryAdapter;
import com.eltevel.yiso.model.HotSearchResponse;
import com.eltevel.yiso.network.NetworkUtils;

import app.net.PageSessionTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 主活动类，负责应用主界面，包括搜索功能、热搜显示、搜索历史管理等
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
    // 日志标签，用于调试信息输出
    private static final String TAG = "MainActivity";
    // 搜索历史存储的SharedPreferences键名
    private static final String KEY_SEARCH_HISTORY = "search_history";
    // SharedPreferences文件名
    private static final String PREFS_NAME = "yiso_prefs";

    // 搜索输入框，用于用户输入搜索关键词
    private EditText searchEditText;
    // 搜索按钮，用于触发搜索操作
    private Button searchButton;
    // 清空搜索历史按钮
    private ImageView clearHistoryButton;
    // 搜索历史展开/收起按钮
    private ImageView expandHistoryButton;
    // Gson实例，用于JSON序列化和反序列化
    private Gson gson;

    // 热搜数据列表
    private List<HotSearchResponse.HotSearchItem> hotSearchItems;
    // 热搜适配器，用于显示热搜列表
    private HotSearchAdapter hotSearchAdapter;
    // 热搜RecyclerView，使用FlexboxLayoutManager实现流式布局
    private RecyclerView hotSearchRecyclerView;

    // 搜索历史数据列表
    private List<String> searchHistoryItems;
    // 搜索历史适配器，用于显示搜索历史列表
    private SearchHistoryAdapter searchHistoryAdapter;
    // 搜索历史RecyclerView，使用FlexboxLayoutManager实现流式布局
    private RecyclerView searchHistoryRecyclerView;
    // 搜索历史区域容器
    private LinearLayout searchHistorySection;
    // 是否展开搜索历史的标志
    private boolean isHistoryExpanded = false;

    // 公告布局容器
    private View announcementLayout;
    // 公告文本视图
    private TextView announcementText;

    /**
     * 清空搜索历史，删除所有已保存的搜索记录
     */
    private void clearSearchHistory() {
        // 获取SharedPreferences实例
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // 清空搜索历史数据，写入空JSON数组
        prefs.edit().putString(KEY_SEARCH_HISTORY, "[]").apply();

        // 清空搜索历史列表
        searchHistoryItems.clear();
        // 通知适配器数据已更新
        searchHistoryAdapter.notifyDataSetChanged();
        // 更新搜索历史区域的显示状态
        updateSearchHistoryVisibility();

        // 显示清空成功的提示信息
        Toast.makeText(this, "搜索历史已清空", Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化界面组件，设置RecyclerView、适配器和点击监听器
     */
    private void initViews() {

        // 获取搜索输入框并禁用滚动条
        searchEditText = findViewById(R.id.searchEditText);
        // 禁用垂直和水平滚动条
        searchEditText.setVerticalScrollBarEnabled(false);
        searchEditText.setHorizontalScrollBarEnabled(false);
        searchEditText.setScroller(null);
        // 获取其他界面组件引用
        searchButton = findViewById(R.id.searchButton);
        searchHistorySection = findViewById(R.id.searchHistorySection);
        clearHistoryButton = findViewById(R.id.clearHistoryButton);
        expandHistoryButton = findViewById(R.id.expandHistoryButton);
        // 获取公告布局和文本组件
        announcementLayout = findViewById(R.id.announcementLayout);
        // The announcement layout may be absent, leaving announcementText null; loadAnnouncement
        // checks both before touching them.
        if (announcementLayout != null) {
            announcementText = announcementLayout.findViewById(R.id.announcementText);
        }

        // 初始化Gson实例，用于JSON操作
        gson = new Gson();

        // 初始化热搜RecyclerView和适配器
        hotSearchRecyclerView = findViewById(R.id.hotSearchRecyclerView);
        // This list goes to the adapter and is afterwards only cleared and refilled, never
        // reassigned, before notifyDataSetChanged.
        hotSearchItems = new ArrayList<>();
        hotSearchAdapter = new HotSearchAdapter(hotSearchItems);

        // 使用FlexboxLayoutManager实现流式布局
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        // Row direction with wrapping, packed to the start, lets tags of different widths flow
        // onto as many lines as they need.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        hotSearchRecyclerView.setLayoutManager(flexboxLayoutManager);
        hotSearchRecyclerView.setAdapter(hotSearchAdapter);

        // 设置热搜点击监听器，点击后自动填充搜索框并触发搜索
        hotSearchAdapter.setOnHotSearchClickListener(new HotSearchAdapter.OnHotSearchClickListener() {
            // The title goes into the text box first because performSearch reads its keyword from
            // searchEditText, not from the clicked item.
            @Override
            public void onHotSearchClick(String searchTitle) {
                // 将热搜内容填入搜索框
                searchEditText.setText(searchTitle);
                // 执行搜索操作
                performSearch();
            }
        });

        // 初始化搜索历史RecyclerView和适配器
        searchHistoryRecyclerView = findViewById(R.id.searchHistoryRecyclerView);
        // As with the hot list, this list is handed to its adapter and then only cleared and
        // refilled, by loadSearchHistory and clearSearchHistory.
        searchHistoryItems = new ArrayList<>();
        searchHistoryAdapter = new SearchHistoryAdapter(searchHistoryItems);

        // 使用FlexboxLayoutManager实现流式布局
        FlexboxLayoutManager historyFlexboxLayoutManager = new FlexboxLayoutManager(this);
        // A second FlexboxLayoutManager is needed because a RecyclerView layout manager can be
        // attached to only one RecyclerView at a time.
        historyFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        historyFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        historyFlexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        searchHistoryRecyclerView.setLayoutManager(historyFlexboxLayoutManager);
        searchHistoryRecyclerView.setAdapter(searchHistoryAdapter);

        // 设置搜索历史点击监听器，点击后自动填充搜索框并触发搜索
        searchHistoryAdapter.setOnHistoryClickListener(new SearchHistoryAdapter.OnHistoryClickListener() {
            // The term goes through the text box like a typed one, and performSearch saves it
            // again, which moves it to the front of history.
            @Override
            public void onHistoryClick(String searchTerm) {
                // 将搜索历史内容填入搜索框
                searchEditText.setText(searchTerm);
                // 执行搜索操作
                performSearch();
            }
        });

        // 设置清空搜索历史按钮的点击监听器
        clearHistoryButton.setOnClickListener(new MainActivityClickListener(this, 0));
        // 设置搜索历史展开/收起按钮的点击监听器
        expandHistoryButton.setOnClickListener(new MainActivityClickListener(this, 1));

        // 设置设置按钮的点击监听器，跳转到设置页面
        ImageView settingsButton = findViewById(R.id.settingsButton);
        // The settings button is optional in the layout and only gets a listener when it is found.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new MainActivityClickListener(this, 2));
        }
    }

    // 供监听器类调用的静态入口
    public static void handleClearHistoryClick(MainActivity activity, View view) {
        // These static entries take the activity as an argument so a listener class outside this
        // one can call its private methods; the view argument is not used.
        activity.clearSearchHistory();
    }

    public static void handleExpandHistoryClick(MainActivity activity, View view) {
        activity.toggleSearchHistory();
    }

    public static void openSettingsFromClick(MainActivity activity, View view) {
        activity.openSettings();
    }

    private void openSettings() {
        // 创建跳转到设置页面的Intent
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * 检查用户是否已接受用户协议
     */
    private boolean isAgreementAccepted() {
        // Acceptance is read from the same yiso_prefs file that holds search history, using the
        // check defined in UserAgreementActivity.
        return UserAgreementActivity.isAgreementAccepted(
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        );
    }

    /**
     * 设置活动的布局文件
     * @param savedInstanceState Activity重建时的保存状态，如果不为null，则表示Activity正在重建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 调用父类的onCreate方法
        super.onCreate(savedInstanceState);
        
        // 检查是否已接受用户协议，如果没有，启动用户协议页面并关闭当前页面
        if (!isAgreementAccepted()) {
            // Calling finish() inside onCreate makes the system go straight to onDestroy, so
            // onResume does not run. Its loadSearchHistory would need the fields set up in
            // initViews, which is skipped here. The return stops the rest of onCreate.
            startActivity(new Intent(this, UserAgreementActivity.class));
            finish();
            return;
        }
        
        // 获取版本名称，用于公告显示
        String currentVersion = "v2.0"; // 默认版本号
        // The version starts at a fixed default and is replaced by the installed package's
        // versionName when the lookup succeeds; a NameNotFoundException keeps the default.
        // Afterwards setContentView must come before initViews so findViewById finds the views,
        // and initViews must come before the listener, history and announcement steps, which use
        // the fields it sets.
        try {
            // 从PackageManager获取应用版本信息
            android.content.pm.PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 如果获取版本失败，使用默认版本号
        }

        // 设置主界面布局
        setContentView(R.layout.activity_main);

        // 初始化界面组件
        initViews();
        // 设置点击监听器
        setupClickListeners();
        // 加载搜索历史记录
        loadSearchHistory();
        // 使用当前版本加载公告
        loadAnnouncement(currentVersion);

        // 初始化热搜数据
        loadHotSearchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause is reported to PageSessionTracker while holding a lock on its class object.
        synchronized (PageSessionTracker.class) {
            PageSessionTracker.onPagePause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows whatever history is stored when the user returns. Because
        // the reload ends in updateSearchHistoryVisibility, the history list is also collapsed
        // again.
        PageSessionTracker.onPageResume(this);
        // 返回页面时重新加载搜索历史
        loadSearchHistory();
    }

    /**
     * 设置搜索按钮的点击监听器
     */
    private void setupClickListeners() {
        // 设置搜索按钮点击监听器，点击时执行搜索操作
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
    }

    /**
     * 执行搜索操作，跳转到搜索结果页面
     */
    private void performSearch() {
        // 获取搜索输入框中的文本并去除首尾空格
        String keyword = searchEditText.getText().toString().trim();
        // 检查搜索关键词是否为空
        if (!keyword.isEmpty()) {
            // 保存搜索历史
            saveSearchHistory(keyword);

            // 跳转到搜索结果页面
            Intent intent = new Intent(this, SearchResultActivity.class);
            // 传递搜索关键词到搜索结果页面
            intent.putExtra("search_keyword", keyword);
            // 启动搜索结果Activity
            startActivity(intent);
        } else {
            // 搜索关键词为空时显示提示信息
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从网络加载热搜数据
     */
    private void loadHotSearchData() {
        // 调用网络工具类获取热搜数据
        NetworkUtils.getHotSearchData(16, new NetworkUtils.HotSearchCallback() {
            @Override
            public void onSuccess(List<HotSearchResponse.HotSearchItem> items) {
                // 成功获取到热搜数据
                Log.d(TAG, "加载了热搜: ");
                // 更新热搜按钮显示
                updateHotSearchButtons(items);
            }

            // On failure the hot searches already shown stay in place; only a log entry and a
            // toast with the error text are produced.
            @Override
            public void onFailure(String error) {
                // 获取热搜数据失败
                Log.e(TAG, "热搜数据加载失败: " + error);
                // 显示错误提示
                Toast.makeText(MainActivity.this, "加载热搜失败: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 更新热搜按钮，将热搜数据显示在界面上
     * @param items 热搜数据列表
     */
    private void updateHotSearchButtons(List<HotSearchResponse.HotSearchItem> items) {
        // Clearing before addAll makes the new items replace the old ones rather than append: 12
        // old items and 8 new ones leave 8.
        Log.d(TAG, "更新热搜数据，数量: " + items.size());
        // 清空原有的热搜数据
        hotSearchItems.clear();
        // 添加新的热搜数据
        hotSearchItems.addAll(items);
        // 通知适配器数据已更新
        hotSearchAdapter.notifyDataSetChanged();
        Log.d(TAG, "适配器数据更新完成，当前数据量: " + hotSearchItems.size());
    }

    /**
     * 加载搜索历史记录
     */
    private void loadSearchHistory() {
        // 获取SharedPreferences实例
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Any exception while parsing or migrating, such as malformed JSON making Gson throw
        // JsonSyntaxException, lands in the catch. The catch deletes the key and leaves an empty,
        // hidden history.
        try {
            // 获取新版本的JSON字符串存储
            String historyJson = prefs.getAll().get(KEY_SEARCH_HISTORY) instanceof Set ? null : prefs.getString(KEY_SEARCH_HISTORY, null);

            // A missing key, or an old string set under it (getString would throw on it), means no JSON
            // history has been written yet.
            if (historyJson != null) {
                // 从JSON字符串反序列化搜索历史列表
                Type listType = new TypeToken<List<String>>(){}.getType();
                // A stored JSON null parses to null, which is why the result is checked before
                // addAll.
                List<String> history = gson.fromJson(historyJson, listType);

                // 清空搜索历史列表
                searchHistoryItems.clear();
                // 如果反序列化结果不为空，添加到列表
                if (history != null) {
                    searchHistoryItems.addAll(history);
                }
            } else {
                // 尝试从旧版本的存储方式迁移数据
                Set<String> oldHistory = prefs.getStringSet(KEY_SEARCH_HISTORY, new LinkedHashSet<>());

                // A non-empty legacy string set is converted once into the JSON form, so later
                // loads take the JSON branch. The list order is the set's iteration order.
                if (!oldHistory.isEmpty()) {
                    // 将Set转换为List
                    List<String> history = new ArrayList<>(oldHistory);

                    // 保存为JSON格式（新版本）
                    String newJson = gson.toJson(history);
                    // Writing a string under the same key replaces the set, so the next getAll
                    // check finds a String and reads it as JSON.
                    prefs.edit().putString(KEY_SEARCH_HISTORY, newJson).apply();

                    // 清除旧版本的数据
                    prefs.edit().remove(KEY_SEARCH_HISTORY + "_old").apply();

                    // 更新内存中的历史记录
                    searchHistoryItems.clear();
                    searchHistoryItems.addAll(history);
                } else {
                    // 没有历史记录，清空列表
                    searchHistoryItems.clear();
                }
            }

            // 通知搜索历史适配器数据已更新
            searchHistoryAdapter.notifyDataSetChanged();

            // 根据搜索历史项目数量更新搜索历史区域的可见性
            updateSearchHistoryVisibility();
        } catch (Exception e) {
            // 记录加载搜索历史失败的错误日志
            Log.e(TAG, "加载搜索历史失败", e);
            // 清除损坏的数据并初始化为空列表
            prefs.edit().remove(KEY_SEARCH_HISTORY).apply();
            // The in-memory list is emptied along with the removed key, then the same notify and
            // visibility steps as the normal path run, so the history section hides.
            searchHistoryItems.clear();
            searchHistoryAdapter.notifyDataSetChanged();
            updateSearchHistoryVisibility();
        }
    }

    /**
     * 保存搜索历史记录
     * @param keyword 搜索关键词
     */
    private void saveSearchHistory(String keyword) {
        // 获取SharedPreferences实例
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // 从SharedPreferences中获取已保存的搜索历史JSON字符串，如果不存在则使用空JSON数组
        String historyJson = prefs.getString(KEY_SEARCH_HISTORY, "[]");

        // Malformed stored JSON makes Gson throw, and this catch only logs. That keyword is then
        // not saved, while performSearch still opens the results page.
        try {
            // 解析JSON字符串为搜索历史列表
            Type listType = new TypeToken<List<String>>(){}.getType();
            List<String> history = gson.fromJson(historyJson, listType);

            // 如果历史记录为空，创建新的列表
            if (history == null) {
                history = new ArrayList<>();
            }

            // 如果关键词已存在，先移除它（确保最新的搜索记录在最前面）
            history.remove(keyword);

            // 将新的搜索关键词添加到列表的开头（最新的记录在最前面）
            history.add(0, keyword);

            // 限制历史记录的数量，最多保存20条记录
            if (history.size() > 20) {
                // Trimming keeps the 20 newest entries. A full list of 20 plus a new keyword makes
                // 21, and subList(0, 20) drops the oldest at index 20. Repeating an existing
                // keyword only moves it to the front, so the size stays the same.
                history = history.subList(0, 20);
            }

            // 将搜索历史列表序列化为JSON字符串并保存到SharedPreferences
            String newHistoryJson = gson.toJson(history);
            // apply() updates the in-memory preferences at once, so the following
            // loadSearchHistory already sees the new array, refreshes the adapter and collapses
            // the section.
            prefs.edit().putString(KEY_SEARCH_HISTORY, newHistoryJson).apply();

            // 重新加载搜索历史，确保界面显示最新的历史记录
            loadSearchHistory();
        } catch (Exception e) {
            // 记录保存搜索历史失败的错误日志
            Log.e(TAG, "保存搜索历史失败", e);
        }
    }

    /**
     * 切换搜索历史记录的展开/收起状态
     */
    private void toggleSearchHistory() {
        // The flag only mirrors the current display; updateSearchHistoryVisibility resets it to
        // false whenever history is non-empty.
        isHistoryExpanded = !isHistoryExpanded;

        if (isHistoryExpanded) {
            searchHistoryRecyclerView.setVisibility(View.VISIBLE);
            expandHistoryButton.setImageResource(R.drawable.ic_expand_less);
        } else {
            searchHistoryRecyclerView.setVisibility(View.GONE);
            expandHistoryButton.setImageResource(R.drawable.ic_expand_more);
        }
    }

    /**
     * 更新搜索历史区域的可见性，根据历史记录数量决定是否显示
     */
    private void updateSearchHistoryVisibility() {
        // 检查搜索历史列表是否为空
        if (searchHistoryItems.isEmpty()) {
            // 如果历史记录为空，隐藏搜索历史区域
            searchHistorySection.setVisibility(View.GONE);
        } else {
            // 如果有历史记录，显示搜索历史区域
            searchHistorySection.setVisibility(View.VISIBLE);

            // 重置为收起状态，只显示标题
            isHistoryExpanded = false;
            // Every refresh that finds entries collapses the list, even if the user had expanded
            // it. The flag, the RecyclerView visibility and the arrow icon are all set here so
            // they stay in agreement.
            searchHistoryRecyclerView.setVisibility(View.GONE);
            expandHistoryButton.setImageResource(R.drawable.ic_expand_more);
        }
    }

    /**
     * 加载公告信息
     * @param currentVersion 当前应用版本号
     */
    private void loadAnnouncement(String currentVersion) {
        // 直接调用网络工具类获取公告
        NetworkUtils.getAnnouncement(new NetworkUtils.AnnouncementCallback() {
            // The version is passed to NetworkUtils after the callback. A null or empty
            // announcement hides the banner instead of showing an empty bar.
            @Override
            public void onSuccess(String announcement) {
                // 如果公告内容为空，隐藏公告布局
                if (announcement == null || announcement.isEmpty()) {
                    if (announcementLayout != null) {
                        announcementLayout.setVisibility(View.GONE);
                    }
                    return;
                }

                // 显示公告内容
                if (announcementLayout != null && announcementText != null) {
                    // 设置公告文本
                    announcementText.setText(announcement);
                    // 显示公告布局
                    announcementLayout.setVisibility(View.VISIBLE);
                    // 设置选中状态，使文本可以滚动显示
                    announcementText.setSelected(true);
                }
            }

            // A failed load hides the banner the same way. The null check matches the optional
            // lookup in initViews.
            @Override
            public void onFailure(String error) {
                // 加载公告失败，记录错误日志并隐藏公告布局
                Log.e(TAG, "加载公告失败: " + error);
                if (announcementLayout != null) {
                    // 隐藏公告布局
                    announcementLayout.setVisibility(View.GONE);
                }
            }
        }, currentVersion);
    }

}
