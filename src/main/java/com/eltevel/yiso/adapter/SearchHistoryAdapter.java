/*
 * Binds saved search queries to buttons and reports which query was tapped. Each bind attaches a
 * new AdapterClickListener of kind 1 holding the query string. The click reaches
 * handleHistoryClick through the static dispatchHistoryClick and goes on to the registered
 * listener, if one is set.
 */
package com.eltevel.yiso.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.yiso.R;

import java.util.List;

/**
 * 搜索历史列表适配器。
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {
    
    private List<String> searchHistoryItems;
    private OnHistoryClickListener onHistoryClickListener;
    
    public interface OnHistoryClickListener {
        void onHistoryClick(String query);
    }
    
    /**
     * 视图持有者，用于缓存按钮实例，避免重复查找视图。
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button historyButton;
        
        public ViewHolder(View itemView) {
            super(itemView);
            historyButton = itemView.findViewById(R.id.historyButton);
        }
    }
    
    public SearchHistoryAdapter(List<String> searchHistoryItems) {
        // Kept by reference, and getItemCount reads its size on each call.
        this.searchHistoryItems = searchHistoryItems;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The query string is both the button label and the click payload, so two equal entries
        // behave the same.
        final String query = searchHistoryItems.get(position);
        holder.historyButton.setText(query);
        
        // 设置点击事件
        holder.historyButton.setOnClickListener(new AdapterClickListener(this, query, 1));
    }
    
    @Override
    public int getItemCount() {
        return searchHistoryItems.size();
    }
    
    /**
     * 设置历史点击监听器
     */
    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        // Read at click time, so a listener set after the rows are bound still receives clicks.
        this.onHistoryClickListener = listener;
    }
    
    private void handleHistoryClick(String query, View v) {
        // Without a listener, the tap is ignored.
        if (onHistoryClickListener != null) {
            onHistoryClickListener.onHistoryClick(query);
        }
    }


    /**
     * 供列表点击分发器调用的点击处理入口。
     */
    public static void dispatchHistoryClick(SearchHistoryAdapter adapter, String query, View v) {
        // Static so that AdapterClickListener can reach the private handler. A null adapter
        // throws NullPointerException here.
        adapter.handleHistoryClick(query, v);
    }
}
